// Stand-in for Minecraft 1.20.1 (net.minecraft.nbt.IntTag): a int value (type id 3).
package net.minecraft.nbt;

/**
 * Always a new object here; Minecraft hands out cached instances for values from -128 to 1024.
 */
public final class IntTag extends NumericTag {
    private final int value;

    private IntTag(int value) {
        this.value = value;
    }

    public static IntTag valueOf(int value) {
        return new IntTag(value);
    }

    public int get() {
        return value;
    }

    @Override
    public Number getAsNumber() {
        return value;
    }

    @Override
    public byte m_7060_() {
        return 3;
    }

    @Override
    public Tag m_6426_() {
        return this;
    }

    @Override
    public String toString() {
        return value + "";
    }
}
