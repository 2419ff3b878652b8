/*
 * Exercises the marriage mod through the global Forge event bus. The static block builds the mod
 * once and registers the ring and stick items, and each test starts a fresh server. Tests then
 * post click, tick, log-out and server lifecycle events, and read back the commands recorded on
 * the server, each player's chat lines and tags, and the particles and entities in the level.
 * Proposals live in the one mod instance that every test shares, so each test ends with a stopping
 * event, which forgets them. The helpers place players at height 64 and report whether the mod
 * cancelled a click.
 */
package cn.renralia.mca_marry;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cn.renralia.formless.item.ModItems;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.projectile.FireworkRocketEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.event.server.ServerStartingEvent;
import net.minecraftforge.event.server.ServerStoppingEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.ForgeRegistries;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import top.theillusivec4.curios.api.CuriosApi;

/**
 * Drives the mod as the game does: Forge constructs MCA_Marry once (the game's bus is global), and
 * every test posts its events to that bus between a server start and stop.
 */
class ProposalManagerTest {
    /**
     * The bus is global and static, so handlers registered in the static block serve every test in
     * this class.
     */
    private static final IEventBus BUS = MinecraftForge.EVENT_BUS;
    /**
     * The two rings are registered under mca ids and the stick under a minecraft id; the stick is
     * the stack that must never trigger a proposal.
     */
    private static final Item RING = new Item();
    private static final Item RING_RG = new Item();
    private static final Item STICK = new Item();

    static {
        // Built once, not per test: the bus appends a listener on each register without checking
        // for duplicates, so a second instance would make every event be handled twice.
        new MCA_Marry();
        ForgeRegistries.ITEMS.register(new ResourceLocation("mca", "wedding_ring"), RING);
        ForgeRegistries.ITEMS.register(new ResourceLocation("mca", "wedding_ring_rg"), RING_RG);
        ForgeRegistries.ITEMS.register(new ResourceLocation("minecraft", "stick"), STICK);
    }

    /**
     * The server from the latest start in startServer; commands() reads this one, even after a
     * test starts another server itself.
     */
    private MinecraftServer server;
    /**
     * JUnit makes a new test instance for each test method, so each test's particle counts and
     * entity list start empty.
     */
    private final ServerLevel level = new ServerLevel();

    @BeforeEach
    void startServer() {
        server = startNewServer();
    }

    @AfterEach
    void stopServer() {
        // Stopping clears the shared proposals, so a proposal or tag left by one test cannot
        // refuse or accept a click in the next.
        BUS.post(new ServerStoppingEvent());
    }

    @Test
    void loadRegistersTheManagerOnTheGameBus() {
        MinecraftServer other = new MinecraftServer();
        // The start event goes straight to the manager from getProposalManager, not through the
        // bus. The proposal below is posted on the bus, and its command lands on this server, so
        // the bus handler and the getter share one manager.
        MCA_Marry.getProposalManager().onServerStarting(new ServerStartingEvent(other));

        propose(player("Alice", 0, 0), player("Bob", 1, 0));

        assertEquals(List.of("Alice: /mca propose Bob"), other.m_129892_().getExecuted());
    }

    @Test
    void serverLifecycleGivesTheServerAndStopForgetsProposals() {
        ServerPlayer alice = player("Alice", 0, 0);
        ServerPlayer bob = player("Bob", 1, 0);
        // With the server stopped, the proposal records no command on the old server.
        BUS.post(new ServerStoppingEvent());
        propose(alice, bob);
        assertEquals(List.of(), server.m_129892_().getExecuted());

        MinecraftServer second = startNewServer();
        // The proposal made while stopped still stands: after a restart, Bob's plain ring click
        // accepts it, and the command runs on the new server.
        click(bob, false, new ItemStack(RING), alice);
        assertEquals(List.of("Bob: /mca accept Alice"), second.m_129892_().getExecuted());

        ServerPlayer carol = player("Carol", 0, 2);
        ServerPlayer dave = player("Dave", 1, 2);
        propose(carol, dave);
        BUS.post(new ServerStoppingEvent());
        MinecraftServer third = startNewServer();
        // A clean stop removed the proposal tag from Dave, so his next ring click is not taken as
        // an answer and is not cancelled.
        assertEquals(Set.of(), dave.m_19880_());
        assertFalse(click(dave, false, new ItemStack(RING), carol));
        // a tag left by a server that did not stop cleanly has no proposal behind it
        dave.m_20049_("mca_proposal_from_" + carol.m_20148_());
        // The click is cancelled, but the proposal is refused; index 2 skips the two messages Dave
        // got when Carol proposed.
        assertTrue(click(dave, false, new ItemStack(RING), carol));
        assertEquals(List.of("[RED] 找不到有效的求婚请求！"), texts(dave).subList(2, 3));
        assertEquals(List.of(), third.m_129892_().getExecuted());
    }

