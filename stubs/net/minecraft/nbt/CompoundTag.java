// Stand-in for the game's CompoundTag: named values of an item's data.
package net.minecraft.nbt;

import java.util.HashMap;

public class CompoundTag extends HashMap<String, Object> {
    public void m_128385_(String key, int[] value) {
        put(key, value);
    }

    public void m_128344_(String key, byte value) {
        put(key, value);
    }

    public void m_128379_(String key, boolean value) {
        put(key, value);
    }

    public void m_128365_(String key, Object tag) {
        put(key, tag);
    }
}
