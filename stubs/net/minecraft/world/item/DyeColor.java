// Stand-in for the game's DyeColor: the sixteen dye colours, each with an RGB value.
package net.minecraft.world.item;

public enum DyeColor {
    WHITE(0xFFFFFF), ORANGE(0xFF8800), MAGENTA(0xCC44CC), LIGHT_BLUE(0x66AAFF),
    YELLOW(0xFFEE22), LIME(0x88DD22), PINK(0xFF99BB), GRAY(0x555555),
    LIGHT_GRAY(0xAAAAAA), CYAN(0x229999), PURPLE(0x8833BB), BLUE(0x2244AA),
    BROWN(0x774422), GREEN(0x447722), RED(0xBB2222), BLACK(0x111111);

    private final int rgb;

    DyeColor(int rgb) {
        this.rgb = rgb;
    }

    // The colour as an RGB int
    public int m_41070_() {
        return rgb;
    }
}
