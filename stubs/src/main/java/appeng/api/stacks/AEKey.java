// Stand-in for Applied Energistics 2 (appeng.api.stacks): an amount-less key of some type (item, fluid, ...).
package appeng.api.stacks;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

import org.jetbrains.annotations.Nullable;

public abstract class AEKey {
    private static final String TYPE_FIELD = "#c";

    public abstract AEKeyType getType();

    /** Id of the keyed thing (e.g. the item id). */
    public abstract ResourceLocation getId();

    public abstract Component getDisplayName();

    /** Writes this key's own data (without the type) into the tag. */
    protected abstract void writeData(CompoundTag tag);

    /** Writes this key's own data (without the type) into the buffer. */
    protected abstract void writeToPacket(FriendlyByteBuf buf);

    /** The key's data plus its type id under "#c". */
    public CompoundTag toTag() {
        CompoundTag tag = new CompoundTag();
        tag.m_128359_(TYPE_FIELD, getType().getId().toString());
        writeData(tag);
        return tag;
    }

    @Nullable
    public static AEKey fromTagGeneric(CompoundTag tag) {
        if (tag == null || !tag.m_128425_(TYPE_FIELD, 8)) {
            return null;
        }
        ResourceLocation typeId = ResourceLocation.m_135820_(tag.m_128461_(TYPE_FIELD));
        AEKeyType type = typeId == null ? null : AEKeyType.fromId(typeId);
        return type == null ? null : type.loadKeyFromTag(tag);
    }

    public static void writeKey(FriendlyByteBuf buf, @Nullable AEKey key) {
        buf.writeBoolean(key != null);
        if (key != null) {
            buf.m_130085_(key.getType().getId());
            key.writeToPacket(buf);
        }
    }

    @Nullable
    public static AEKey readKey(FriendlyByteBuf buf) {
        if (!buf.readBoolean()) {
            return null;
        }
        ResourceLocation typeId = buf.m_130281_();
        AEKeyType type = AEKeyType.fromId(typeId);
        if (type == null) {
            throw new IllegalArgumentException("unknown key type " + typeId);
        }
        return type.readFromPacket(buf);
    }
}
