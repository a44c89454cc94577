// Stand-in for Minecraft 1.20.1 (net.minecraft.nbt.DoubleTag): a double value (type id 6).
package net.minecraft.nbt;

/**
 * Always a new object here; Minecraft returns one shared instance for zero.
 */
public final class DoubleTag extends NumericTag {
    private final double value;

    private DoubleTag(double value) {
        this.value = value;
    }

    public static DoubleTag valueOf(double value) {
        return new DoubleTag(value);
    }

    public double get() {
        return value;
    }

    @Override
    public Number getAsNumber() {
        return value;
    }

    @Override
    public byte m_7060_() {
        return 6;
    }

    @Override
    public Tag m_6426_() {
        return this;
    }

    @Override
    public String toString() {
        return value + "d";
    }
}
