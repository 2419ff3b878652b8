// Stand-in for the host (Forge and the running game): loads the mod as Forge would and posts the
// events of one short session to the game's event bus, printing what the mod made happen.
package net.minecraftforge.fml;

import cn.renralia.mca_marry.MCA_Marry;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.event.server.ServerStartingEvent;
import net.minecraftforge.event.server.ServerStoppingEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.ForgeRegistries;

public class ExampleHost {
    public static void main(String[] args) {
        // Forge constructs the @Mod class
        new MCA_Marry();
        IEventBus bus = MinecraftForge.EVENT_BUS;
        bus.post(new ServerStartingEvent(new MinecraftServer()));

        // MCA's part: its two wedding rings
        Item ring = new Item();
        Item ringRg = new Item();
        ForgeRegistries.ITEMS.register(new ResourceLocation("mca", "wedding_ring"), ring);
        ForgeRegistries.ITEMS.register(new ResourceLocation("mca", "wedding_ring_rg"), ringRg);

        ServerLevel level = new ServerLevel();
        ServerPlayer alice = new ServerPlayer(level, "Alice");
        ServerPlayer bob = new ServerPlayer(level, "Bob");
        alice.setPos(0, 64, 0);
        bob.setPos(1, 64, 0);

        // Alice, sneaking with a ring, right-clicks Bob: a proposal
        alice.setSneaking(true);
        alice.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ring));
        bus.post(new PlayerInteractEvent.EntityInteract(alice, InteractionHand.MAIN_HAND, bob));

        // Bob, holding the other ring, right-clicks Alice: the acceptance
        bob.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ringRg));
        bus.post(new PlayerInteractEvent.EntityInteract(bob, InteractionHand.MAIN_HAND, alice));

        // Bob sleeps in his bed beside Alice; she, sneaking with an empty main hand, right-clicks him
        bob.setSleeping(true);
        bob.setPose(Pose.SLEEPING);
        bob.setBedPos(new BlockPos(1, 64, 0));
        alice.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        bus.post(new PlayerInteractEvent.EntityInteract(alice, InteractionHand.MAIN_HAND, bob));

        for (int i = 0; i < 40; i++) {
            bus.post(new TickEvent.ServerTickEvent(TickEvent.Phase.START));
            bus.post(new TickEvent.ServerTickEvent(TickEvent.Phase.END));
        }
        bus.post(new ServerStoppingEvent());

        System.out.println("particles: " + level.getParticles());
        System.out.println("firework entities: " + level.getEntities().size());
    }
}
