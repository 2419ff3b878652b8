// Stand-in for the game's Item: a kind of item, known by identity and by its registry id.
package net.minecraft.world.item;

public class Item {
}
