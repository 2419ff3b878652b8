// Stand-in for the game's Entity: something in a level, with a position (feet) and a motion.
package net.minecraft.world.entity;

public abstract class Entity {
    private double x;
    private double y;
    private double z;
    private double[] motion = new double[3];

    public double m_20185_() {
        return x;
    }

    public double m_20186_() {
        return y;
    }

    public double m_20189_() {
        return z;
    }

    // Sets the motion
    public void m_20334_(double x, double y, double z) {
        this.motion = new double[] {x, y, z};
    }

    public void setPos(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }
}
