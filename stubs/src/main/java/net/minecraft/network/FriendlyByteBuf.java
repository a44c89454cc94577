// Stand-in for Minecraft 1.20.1 (net.minecraft.network.FriendlyByteBuf): typed reads and writes over a netty ByteBuf.
package net.minecraft.network;

import io.netty.buffer.ByteBuf;

import java.nio.charset.StandardCharsets;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.ByteTag;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.DoubleTag;
import net.minecraft.nbt.IntTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.LongTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public class FriendlyByteBuf {
    public static final int MAX_STRING_LENGTH = 32767;

    private final ByteBuf source;

    public FriendlyByteBuf(ByteBuf source) {
        this.source = source;
    }

    public ByteBuf unwrap() {
        return source;
    }

    public int readableBytes() {
        return source.readableBytes();
    }

    public FriendlyByteBuf writeBoolean(boolean value) {
        source.writeBoolean(value);
        return this;
    }

    public boolean readBoolean() {
        return source.readBoolean();
    }

    public FriendlyByteBuf writeByte(int value) {
        source.writeByte(value);
        return this;
    }

    public byte readByte() {
        return source.readByte();
    }

    public FriendlyByteBuf writeInt(int value) {
        source.writeInt(value);
        return this;
    }

    public int readInt() {
        return source.readInt();
    }

    public FriendlyByteBuf writeLong(long value) {
        source.writeLong(value);
        return this;
    }

    public long readLong() {
        return source.readLong();
    }

    public FriendlyByteBuf writeDouble(double value) {
        source.writeDouble(value);
        return this;
    }

    public double readDouble() {
        return source.readDouble();
    }

    /** Seven bits per byte, low bits first, high bit set while more bytes follow. */
    public FriendlyByteBuf m_130130_(int value) {
        while ((value & ~0x7F) != 0) {
            source.writeByte(value & 0x7F | 0x80);
            value >>>= 7;
        }
        source.writeByte(value);
        return this;
    }

    public int m_130242_() {
        int value = 0;
        for (int shift = 0; ; shift += 7) {
            if (shift >= 35) {
                throw new RuntimeException("VarInt too big");
            }
            byte b = source.readByte();
            value |= (b & 0x7F) << shift;
            if ((b & 0x80) == 0) {
                return value;
            }
        }
    }

    public FriendlyByteBuf m_130103_(long value) {
        while ((value & ~0x7FL) != 0) {
            source.writeByte((int) (value & 0x7F) | 0x80);
            value >>>= 7;
        }
        source.writeByte((int) value);
        return this;
    }

    public long m_130258_() {
        long value = 0;
        for (int shift = 0; ; shift += 7) {
            if (shift >= 70) {
                throw new RuntimeException("VarLong too big");
            }
            byte b = source.readByte();
            value |= (long) (b & 0x7F) << shift;
            if ((b & 0x80) == 0) {
                return value;
            }
        }
    }

    public FriendlyByteBuf m_130064_(BlockPos pos) {
        return writeLong(pos.m_121878_());
    }

    public BlockPos m_130135_() {
        return BlockPos.m_122022_(readLong());
    }

    /**
     * Throws IllegalArgumentException and does not check the encoded byte length; Minecraft throws
     * netty's EncoderException for too many characters and for too many UTF-8 bytes.
     */
    public FriendlyByteBuf m_130070_(String value) {
        byte[] bytes = value.getBytes(StandardCharsets.UTF_8);
        if (value.length() > MAX_STRING_LENGTH) {
            throw new IllegalArgumentException("String too big (was " + value.length() + " characters, max " + MAX_STRING_LENGTH + ")");
        }
        m_130130_(bytes.length);
        source.writeBytes(bytes);
        return this;
    }

    /**
     * Errors here are IllegalStateException, and the decoded text's character count is not
     * checked; Minecraft throws DecoderException and also rejects text over the character limit.
     */
    public String m_130277_() {
        int length = m_130242_();
        if (length < 0 || length > MAX_STRING_LENGTH * 3) {
            throw new IllegalStateException("Bad string length " + length);
        }
        byte[] bytes = new byte[length];
        source.readBytes(bytes);
        return new String(bytes, StandardCharsets.UTF_8);
    }

    public FriendlyByteBuf m_130085_(ResourceLocation id) {
        return m_130070_(id.toString());
    }

    public ResourceLocation m_130281_() {
        return new ResourceLocation(m_130277_());
    }

    /** A null tag is written as the type byte 0. */
    public FriendlyByteBuf m_130079_(CompoundTag tag) {
        if (tag == null) {
            source.writeByte(0);
        } else {
            source.writeByte(Tag.TAG_COMPOUND);
            writePayload(tag);
        }
        return this;
    }

    public CompoundTag m_130260_() {
        byte type = source.readByte();
        if (type == 0) {
            return null;
        }
        if (type != Tag.TAG_COMPOUND) {
            throw new IllegalStateException("Root tag must be a compound, was type " + type);
        }
        return (CompoundTag) readPayload(type);
    }

    /**
     * This layout is not Minecraft's NBT format: strings and list sizes use VarInt lengths and
     * plain UTF-8, and the root has no name, where Minecraft writes strings with a two-byte length
     * in modified UTF-8, list sizes as an int and a named root; there is also no limit on how much
     * is read.
     */
    private void writePayload(Tag tag) {
        if (tag instanceof ByteTag t) {
            source.writeByte(t.get());
        } else if (tag instanceof IntTag t) {
            source.writeInt(t.get());
        } else if (tag instanceof LongTag t) {
            source.writeLong(t.get());
        } else if (tag instanceof DoubleTag t) {
            source.writeDouble(t.get());
        } else if (tag instanceof StringTag t) {
            m_130070_(t.getAsString());
        } else if (tag instanceof ListTag t) {
            source.writeByte(t.getElementType());
            m_130130_(t.size());
            for (Tag element : t) {
                writePayload(element);
            }
        } else if (tag instanceof CompoundTag t) {
            for (String key : t.m_128431_()) {
                Tag value = t.get(key);
                source.writeByte(value.m_7060_());
                m_130070_(key);
                writePayload(value);
            }
            source.writeByte(0);
        } else {
            throw new IllegalArgumentException("Unknown tag " + tag);
        }
    }

    /**
     * Short, float and array tag types fall through to the exception here; Minecraft reads them.
     */
    private Tag readPayload(byte type) {
        switch (type) {
            case Tag.TAG_BYTE:
                return ByteTag.valueOf(source.readByte());
            case Tag.TAG_INT:
                return IntTag.valueOf(source.readInt());
            case Tag.TAG_LONG:
                return LongTag.valueOf(source.readLong());
            case Tag.TAG_DOUBLE:
                return DoubleTag.valueOf(source.readDouble());
            case Tag.TAG_STRING:
                return StringTag.valueOf(m_130277_());
            case Tag.TAG_LIST: {
                byte elementType = source.readByte();
                int size = m_130242_();
                ListTag list = new ListTag();
                for (int i = 0; i < size; i++) {
                    list.add(readPayload(elementType));
                }
                return list;
            }
            case Tag.TAG_COMPOUND: {
                CompoundTag compound = new CompoundTag();
                for (byte entryType = source.readByte(); entryType != 0; entryType = source.readByte()) {
                    String key = m_130277_();
                    compound.m_128365_(key, readPayload(entryType));
                }
                return compound;
            }
            default:
                throw new IllegalStateException("Unknown tag type " + type);
        }
    }

    /** Empty stacks are a single false; others give the item id, the count and the tag. */
    public FriendlyByteBuf m_130055_(ItemStack stack) {
        if (stack.m_41619_()) {
            return writeBoolean(false);
        }
        writeBoolean(true);
        m_130085_(BuiltInRegistries.f_257033_.m_7981_(stack.m_41720_()));
        m_130130_(stack.m_41613_());
        return m_130079_(stack.m_41783_());
    }

    public ItemStack m_130267_() {
        if (!readBoolean()) {
            return ItemStack.f_41583_;
        }
        Item item = BuiltInRegistries.f_257033_.m_7745_(m_130281_());
        ItemStack stack = new ItemStack(item, m_130242_());
        stack.m_41751_(m_130260_());
        return stack;
    }
}
