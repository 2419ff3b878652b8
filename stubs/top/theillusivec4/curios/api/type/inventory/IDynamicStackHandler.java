// Stand-in for the Curios mod's IDynamicStackHandler: the stacks in a slot group's slots.
package top.theillusivec4.curios.api.type.inventory;

import net.minecraft.world.item.ItemStack;

public interface IDynamicStackHandler {
    ItemStack getStackInSlot(int slot);
}
