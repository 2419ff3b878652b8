// Stand-in for the game's ListTag: a list of tags in an item's data.
package net.minecraft.nbt;

import java.util.ArrayList;

public class ListTag extends ArrayList<Object> {
}
