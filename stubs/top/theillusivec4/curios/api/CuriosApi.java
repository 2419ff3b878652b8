// Stand-in for the Curios mod's API: keeps each player's curio slot groups.
package top.theillusivec4.curios.api;

import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.common.util.LazyOptional;
import top.theillusivec4.curios.api.type.capability.ICuriosItemHandler;
import top.theillusivec4.curios.api.type.inventory.ICurioStacksHandler;
import top.theillusivec4.curios.api.type.inventory.IDynamicStackHandler;

public class CuriosApi {
    private static final Map<Player, Map<String, ICurioStacksHandler>> INVENTORIES = new WeakHashMap<>();

    // The player's curio inventory; empty for a player that has none
    public static LazyOptional<ICuriosItemHandler> getCuriosInventory(Player player) {
        Map<String, ICurioStacksHandler> curios = INVENTORIES.get(player);
        return curios == null ? LazyOptional.empty() : LazyOptional.of(() -> curios);
    }

    // Gives the player a slot group of that name holding these stacks, one a slot
    public static void setStacks(Player player, String group, ItemStack... stacks) {
        INVENTORIES.computeIfAbsent(player, p -> new HashMap<>()).put(group, new ICurioStacksHandler() {
            @Override
            public int getSlots() {
                return stacks.length;
            }

            @Override
            public IDynamicStackHandler getStacks() {
                return slot -> stacks[slot];
            }
        });
    }
}