    @Test
    void sneakingRingClickProposes() {
        ServerPlayer alice = player("Alice", 0, 0);
        ServerPlayer bob = player("Bob", 1, 0);

        assertTrue(propose(alice, bob));

        // The tag name carries the proposer's UUID, so the target knows whom the proposal is from.
        assertEquals(Set.of("mca_proposal_from_" + alice.m_20148_()), bob.m_19880_());
        assertEquals(List.of("Alice: /mca propose Bob"), commands());
        assertEquals(List.of("[GREEN] 已向 Bob 发送求婚请求！对方有120秒时间回应。"), texts(alice));
        assertEquals(List.of("[GOLD] Alice 向你求婚了！", "[YELLOW] 手持婚戒右键对方即可接受求婚，或者等待120秒后自动拒绝。"),
                texts(bob));
    }

    @Test
    void proposalRefusals() {
        ServerPlayer alice = player("Alice", 0, 0);
        ServerPlayer bob = player("Bob", 1, 0);
        ServerPlayer carol = player("Carol", 0, 1);
        ServerPlayer dave = player("Dave", 1, 1);
        propose(alice, bob);

        // Bob already has a pending proposal, so Carol is refused while the click is still
        // cancelled.
        assertTrue(propose(carol, bob));
        assertEquals(List.of("[RED] 该玩家已经有待处理的求婚请求！"), texts(carol));
        // Alice is herself proposing to Bob, so she cannot receive one.
        assertTrue(propose(dave, alice));
        assertEquals(List.of("[RED] 该玩家正在向别人求婚，请稍后再试！"), texts(dave));

        // Neither a ring click without sneaking and without a tag, nor a sneaking click with a
        // stick, is handled, so Carol still has only her earlier refusal message.
        assertFalse(click(carol, false, new ItemStack(RING), dave));
        assertFalse(click(carol, true, new ItemStack(STICK), dave));
        assertEquals(1, texts(carol).size());
        assertEquals(Set.of(), dave.m_19880_());
        assertEquals(List.of("Alice: /mca propose Bob"), commands());
    }

    @Test
    void ringClickAcceptsTheProposal() {
        ServerPlayer alice = player("Alice", 0, 0);
        ServerPlayer bob = player("Bob", 2, 0);
        propose(alice, bob);

        long start = System.nanoTime();
        assertTrue(click(bob, false, new ItemStack(RING_RG), alice));
        // the server thread is not held up while the rockets go off
        assertTrue(System.nanoTime() - start < 500_000_000L);

        assertEquals(List.of("Alice: /mca propose Bob", "Bob: /mca accept Alice"), commands());
        // Index 1, because Alice's first message confirmed sending the proposal.
        assertEquals("[GREEN] Bob 接受了你的求婚！", texts(alice).get(1));
        // Index 2, because Bob's first two messages announced the proposal.
        assertEquals("[GREEN] 你已接受 Alice 的求婚！", texts(bob).get(2));
        assertEquals(Set.of(), bob.m_19880_());
        // The level is new for this test, so these counts come from this acceptance alone: 50
        // heart particles and 15 rocket entities.
        assertEquals(Map.of(ParticleTypes.f_123750_, 50), level.getParticles());
        assertEquals(15, level.getEntities().size());
        assertTrue(level.getEntities().stream().allMatch(FireworkRocketEntity.class::isInstance));
        // the proposal is gone, so Bob may be proposed to again
        propose(player("Carol", 1, 1), bob);
        // Index 2 follows Alice's proposal and Bob's accept.
        assertEquals("Carol: /mca propose Bob", commands().get(2));
    }

