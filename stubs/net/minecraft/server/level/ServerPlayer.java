// Stand-in for the game's ServerPlayer: a player on the server, with the state the mod reads, the
// setters the example and tests use to put a player in that state, and the chat messages received.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.player.Player;

public class ServerPlayer extends Player {
    private final UUID uuid = UUID.randomUUID();
    private final String name;
    private final ServerLevel level;
    private final Set<String> tags = new HashSet<>();
    private final List<Component> messages = new ArrayList<>();
    private boolean sneaking;
    private boolean sleeping;
    private Pose pose = Pose.STANDING;
    private BlockPos bedPos;

    public ServerPlayer(ServerLevel level, String name) {
        this.level = level;
        this.name = name;
    }

    public UUID m_20148_() {
        return uuid;
    }

    public Component m_7755_() {
        return Component.m_237113_(name);
    }

    public boolean m_6047_() {
        return sneaking;
    }

    public boolean m_5803_() {
        return sleeping;
    }

    public Pose m_20089_() {
        return pose;
    }

    public Optional<BlockPos> m_21257_() {
        return Optional.ofNullable(bedPos);
    }

    /**
     * Real ServerPlayer sends the message over the player's connection; this stub prints it and
     * keeps it in a list.
     */
    public void m_213846_(Component message) {
        System.out.println("[chat to " + name + "] " + message);
        messages.add(message);
    }

    /**
     * The game's source stack carries position, level and permission level; this stub's holds only
     * the name.
     */
    public CommandSourceStack m_20203_() {
        return new CommandSourceStack(name);
    }

    public ServerLevel m_284548_() {
        return level;
    }

    public boolean m_20049_(String tag) {
        return tags.add(tag);
    }

    public boolean m_20137_(String tag) {
        return tags.remove(tag);
    }

    public Set<String> m_19880_() {
        return tags;
    }

    public void setSneaking(boolean sneaking) {
        this.sneaking = sneaking;
    }

    public void setSleeping(boolean sleeping) {
        this.sleeping = sleeping;
    }

    public void setPose(Pose pose) {
        this.pose = pose;
    }

    public void setBedPos(BlockPos bedPos) {
        this.bedPos = bedPos;
    }

    public List<Component> getMessages() {
        return messages;
    }
}
