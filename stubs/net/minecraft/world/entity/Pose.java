// Stand-in for the game's Pose: how an entity stands or lies.
package net.minecraft.world.entity;

public enum Pose {
    STANDING, SLEEPING
}
