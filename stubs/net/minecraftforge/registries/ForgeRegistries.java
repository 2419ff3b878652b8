// Stand-in for Forge's ForgeRegistries: the item registry, mapping each registered item to its id.
package net.minecraftforge.registries;

import java.util.IdentityHashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;

public class ForgeRegistries {
    public static final Registry<Item> ITEMS = new Registry<>();

    public static class Registry<T> {
        private final Map<T, ResourceLocation> keys = new IdentityHashMap<>();

        public void register(ResourceLocation id, T value) {
            keys.put(value, id);
        }

        // The value's id, or null for a value that was never registered
        public ResourceLocation getKey(T value) {
            return keys.get(value);
        }
    }
}
