// Stand-in for the game's ItemStack: an item in a hand or slot, with its data; EMPTY holds nothing.
package net.minecraft.world.item;

import net.minecraft.nbt.CompoundTag;

public class ItemStack {
    public static final ItemStack EMPTY = new ItemStack(null);

    private final Item item;
    private CompoundTag tag;

    public ItemStack(Item item) {
        this.item = item;
    }

    public boolean m_41619_() {
        return item == null;
    }

    public Item m_41720_() {
        return item;
    }

    // Sets the stack's data
    public void m_41751_(CompoundTag tag) {
        this.tag = tag;
    }
}
