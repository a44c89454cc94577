// Stand-in for Minecraft 1.20.1 (net.minecraft.nbt.ByteTag): a byte value (type id 1).
package net.minecraft.nbt;

public final class ByteTag extends NumericTag {
    private final byte value;

    private ByteTag(byte value) {
        this.value = value;
    }

    public static ByteTag valueOf(byte value) {
        // Uncached and without equals; real ByteTags are cached and compare by value.
        return new ByteTag(value);
    }

    public byte get() {
        return value;
    }

    @Override
    public Number getAsNumber() {
        return value;
    }

    @Override
    public byte m_7060_() {
        return 1;
    }

    @Override
    public Tag m_6426_() {
        return this;
    }

    @Override
    public String toString() {
        return value + "b";
    }
}
