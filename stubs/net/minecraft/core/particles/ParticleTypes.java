// Stand-in for the game's ParticleTypes: the two particle kinds the mod sends, named as it names them.
package net.minecraft.core.particles;

public class ParticleTypes {
    // Heart particles
    public static final String f_123750_ = "heart";
    // The mod's code does not say which kind this is
    public static final String f_123758_ = "f_123758_";
}
