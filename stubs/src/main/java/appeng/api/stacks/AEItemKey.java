// Stand-in for Applied Energistics 2 (appeng.api.stacks): an item plus its NBT, without a count.
package appeng.api.stacks;

import java.util.Objects;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ItemLike;

import org.jetbrains.annotations.Nullable;

/**
 * Keys an item and its optional tag, never a count, so equals, hashCode and matches ignore stack
 * size and two stacks that differ only in count give equal keys. When the id can't be read or
 * names no usable item, fromTag gives null instead of a key, but fromPacket runs no such check.
 */
public final class AEItemKey extends AEKey {
    private final Item item;
    /** Null when the item has no tag (an empty tag counts as none). */
    @Nullable
    private final CompoundTag tag;

    private AEItemKey(Item item, @Nullable CompoundTag tag) {
        this.item = item;
        this.tag = tag == null || tag.m_128456_() ? null : tag;
    }

    @Nullable
    public static AEItemKey of(ItemStack stack) {
        if (stack == null || stack.m_41619_()) {
            return null;
        }
        CompoundTag tag = stack.m_41783_();
        return new AEItemKey(stack.m_41720_(), tag == null ? null : tag.m_6426_());
    }

    public static AEItemKey of(ItemLike like) {
        return new AEItemKey(like.m_5456_(), null);
    }

    public Item getItem() {
        return item;
    }

    @Nullable
    public CompoundTag getTag() {
        return tag;
    }

    public ItemStack toStack() {
        return toStack(1);
    }

    public ItemStack toStack(int count) {
        ItemStack stack = new ItemStack(item, count);
        if (tag != null) {
            stack.m_41751_(tag.m_6426_());
        }
        return stack;
    }

    /** Same item and same tag as the stack (the count is ignored). */
    public boolean matches(ItemStack stack) {
        return stack != null && !stack.m_41619_() && stack.m_41720_() == item && equals(of(stack));
    }

    @Override
    public AEKeyType getType() {
        return AEKeyType.items();
    }

    @Override
    public ResourceLocation getId() {
        return BuiltInRegistries.f_257033_.m_7981_(item);
    }

    @Override
    public Component getDisplayName() {
        return toStack().m_41611_();
    }

    @Override
    protected void writeData(CompoundTag out) {
        out.m_128359_("id", getId().toString());
        if (tag != null) {
            out.m_128365_("tag", tag.m_6426_());
        }
    }

    @Override
    protected void writeToPacket(FriendlyByteBuf buf) {
        buf.m_130085_(getId());
        buf.writeBoolean(tag != null);
        if (tag != null) {
            buf.m_130079_(tag);
        }
    }

    @Nullable
    static AEItemKey fromTag(CompoundTag in) {
        ResourceLocation id = ResourceLocation.m_135820_(in.m_128461_("id"));
        if (id == null) {
            return null;
        }
        Item item = BuiltInRegistries.f_257033_.m_7745_(id);
        if (item == null || item == Items.f_41852_) {
            return null;
        }
        return new AEItemKey(item, in.m_128425_("tag", 10) ? in.m_128469_("tag").m_6426_() : null);
    }

    static AEItemKey fromPacket(FriendlyByteBuf buf) {
        Item item = BuiltInRegistries.f_257033_.m_7745_(buf.m_130281_());
        return new AEItemKey(item, buf.readBoolean() ? buf.m_130260_() : null);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof AEItemKey other && other.item == item && Objects.equals(other.tag, tag);
    }

    @Override
    public int hashCode() {
        return 31 * item.hashCode() + (tag == null ? 0 : tag.hashCode());
    }

    @Override
    public String toString() {
        return tag == null ? String.valueOf(getId()) : getId() + tag.toString();
    }
}
