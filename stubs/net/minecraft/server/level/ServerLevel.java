// Stand-in for the game's ServerLevel: counts the particles sent and keeps the entities added.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import net.minecraft.world.entity.Entity;

public class ServerLevel {
    private final Map<String, Integer> particles = new TreeMap<>();
    private final List<Entity> entities = new ArrayList<>();

    public int m_8767_(String type, double x, double y, double z, int count,
                       double dx, double dy, double dz, double speed) {
        particles.merge(type, count, Integer::sum);
        return count;
    }

    public boolean m_7967_(Entity entity) {
        return entities.add(entity);
    }

    // How many particles of each kind were sent
    public Map<String, Integer> getParticles() {
        return particles;
    }

    public List<Entity> getEntities() {
        return entities;
    }
}