    @Test
    void acceptFromAnotherProposerIsRefused() {
        ServerPlayer alice = player("Alice", 0, 0);
        ServerPlayer bob = player("Bob", 1, 0);
        ServerPlayer carol = player("Carol", 0, 1);
        propose(carol, bob);
        // A forged tag naming Alice, while the proposal actually pending for Bob is Carol's.
        bob.m_20049_("mca_proposal_from_" + alice.m_20148_());

        assertTrue(click(bob, false, new ItemStack(RING), alice));

        assertEquals("[RED] 求婚者不匹配！", texts(bob).get(2));
        // The mismatch runs no accept, and Carol's proposal command is still the only one.
        assertEquals(List.of("Carol: /mca propose Bob"), commands());
    }

    @Test
    void unansweredProposalsAreRefusedAfter120Seconds() throws InterruptedException {
        ServerPlayer alice = player("Alice", 0, 0);
        ServerPlayer bob = player("Bob", 1, 0);
        ServerPlayer carol = player("Carol", 0, 2);
        ServerPlayer dave = player("Dave", 1, 2);
        propose(alice, bob);
        propose(carol, dave);
        // Sleeps just past the 120-second limit, so this test takes about two minutes.
        Thread.sleep(120_100);

        // a late accept is refused
        assertTrue(click(dave, false, new ItemStack(RING), carol));
        // The late click rejects the proposal as Dave: indexes 2 and 3 follow his two proposal
        // messages, and Carol is told at index 1.
        assertEquals(List.of("[RED] 你未在120秒内回应 Carol 的求婚，请求已失效。", "[RED] 求婚请求已超时！"),
                texts(dave).subList(2, 4));
        assertEquals("[RED] Dave 未在120秒内回应，求婚请求已失效。", texts(carol).get(1));
        assertEquals(Set.of(), dave.m_19880_());
        // Dave's expired proposal is gone at once, so Eve's proposal to him is accepted. Alice's
        // proposal to Bob is also expired but not yet removed, since nothing has checked it.
        propose(player("Eve", 2, 2), dave);

        // only END-phase ticks count towards the check every 20 ticks
        for (int i = 0; i < 20; i++) {
            BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.START));
        }
        // Four commands: two proposals, Dave's reject and Eve's proposal; START ticks changed
        // nothing.
        assertEquals(4, commands().size());
        for (int i = 0; i < 20; i++) {
            // Twenty END ticks reach the periodic check, which rejects only Alice's expired
            // proposal and leaves Eve's new one.
            BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.END));
        }

        assertEquals(List.of("Alice: /mca propose Bob", "Carol: /mca propose Dave", "Dave: /mca reject Carol",
                "Eve: /mca propose Dave", "Bob: /mca reject Alice"), commands());
        assertEquals("[RED] 你未在120秒内回应 Alice 的求婚，请求已失效。", texts(bob).get(2));
        assertEquals("[RED] Bob 未在120秒内回应，求婚请求已失效。", texts(alice).get(1));
        assertEquals(Set.of(), bob.m_19880_());
        propose(player("Frank", 2, 0), bob);
        // Index 5, after the five commands listed above.
        assertEquals("Frank: /mca propose Bob", commands().get(5));
    }

    @Test
    void loggingOutDropsProposalsMadeAndReceived() {
        ServerPlayer alice = player("Alice", 0, 0);
        ServerPlayer bob = player("Bob", 1, 0);
        ServerPlayer carol = player("Carol", 0, 2);
        ServerPlayer dave = player("Dave", 1, 2);
        propose(alice, bob);
        propose(carol, dave);

        BUS.post(new PlayerEvent.PlayerLoggedOutEvent(alice));
        // Alice's log-out drops the proposal she made, clearing Bob's tag, while Dave keeps
        // Carol's.
        assertEquals(Set.of(), bob.m_19880_());
        assertEquals(1, dave.m_19880_().size());
        // Dave's log-out drops the proposal he received.
        BUS.post(new PlayerEvent.PlayerLoggedOutEvent(dave));
        assertEquals(Set.of(), dave.m_19880_());

        ServerPlayer eve = player("Eve", 2, 1);
        propose(eve, bob);
        propose(player("Frank", 2, 2), dave);
        // Indexes 2 and 3 follow the two original proposals; both targets are free again.
        assertEquals(List.of("Eve: /mca propose Bob", "Frank: /mca propose Dave"), commands().subList(2, 4));
    }

    @Test
    void sneakingEmptyHandOnASleepingPlayerProcreates() {
        List<String> messages = procreate(InteractionHand.MAIN_HAND,
                alice -> CuriosApi.setStacks(alice, "hands", new ItemStack(STICK)), bob -> { });

        assertEquals(List.of(), messages);
        assertEquals(List.of("Alice: /mca procreate", "Bob: /mca procreate"), commands());
        // Hearts and the second particle kind are counted across the single run of this test.
        assertEquals(Map.of(ParticleTypes.f_123750_, 30, ParticleTypes.f_123758_, 40), level.getParticles());
    }

    @Test
    void procreateRefusals() {
        Consumer<ServerPlayer> none = player -> { };
        // The second hands slot holds the Formless item; the click is cancelled, but nothing is
        // sent or run.
        assertEquals(List.of(), procreate(InteractionHand.MAIN_HAND, alice -> CuriosApi.setStacks(alice, "hands",
                ItemStack.EMPTY, new ItemStack(ModItems.FORMLESS_ITEM.get())), none));
        // The sleeping flag is cleared while the pose and bed stay.
        assertEquals(List.of(), procreate(InteractionHand.MAIN_HAND, none, bob -> bob.setSleeping(false)));
        // The click uses the off hand, and the main hand holds a stick.
        assertEquals(List.of(), procreate(InteractionHand.OFF_HAND,
                alice -> alice.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(STICK)), none));
        assertEquals(List.of("[RED] 目标玩家必须在床上才能进行生育互动！"),
                procreate(InteractionHand.MAIN_HAND, none, bob -> bob.setPose(Pose.STANDING)));
        assertEquals(List.of("[RED] 你必须在床上玩家的上方才能进行生育互动！"),
                procreate(InteractionHand.MAIN_HAND, alice -> alice.setPos(0, 67.1, 0), none));
        assertEquals(List.of("[RED] 你必须在床上玩家身上才能进行生育互动！"),
                procreate(InteractionHand.MAIN_HAND, alice -> alice.setPos(-0.5, 64, -0.5), none));
        assertEquals(List.of("[RED] 目标玩家必须在床上！"),
                procreate(InteractionHand.MAIN_HAND, none, bob -> bob.setBedPos(null)));
        // None of the seven runs ran a command or sent a particle.
        assertEquals(List.of(), commands());
        assertEquals(Map.of(), level.getParticles());
    }

    private static MinecraftServer startNewServer() {
        MinecraftServer started = new MinecraftServer();
        BUS.post(new ServerStartingEvent(started));
        return started;
    }

    private ServerPlayer player(String name, double x, double z) {
        ServerPlayer player = new ServerPlayer(level, name);
        player.setPos(x, 64, z);
        return player;
    }

    // The clicker right-clicks the target with this stack in the main hand; true when the mod cancelled the click
    private static boolean click(ServerPlayer clicker, boolean sneaking, ItemStack held, ServerPlayer target) {
        clicker.setSneaking(sneaking);
        clicker.setItemInHand(InteractionHand.MAIN_HAND, held);
        // The bus reports the event's cancelled flag after all handlers ran.
        return BUS.post(new PlayerInteractEvent.EntityInteract(clicker, InteractionHand.MAIN_HAND, target));
    }

    private static boolean propose(ServerPlayer proposer, ServerPlayer target) {
        // A proposal is a sneaking click with the first ring.
        return click(proposer, true, new ItemStack(RING), target);
    }

    // Alice, sneaking, right-clicks Bob asleep in his bed beside her, after each is changed; returns her messages
    private List<String> procreate(InteractionHand hand, Consumer<ServerPlayer> clicker, Consumer<ServerPlayer> target) {
        // Base setup: Alice at (0, 64, 0) and Bob at (1, 64, 1), with his bed at his own block.
        ServerPlayer alice = player("Alice", 0, 0);
        ServerPlayer bob = player("Bob", 1, 1);
        alice.setSneaking(true);
        bob.setSleeping(true);
        bob.setPose(Pose.SLEEPING);
        bob.setBedPos(new BlockPos(1, 64, 1));
        // The changes run after the base setup, so each one overrides a single condition.
        clicker.accept(alice);
        target.accept(bob);
        // Every run expects the click cancelled, including the refused ones.
        assertTrue(BUS.post(new PlayerInteractEvent.EntityInteract(alice, hand, bob)));
        return texts(alice);
    }

    private List<String> commands() {
        return server.m_129892_().getExecuted();
    }

    private static List<String> texts(ServerPlayer player) {
        // Component.toString puts a coloured message's colour in brackets before the text, which
        // gives strings such as "[RED] ...".
        return player.getMessages().stream().map(Object::toString).toList();
    }
}
