/*
 * Runs player-to-player marriage proposals and a sneaking procreate interaction on a Forge server,
 * with the Curios API used to inspect a "hands" slot. Right-clicking another player goes through
 * onEntityInteract. With a wedding ring, the click either accepts a pending proposal from that
 * player or, while sneaking, starts a new one; with an empty hand while sneaking, it tries
 * procreation. Pending proposals live in maps keyed by the target's UUID and are mirrored by an
 * entity tag on the target. Accepts, timeouts and logouts all end in cleanupProposalData, which
 * drops the map entry, the tag-map entry and the tag together. Each outcome is issued as an /mca
 * command from a player's own command source, and commands only run after the starting event has
 * stored the server.
 */
package cn.renralia.mca_marry;

import cn.renralia.formless.item.ModItems;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.FireworkRocketEntity;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraftforge.common.util.LazyOptional;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.event.server.ServerStartingEvent;
import net.minecraftforge.event.server.ServerStoppingEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.registries.ForgeRegistries;

import top.theillusivec4.curios.api.CuriosApi;
import top.theillusivec4.curios.api.type.capability.ICuriosItemHandler;
import top.theillusivec4.curios.api.type.inventory.ICurioStacksHandler;

/**
 * 多人求婚管理系统核心类
 * 功能：
 * 1. 监听结婚戒指右键玩家事件
 * 2. 接受/拒绝mca求婚
 * 3. 追踪求婚状态和超时
 * 4. 执行mca指令并生成粒子效果
 * 5. 支持烟花效果庆祝婚礼
 */
public class ProposalManager {

    // 结婚戒指的注册ID
    private static final String WEDDING_RING_ID = "mca:wedding_ring";
    /**
     * Both ring ids count as a wedding ring in isWeddingRing; the match is exact, on the full
     * namespaced id string.
     */
    private static final String WEDDING_RING_RG_ID = "mca:wedding_ring_rg";

    // 求婚状态标签前缀
    private static final String PROPOSAL_TAG = "mca_proposal_from_";

    // 求婚超时时间（2分钟 = 120000毫秒）
    private static final int TIMEOUT_SECONDS = 120;

    // 烟花数量
    private static final int FIREWORK_COUNT = 10;

    // 存储正在求婚的玩家映射 <被求婚者UUID -> 求婚数据>
    private final Map<UUID, ProposalData> proposalMap = new HashMap<>();

    // 存储玩家到其求婚标签的映射，用于清理
    private final Map<UUID, String> proposalTags = new HashMap<>();

    // 计划任务相关
    private int tickCounter = 0;
    /**
     * With the server at 20 ticks per second, a timeout is noticed up to about one second after
     * the 120-second mark.
     */
    private static final int CHECK_INTERVAL = 20; // 每秒检查一次超时

    // 服务器实例
    private MinecraftServer server;

    // 随机数生成器（用于生成烟花）
    private final Random random = new Random();

    /*
     * 1. 服务器启动事件
     */
    @SubscribeEvent
    public void onServerStarting(ServerStartingEvent event) {
        // Stored so that command execution and the tick check have a server; both of them do
        // nothing while this is null.
        this.server = event.getServer();
    }

    /*
     * 2. 服务器停止事件
     */
    @SubscribeEvent
    public void onServerStopping(ServerStoppingEvent event) {
        // The proposal tags are removed from the players and the maps cleared, so nothing carries
        // over to the next server start.
        this.server = null;
        // Done before the maps are cleared, because removeProposalTag finds the tag text through
        // proposalTags.
        for (ProposalData proposal : proposalMap.values()) {
            removeProposalTag(proposal.getTarget());
        }
        proposalMap.clear();
        proposalTags.clear();
    }

    /*
     * 3. 玩家退出事件 - 清理离线玩家的求婚数据
     */
    @SubscribeEvent
    public void onPlayerLeave(PlayerEvent.PlayerLoggedOutEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }

