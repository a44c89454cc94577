// Stand-in for Minecraft 1.20.1 (net.minecraft.nbt.LongTag): a long value (type id 4).
package net.minecraft.nbt;

/**
 * Always a new object here; Minecraft hands out cached instances for values from -128 to 1024.
 */
public final class LongTag extends NumericTag {
    private final long value;

    private LongTag(long value) {
        this.value = value;
    }

    public static LongTag valueOf(long value) {
        return new LongTag(value);
    }

    public long get() {
        return value;
    }

    @Override
    public Number getAsNumber() {
        return value;
    }

    @Override
    public byte m_7060_() {
        return 4;
    }

    @Override
    public Tag m_6426_() {
        return this;
    }

    @Override
    public String toString() {
        return value + "L";
    }
}
