// Stand-in for the Formless mod's item registrations: only the Formless item that this mod looks for.
package cn.renralia.formless.item;

import net.minecraft.world.item.Item;
import net.minecraftforge.registries.RegistryObject;

public class ModItems {
    public static final RegistryObject<Item> FORMLESS_ITEM = new RegistryObject<>(new Item());
}