        // Cleanup covers the player both as proposer and as target, so their partner is not left
        // with a pending entry keyed to someone offline.
        UUID playerUUID = player.m_20148_();
        cleanPlayerProposalData(playerUUID);
    }

    /*
     * 4. 服务器每tick事件 - 检查求婚超时
     */
    @SubscribeEvent
    public void onServerTick(TickEvent.ServerTickEvent event) {
        // Each server tick fires a START and an END phase; counting only END keeps the counter at
        // one step per tick.
        if (event.phase != TickEvent.Phase.END) {
            return;
        }

        // Example: the counter reaches 20 on the twentieth END tick, is reset to 0, and the
        // timeout scan runs once.
        tickCounter++;
        if (tickCounter >= CHECK_INTERVAL) {
            tickCounter = 0;
            if (server != null) {
                checkProposalTimeouts();
            }
        }
    }

    /*
     * 5. 核心功能：右键玩家事件监听 - 支持空手右键发起生孩子邀请
     */
    @SubscribeEvent
    public void onEntityInteract(PlayerInteractEvent.EntityInteract event) {
        // Only server-side players are handled, so client-side interaction events never touch the
        // shared maps.
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }

        if (!(event.getTarget() instanceof ServerPlayer targetPlayer)) {
            return;
        }

        // This is the stack in whichever hand the event reports, while handleProcreateRequest
        // later re-checks the main hand on its own.
        ItemStack heldItem = event.getItemStack();

        // 情况1：玩家手持结婚戒指
        if (isWeddingRing(heldItem)) {
            // 情况1.1：目标玩家正在求他结婚，这是接受求婚的操作
            if (isProposalTarget(player, targetPlayer)) {
                // Here the clicker is the one who was proposed to, so they are passed as the
                // target and the clicked player as the proposer.
                handleProposalAccept(player, targetPlayer);
                // Cancelling stops further handling of the interaction once this class has acted
                // on it.
                event.setCanceled(true);
                return;
            }

            // 情况1.2：检查是否是潜行右键求婚
            if (!player.m_6047_()) {
                // 非潜行右键，不处理
                return;
            }
            
            // 发起新的求婚
            handleNewProposal(player, targetPlayer);
            event.setCanceled(true);
            return;
        }

        // 情况2：玩家空手右键其他玩家，发起生孩子邀请（需要潜行+主手空手）
        if (heldItem.m_41619_() && player.m_6047_()) {
            // Empty hand plus sneaking is only the trigger; every other procreate condition is
            // checked inside, and failures there still leave the event cancelled.
            handleProcreateRequest(player, targetPlayer);
            event.setCanceled(true);
        }
    }

    /**
     * 处理生孩子邀请
     * 触发条件：发起者主手空手且未佩戴Formless物品，目标玩家正在床上睡觉，
     * 发起者不高出目标玩家3格以上，且水平距离在2格以内
     * 满足条件后双方执行/mca procreate，并生成爱心粒子
     */
    private void handleProcreateRequest(ServerPlayer player, ServerPlayer target) {
        // 检查玩家空手状态
        ItemStack handItem = player.m_21120_(InteractionHand.MAIN_HAND);
        // A second guard on the main hand specifically, since the event's stack may come from the
        // off hand.
        if (!handItem.m_41619_()) {
            return; // 主手不是空手，不触发
        }

        //检查玩家是否佩戴Formless物品
        if (hasFormlessItem(player)) {
            // A Formless item in the Curios "hands" slot blocks the interaction without any
            // message to the player.
            return;
        }

        // 检查目标玩家是否正在睡觉
        if (!target.m_5803_()) {
            // Fails silently, unlike the later checks, so sneaking empty-handed at an awake player
            // does nothing visible.
            return; // 目标玩家未在睡觉，不触发
        }

        // 检查目标玩家是否处于睡眠姿势
        if (target.m_20089_() != Pose.SLEEPING) {
            // 目标玩家必须在床上才能进行生育互动
            player.m_213846_(Component.m_237113_("目标玩家必须在床上才能进行生育互动！")
                    .m_130940_(ChatFormatting.RED));
            return;
        }
        
        // 检查高度：玩家不能高出目标玩家3格以上
        double playerY = player.m_20186_();
        double targetY = target.m_20186_();
        
        // Only height above the target is limited; a player below the target passes. Example:
        // target at Y 64, player at Y 67.5 gives 67.5 > 67.0, so it is refused.
        if (playerY > targetY + 3.0) {
            player.m_213846_(Component.m_237113_("你必须在床上玩家的上方才能进行生育互动！")
                    .m_130940_(ChatFormatting.RED));
            return;
        }
        
        // 检查水平距离：玩家必须在目标玩家身上
        double distanceXZ = Math.sqrt(
                Math.pow(player.m_20185_() - target.m_20185_(), 2) +
                        Math.pow(player.m_20189_() - target.m_20189_(), 2)
        );
        
        // Example: offsets of 1.5 on both X and Z give sqrt(1.5² + 1.5²) ≈ 2.12, which is over 2.0
        // and refused; offsets of 1.0 and 1.0 give about 1.41 and pass.
        if (distanceXZ > 2.0) { // 2格水平距离内视为"在玩家身上"
            player.m_213846_(Component.m_237113_("你必须在床上玩家身上才能进行生育互动！")
                    .m_130940_(ChatFormatting.RED));
            return;
        }
        
        
        // 获取目标玩家的睡眠位置
        BlockPos targetBedPos = target.m_21257_().orElse(null);
        // The sleeping position is an Optional; an empty one becomes null here and ends the
        // attempt with a message.
        if (targetBedPos == null) {
            player.m_213846_(Component.m_237113_("目标玩家必须在床上！")
                    .m_130940_(ChatFormatting.RED));
            return;
        }
            
        // 执行生孩子指令
        executeProcreateCommand(player, target);
    }
    
    /**
     * 执行生孩子指令
     */
    private void executeProcreateCommand(ServerPlayer player, ServerPlayer target) {
        // Called only after handleProcreateRequest's checks; a null server means the stopping
        // event has already cleared it.
        if (server == null || player == null || target == null) {
            return;
        }
        
        // 1. 以发起者身份执行生孩子指令（mca procreate）
        // Each player runs the command with their own command source, so the command is issued
        // once for each side.
        server.m_129892_().m_230957_(
                player.m_20203_(),
                "/mca procreate"
        );
        
        // 2. 以目标玩家身份执行生孩子指令（mca procreate）
        server.m_129892_().m_230957_(
                target.m_20203_(),
                "/mca procreate"
        );
        
        // 3. 在两个玩家之间生成爱心粒子效果
        spawnRomanceParticles(player, target);
    }
    
    /**
     * 在两个玩家之间生成爱心粒子效果
     */
    private void spawnRomanceParticles(ServerPlayer player, ServerPlayer target) {
        if (player == null || target == null) {
            return;
        }
        
        // Particles go to the initiator's level, so the midpoint is used as coordinates in that
        // level even if the target's differ.
        ServerLevel level = player.m_284548_();
        
        // 计算两个玩家的中点
        double centerX = (player.m_20185_() + target.m_20185_()) / 2.0;
        // The extra 1.0 lifts the cloud from foot level toward body height.
        double centerY = (player.m_20186_() + target.m_20186_()) / 2.0 + 1.0;
        double centerZ = (player.m_20189_() + target.m_20189_()) / 2.0;
        
        // 生成多个爱心粒子（使用爱心粒子类型）
        for (int i = 0; i < 30; i++) {
            // 随机偏移
            double offsetX = random.nextDouble() * 3.0 - 1.5;
            // X and Z offsets span -1.5 to 1.5 around the midpoint; Y spans -0.5 to 1.5, so the
            // cloud leans upward.
            double offsetY = random.nextDouble() * 2.0 - 0.5;
            double offsetZ = random.nextDouble() * 3.0 - 1.5;
            
            // 生成爱心粒子（使用HEART粒子类型）
            level.m_8767_(
                    ParticleTypes.f_123750_, // 爱心粒子
                    centerX + offsetX,
                    centerY + offsetY,
                    centerZ + offsetZ,
                    1, // 数量
                    0.0, 0.0, 0.0, // 偏移范围
                    0.0 // 速度
            );
        }
        
        // 额外效果：在两个玩家身上也生成一些粒子
        for (int i = 0; i < 20; i++) {
            // 在发起者身上生成粒子
            level.m_8767_(
                    ParticleTypes.f_123758_,
                    player.m_20185_() + random.nextDouble() * 2.0 - 1.0,
                    player.m_20186_() + 1.0 + random.nextDouble(),
                    player.m_20189_() + random.nextDouble() * 2.0 - 1.0,
                    1,
                    random.nextDouble(), random.nextDouble(), random.nextDouble(),
                    0.0
            );
            
            // 在目标玩家身上生成粒子
            level.m_8767_(
                    ParticleTypes.f_123758_,
                    target.m_20185_() + random.nextDouble() * 2.0 - 1.0,
                    target.m_20186_() + 1.0 + random.nextDouble(),
                    target.m_20189_() + random.nextDouble() * 2.0 - 1.0,
                    1,
                    random.nextDouble(), random.nextDouble(), random.nextDouble(),
                    0.0
            );
        }
    }

    /**
     * 检查物品是否为结婚戒指
     */
    private boolean isWeddingRing(ItemStack itemStack) {
        // An empty stack is rejected before the registry lookup.
        if (itemStack.m_41619_()) {
            return false;
        }

        Item item = itemStack.m_41720_();
        // The lookup gives the item's namespaced id, which is then compared as text against both
        // ring constants.
        ResourceLocation itemId = ForgeRegistries.ITEMS.getKey(item);

        if (itemId == null) {
            return false;
        }

        String itemIdStr = itemId.toString();
        return itemIdStr.equals(WEDDING_RING_ID) || itemIdStr.equals(WEDDING_RING_RG_ID);
    }

    /**
     * 检查玩家是否是求婚目标
     */
    private boolean isProposalTarget(ServerPlayer player, ServerPlayer target) {
        // The map is keyed by the person being proposed to, so the clicker's UUID is looked up to
        // see who proposed to them.
        UUID playerUUID = player.m_20148_();

        // 方法1：通过proposalMap检查
        if (proposalMap.containsKey(playerUUID)) {
            ProposalData proposal = proposalMap.get(playerUUID);
            // 检查求婚者是否是目标玩家
            if (proposal.getProposerUUID().equals(target.m_20148_())) {
                return true;
            }
        }

        // 方法2：通过检查玩家标签检查
        String proposalTag = PROPOSAL_TAG + target.m_20148_().toString();
        // A fallback that uses only the entity tag, so a matching tag counts even without a map
        // entry; in that case handleProposalAccept finds no entry and sends its not-found message.
        return player.m_19880_().contains(proposalTag);
    }

    /**
     * 处理新的求婚发起
     */
    private void handleNewProposal(ServerPlayer proposer, ServerPlayer target) {
        UUID proposerUUID = proposer.m_20148_();
        UUID targetUUID = target.m_20148_();

        // 检查是否已经在求婚中
        if (proposalMap.containsKey(targetUUID)) {
            proposer.m_213846_(
                    Component.m_237113_("该玩家已经有待处理的求婚请求！")
                            .m_130940_(ChatFormatting.RED)
            );
            return;
        }

        // 检查目标玩家是否正在向别人求婚
        if (isPlayerProposing(targetUUID)) {
            proposer.m_213846_(
                    Component.m_237113_("该玩家正在向别人求婚，请稍后再试！")
                            .m_130940_(ChatFormatting.RED)
            );
            return;
        }

        // 创建求婚数据
        ProposalData proposal = new ProposalData(proposer, target);
        // Map entry, tag and tag-map entry are created together here; cleanupProposalData removes
        // all three together later.
        proposalMap.put(targetUUID, proposal);

        // 给目标玩家添加求婚标签
        String proposalTag = PROPOSAL_TAG + proposerUUID.toString();
        // The tag text is the prefix followed by the proposer's UUID, which is what the fallback
        // in isProposalTarget rebuilds.
        target.m_20049_(proposalTag);
        proposalTags.put(targetUUID, proposalTag);

        // 执行mca求婚指令
        executeMCACommand(proposer, "propose", target);

        // 通知发起者
        proposer.m_213846_(
                Component.m_237113_("已向 " + target.m_7755_().getString() + " 发送求婚请求！对方有" +
                        TIMEOUT_SECONDS + "秒时间回应。")
                        .m_130940_(ChatFormatting.GREEN)
        );

        // 通知目标玩家
        target.m_213846_(
                Component.m_237113_(proposer.m_7755_().getString() + " 向你求婚了！")
                        .m_130940_(ChatFormatting.GOLD)
        );
        // The 120 in this message and in the proposer's message comes from TIMEOUT_SECONDS, so the
        // text follows any change to it.
        target.m_213846_(
                Component.m_237113_("手持婚戒右键对方即可接受求婚，或者等待" + TIMEOUT_SECONDS + "秒后自动拒绝。")
                        .m_130940_(ChatFormatting.YELLOW)
        );
    }

    /**
     * 处理求婚接受
     */
    private void handleProposalAccept(ServerPlayer target, ServerPlayer proposer) {
        UUID targetUUID = target.m_20148_();

        // 检查是否有求婚数据
        if (!proposalMap.containsKey(targetUUID)) {
            target.m_213846_(
                    Component.m_237113_("找不到有效的求婚请求！")
                            .m_130940_(ChatFormatting.RED)
            );
            return;
        }

        // Present because of the check above; the proposer is then verified against the player who
        // was clicked.
        ProposalData proposal = proposalMap.get(targetUUID);

        // 检查求婚者是否匹配
        if (!proposal.getProposerUUID().equals(proposer.m_20148_())) {
            target.m_213846_(
                    Component.m_237113_("求婚者不匹配！")
                            .m_130940_(ChatFormatting.RED)
            );
            return;
        }

        // 检查是否超时
        if (proposal.getTimeSinceProposal() > TIMEOUT_SECONDS * 1000) {
            // The timeout handler sends the reject command and both notices before the data is
            // removed, and the target then also gets the expiry message.
            handleProposalTimeout(proposal);
            cleanupProposalData(targetUUID);
            target.m_213846_(
                    Component.m_237113_("求婚请求已超时！")
                            .m_130940_(ChatFormatting.RED)
            );
            return;
        }

        // 标记为已接受
        proposal.setAccepted(true);

        // 移除标签
        removeProposalTag(target);

        // 执行mca接受指令
        executeMCACommand(target, "accept", proposer);

        // 通知玩家
        target.m_213846_(
                Component.m_237113_("你已接受 " + proposer.m_7755_().getString() + " 的求婚！")
                        .m_130940_(ChatFormatting.GREEN)
        );
        proposer.m_213846_(
                Component.m_237113_(target.m_7755_().getString() + " 接受了你的求婚！")
                        .m_130940_(ChatFormatting.GREEN)
        );

        // 生成烟花庆祝
        spawnWeddingFireworks(target, proposer);

        // 清理请求数据
        cleanupProposalData(targetUUID);
    }

    /**
     * 生成婚礼烟花
     */
    private void spawnWeddingFireworks(ServerPlayer player1, ServerPlayer player2) {
        if (player1 == null || player2 == null) {
            return;
        }

        // 计算两个玩家之间的中点
        double x = (player1.m_20185_() + player2.m_20185_()) / 2;
        // The centre is raised 2 blocks above the midpoint, and spawnHeartParticles adds another
        // 1.0 on top of that.
        double y = (player1.m_20186_() + player2.m_20186_()) / 2 + 2; // 稍微升高一点
        double z = (player1.m_20189_() + player2.m_20189_()) / 2;

        // Like the romance particles, everything spawns in the first player's level.
        ServerLevel level = player1.m_284548_();

        // 生成心形粒子效果
        spawnHeartParticles(level, x, y, z);

        // 生成烟花
        spawnFireworkRockets(level, x, y, z);
    }

    /**
     * 生成中心心形的粒子线框
     */
    private void spawnHeartParticles(ServerLevel level, double x, double y, double z) {
        // 生成心形粒子（使用参数方程）
        for (int i = 0; i < 50; i++) {
            // Steps of 0.125 over 50 points reach t = 6.125, just short of 2π ≈ 6.283, so the
            // outline is almost closed.
            double t = i * 0.125;
            // 心形参数方程
            double heartX = 16 * Math.pow(Math.sin(t), 3);
            // Example values: at t = 0 this is 13 - 5 - 2 - 1 = 5, and at t = π it is -13 - 5 + 2
            // - 1 = -17, giving the heart's top notch and bottom point.
            double heartY = 13 * Math.cos(t) - 5 * Math.cos(2 * t) - 2 * Math.cos(3 * t) - Math.cos(4 * t);

            // 缩放和定位
            heartX = x + heartX * 0.02;
            // A scale of 0.02 shrinks the shape to about ±0.32 blocks wide and 0.44 tall (0.1 down
            // to -0.34), then raises it by 1.0.
            heartY = y + heartY * 0.02 + 1.0;

            // The heart lies in the X-Y plane at the fixed z, and each point gets up to ±0.1 of
            // jitter on every axis.
            level.m_8767_(
                    ParticleTypes.f_123750_, // 爱心粒子
                    heartX + random.nextDouble() * 0.2 - 0.1,
                    heartY + random.nextDouble() * 0.2 - 0.1,
                    z + random.nextDouble() * 0.2 - 0.1,
                    1,
                    0.0, 0.0, 0.0,
                    0.0
            );
        }
    }

    /**
     * 生成随机烟花
     */
    private void spawnFireworkRockets(ServerLevel level, double x, double y, double z) {
        // Ten rockets scattered across an 8 × 8 area around the centre, raised 0 to 2 blocks.
        for (int i = 0; i < FIREWORK_COUNT; i++) {
            // 随机位置偏移
            double offsetX = random.nextDouble() * 8.0 - 4.0;
            double offsetY = random.nextDouble() * 2.0;
            // Upward speed is 0.3 to 0.8, while sideways drift is at most ±0.25 on each axis.
            double offsetZ = random.nextDouble() * 8.0 - 4.0;

            // 创建随机烟花
            ItemStack fireworkStack = createRandomFirework();

            // 创建烟花实体
            FireworkRocketEntity firework = new FireworkRocketEntity(
                    level,
                    x + offsetX,
                    y + offsetY,
                    z + offsetZ,
                    fireworkStack
            );

            // 设置速度
            firework.m_20334_(
                    random.nextDouble() * 0.5 - 0.25,
                    random.nextDouble() * 0.5 + 0.3,
                    random.nextDouble() * 0.5 - 0.25
            );

            // 添加到世界
            level.m_7967_(firework);
        }

        // 特殊效果：中心位置的特殊烟花
        spawnSpecialFireworks(level, x, y, z);
    }

    /**
     * 创建随机烟花物品
     */
    private ItemStack createRandomFirework() {
        ItemStack fireworkStack = new ItemStack(Items.f_42688_); // 烟花火箭

        // 创建NBT标签
        CompoundTag fireworkTag = new CompoundTag();
        // The explosion list goes under "Fireworks", which then goes into the stack's tag, as
        // built below.
        ListTag explosionsTag = new ListTag();

        // 随机颜色和形状
        int explosionCount = random.nextInt(3) + 1; // 1-3个爆炸

        // Example: a roll of 2 gives explosionCount 3, each with its own 1 to 3 colours, shape and
        // effects.
        for (int i = 0; i < explosionCount; i++) {
            CompoundTag explosionTag = new CompoundTag();

            // 随机颜色（1-3种颜色）
            int[] colors = new int[random.nextInt(3) + 1];
            for (int j = 0; j < colors.length; j++) {
                // A random dye from all DyeColor values, stored as that dye's firework colour
                // integer.
                colors[j] = DyeColor.values()[random.nextInt(DyeColor.values().length)].m_41070_();
            }
            explosionTag.m_128385_("Colors", colors);

            // 随机形状（0-3: 小球、大球、星形、苦力怕）
            int type = random.nextInt(4);
            explosionTag.m_128344_("Type", (byte) type);

            // 随机效果
            if (random.nextBoolean()) {
                explosionTag.m_128379_("Flicker", true);
            }
            if (random.nextBoolean()) {
                explosionTag.m_128379_("Trail", true);
            }

            explosionsTag.add(explosionTag);
        }

        // 设置烟花爆炸效果
        CompoundTag fireworksTag = new CompoundTag();
        fireworksTag.m_128365_("Explosions", explosionsTag);
        // nextInt(2) + 1 gives flight 1 or 2.
        fireworksTag.m_128344_("Flight", (byte) (random.nextInt(2) + 1)); // 1-2秒飞行时间

        fireworkTag.m_128365_("Fireworks", fireworksTag);
        // The assembled tag replaces the stack's tag before the stack is handed to the rocket
        // entity.
        fireworkStack.m_41751_(fireworkTag);

        return fireworkStack;
    }

    /**
     * 生成特殊效果烟花
     */
    private void spawnSpecialFireworks(ServerLevel level, double x, double y, double z) {
        // 在心形周围生成一圈特殊烟花
        for (int i = 0; i < 5; i++) {
            // Five rockets spaced 72° apart on a 3-block circle. Example: i = 1 gives angle ≈
            // 1.257 rad, so x + 0.93 and z + 2.85.
            double angle = 2 * Math.PI * i / 5;
            double radius = 3.0;

            double fireworkX = x + radius * Math.cos(angle);
            double fireworkY = y + 1.0;
            double fireworkZ = z + radius * Math.sin(angle);

            // 创建红粉色烟花
            ItemStack specialFirework = createHeartFirework();

            FireworkRocketEntity firework = new FireworkRocketEntity(
                    level,
                    fireworkX,
                    fireworkY,
                    fireworkZ,
                    specialFirework
            );

            // 向上发射
            firework.m_20334_(0.0, 0.5, 0.0);
            level.m_7967_(firework);
        }
    }

    /**
     * 创建心形烟花
     */
    private ItemStack createHeartFirework() {
        ItemStack fireworkStack = new ItemStack(Items.f_42688_); // 烟花火箭

        CompoundTag fireworkTag = new CompoundTag();
        ListTag explosionsTag = new ListTag();

        // 创建红色/粉色烟花
        CompoundTag explosionTag = new CompoundTag();
        // Every ring rocket has the same single red-and-pink explosion with flicker and trail;
        // only its position differs.
        int[] colors = {DyeColor.RED.m_41070_(), DyeColor.PINK.m_41070_()};
        explosionTag.m_128385_("Colors", colors);
        explosionTag.m_128344_("Type", (byte) 1); // 大球型
        explosionTag.m_128379_("Flicker", true);
        explosionTag.m_128379_("Trail", true);

        explosionsTag.add(explosionTag);

        CompoundTag fireworksTag = new CompoundTag();
        fireworksTag.m_128365_("Explosions", explosionsTag);
        fireworksTag.m_128344_("Flight", (byte) 2); // 2秒飞行时间

        fireworkTag.m_128365_("Fireworks", fireworksTag);
        fireworkStack.m_41751_(fireworkTag);

        return fireworkStack;
    }

    /**
     * 检查所有求婚是否超时
     */
    private void checkProposalTimeouts() {
        // Entries are judged by getTimeSinceProposal, against the same millisecond limit used in
        // handleProposalAccept.
        long currentTime = System.currentTimeMillis();

        // 遍历所有求婚数据（使用副本，循环中会移除条目）
        for (Map.Entry<UUID, ProposalData> entry : new HashMap<>(proposalMap).entrySet()) {
            UUID targetUUID = entry.getKey();
            ProposalData proposal = entry.getValue();

            // 检查是否超时
            if (!proposal.isAccepted() && !proposal.isRejected()) {
                if (proposal.getTimeSinceProposal() > TIMEOUT_SECONDS * 1000) {
                    // 处理超时
                    handleProposalTimeout(proposal);
                    cleanupProposalData(targetUUID);
                }
            }
        }
    }

    /**
     * 处理求婚超时
     */
    private void handleProposalTimeout(ProposalData proposal) {
        // Guards against acting twice, for example a tick scan and an acceptance attempt hitting
        // the same expired proposal.
        if (proposal.isAccepted() || proposal.isRejected()) {
            return;
        }

        // Set before any notice goes out, so a repeated call for this proposal returns at the
        // first check.
        proposal.setRejected(true);

        // 获取求婚者和目标玩家
        ServerPlayer proposer = proposal.getProposer();
        ServerPlayer target = proposal.getTarget();

        // 移除目标玩家的求婚标签
        removeProposalTag(target);

        // 执行拒绝指令
        executeMCACommand(target, "reject", proposer);

        // 通知双方
        if (proposer != null) {
            proposer.m_213846_(
                    Component.m_237113_(target.m_7755_().getString() + " 未在" +
                            TIMEOUT_SECONDS + "秒内回应，求婚请求已失效。")
                            .m_130940_(ChatFormatting.RED)
            );
        }

        if (target != null) {
            target.m_213846_(
                    Component.m_237113_("你未在" + TIMEOUT_SECONDS + "秒内回应 " +
                            proposer.m_7755_().getString() + " 的求婚，请求已失效。")
                            .m_130940_(ChatFormatting.RED)
            );
        }
    }

    /**
     * 执行MCA指令
     */
    private void executeMCACommand(ServerPlayer executor, String subCommand, ServerPlayer target) {
        // Any null silently skips the command, while the callers still send their chat notices and
        // effects.
        if (server == null || executor == null || target == null) {
            return;
        }

        // 构建指令字符串
        String command = "/mca " + subCommand + " " + target.m_7755_().getString();

        // 执行指令
        server.m_129892_().m_230957_(
                executor.m_20203_(), // CommandSourceStack
                command
        );
    }

    /**
     * 检查玩家是否正在求婚
     */
    private boolean isPlayerProposing(UUID playerUUID) {
        // A proposer can appear as the value of several entries, so this looks for any match
        // instead of a key lookup.
        for (ProposalData proposal : proposalMap.values()) {
            if (proposal.getProposerUUID().equals(playerUUID)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 移除玩家的求婚标签
     */
    private void removeProposalTag(ServerPlayer player) {
        if (player == null) {
            return;
        }

        UUID playerUUID = player.m_20148_();
        // The tag text comes from proposalTags, not from the player's tags, so a tag that is
        // absent from this map is never removed here.
        String tag = proposalTags.get(playerUUID);
        if (tag != null) {
            player.m_20137_(tag);
            // Removing the map entry here means a second call for the same player finds nothing
            // and does nothing.
            proposalTags.remove(playerUUID);
        }
    }

    /**
     * 清理求婚数据
     */
    private void cleanupProposalData(UUID targetUUID) {
        // Called for accepts, timeouts and logouts alike, so it tolerates a missing entry.
        ProposalData proposal = proposalMap.get(targetUUID);
        if (proposal != null) {
            // 移除目标玩家的标签
            ServerPlayer target = proposal.getTarget();
            if (target != null) {
                removeProposalTag(target);
            }

            // 从Map中移除
            proposalMap.remove(targetUUID);
        }

        // 清理标签映射
        proposalTags.remove(targetUUID);
    }

    /**
     * 清理特定玩家的求婚数据
     */
    private void cleanPlayerProposalData(UUID playerUUID) {
        // 查找所有求婚者是该玩家的记录
        Set<UUID> toRemove = new HashSet<>();

        for (Map.Entry<UUID, ProposalData> entry : proposalMap.entrySet()) {
            if (entry.getValue().getProposerUUID().equals(playerUUID)) {
                toRemove.add(entry.getKey());
            }
        }

        // 清理这些请求
        for (UUID targetUUID : toRemove) {
            cleanupProposalData(targetUUID);
        }

        // 如果该玩家是目标，也清理
        if (proposalMap.containsKey(playerUUID)) {
            cleanupProposalData(playerUUID);
        }
    }
    /**
    检查玩家的手部饰品栏中是否佩戴Formless物品
     */
    private boolean hasFormlessItem(Player player) {
        // The Curios inventory is looked up through the player's capability and may be absent.
        LazyOptional<ICuriosItemHandler> curios = CuriosApi.getCuriosInventory(player);

        if (curios.isPresent()) {
            ICuriosItemHandler handler = curios.orElse(null);

            // Only the slot type with the identifier "hands" is scanned; other curio slot types
            // are ignored.
            ICurioStacksHandler stacksHandler = handler.getCurios().get("hands");
            if (stacksHandler != null) {
                for (int i = 0; i < stacksHandler.getSlots(); i++) {
                    ItemStack stack = stacksHandler.getStacks().getStackInSlot(i);
                    // Compared by item identity with the registered Formless item, so any stack of
                    // that item counts whatever its tag or count.
                    if (stack.m_41720_() == ModItems.FORMLESS_ITEM.get()) {
                        return true;
                    }
                }
            }
        }
        // No Curios inventory and no "hands" slot type both give false, which allows the
        // interaction.
        return false;
    }
}
