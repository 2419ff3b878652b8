// Stand-in for the game's Items: the firework rocket item that the mod makes rockets from.
package net.minecraft.world.item;

public class Items {
    public static final Item f_42688_ = new Item();
}
