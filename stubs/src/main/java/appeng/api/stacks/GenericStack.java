// Stand-in for Applied Energistics 2 (appeng.api.stacks): a key with an amount, saved as the key's tag plus "#" amount.
package appeng.api.stacks;

import net.minecraft.nbt.CompoundTag;

import org.jetbrains.annotations.Nullable;

public record GenericStack(AEKey what, long amount) {
    private static final String AMOUNT_FIELD = "#";

    public static CompoundTag writeTag(@Nullable GenericStack stack) {
        if (stack == null) {
            return new CompoundTag();
        }
        CompoundTag tag = stack.what().toTag();
        tag.m_128356_(AMOUNT_FIELD, stack.amount());
        return tag;
    }

    /** Null for an empty tag or an unreadable key. */
    @Nullable
    public static GenericStack readTag(CompoundTag tag) {
        if (tag == null || tag.m_128456_()) {
            return null;
        }
        AEKey key = AEKey.fromTagGeneric(tag);
        return key == null ? null : new GenericStack(key, tag.m_128454_(AMOUNT_FIELD));
    }
}
