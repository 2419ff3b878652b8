// Stand-in for the game's FireworkRocketEntity: a rocket made from a firework stack at a position.
package net.minecraft.world.entity.projectile;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;

public class FireworkRocketEntity extends Entity {
    private final ItemStack stack;

    public FireworkRocketEntity(ServerLevel level, double x, double y, double z, ItemStack stack) {
        this.stack = stack;
        setPos(x, y, z);
    }
}
