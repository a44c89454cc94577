/*
 * Stores a RecursionData record on an item stack under the single vallaria key, and reads it back.
 * set builds a fresh compound and then replaces the key. get reverses this, and returns null
 * unless the key holds a compound. clear removes only that key. Both list directions go through
 * the two private helpers, which drop null entries, entries with no key and entries with a
 * non-positive amount, so a round trip can return shorter lists than were written.
 */
package vallaria.internal;

import vallaria.core.RecursionData;

import appeng.api.stacks.GenericStack;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.Nullable;

/**
 * vallaria 自编码样板数据在物品 NBT 中的格式：
 * <pre>
 * vallaria: {
 *   net: bool,
 *   inputs:  [ GenericStack, ... ],
 *   outputs: [ GenericStack, ... ],
 *   source:  {ItemStack NBT},  // 可选
 *   recipe_id: string,         // 可选
 * }
 * </pre>
 */
public final class PatternDataStore {

    public static final String NBT_KEY = "vallaria";

    private PatternDataStore() {
    }

    /**
     * A null data clears the tag. Otherwise the whole vallaria tag is replaced, not merged.
     */
    public static void set(ItemStack stack, @Nullable RecursionData data) {
        // A null or m_41619_ stack is ignored and nothing is written. The same guard in get makes
        // it return null for such stacks.
        if (stack == null || stack.m_41619_()) {
            return;
        }
        if (data == null) {
            clear(stack);
            return;
        }
        CompoundTag root = stack.m_41784_();
        CompoundTag dataTag = new CompoundTag();
        dataTag.m_128379_("net", data.net());
        dataTag.m_128365_("inputs", toListTag(data.inputs()));
        dataTag.m_128365_("outputs", toListTag(data.outputs()));
        // Optional fields are left out rather than written blank. get then falls back to
        // ItemStack.f_41583_ for source and to null for recipe_id.
        if (!data.source().m_41619_()) {
            dataTag.m_128365_("source", data.source().m_41739_(new CompoundTag()));
        }
        // An empty recipe id is not stored, so it reads back as null: writing "" and then reading
        // gives null.
        if (data.recipeId() != null && !data.recipeId().isEmpty()) {
            dataTag.m_128359_("recipe_id", data.recipeId());
        }
        // The key is attached only after every field is built, so the root never holds a
        // half-filled compound.
        root.m_128365_(NBT_KEY, dataTag);
    }

    @Nullable
    public static RecursionData get(ItemStack stack) {
        if (stack == null || stack.m_41619_()) {
            return null;
        }
        // A stack with no root tag reads as having no data, just like a missing or non-compound
        // vallaria key.
        CompoundTag root = stack.m_41783_();
        // 标签类型：10 = CompoundTag，8 = StringTag
        if (root == null || !root.m_128425_(NBT_KEY, 10)) {
            return null;
        }
        CompoundTag dataTag = root.m_128469_(NBT_KEY);
        boolean net = dataTag.m_128471_("net");
        // Entries that fail validation are filtered out by fromListTag, so a damaged entry
        // shortens the list instead of failing the whole read.
        List<GenericStack> inputs = fromListTag(dataTag.m_128437_("inputs", 10));
        List<GenericStack> outputs = fromListTag(dataTag.m_128437_("outputs", 10));
        ItemStack source = ItemStack.f_41583_;
        if (dataTag.m_128425_("source", 10)) {
            source = ItemStack.m_41712_(dataTag.m_128469_("source"));
        }
        // recipe_id stays null unless a string tag is present, which matches set skipping null or
        // empty ids.
        String recipeId = dataTag.m_128425_("recipe_id", 8) ? dataTag.m_128461_("recipe_id") : null;
        return new RecursionData(net, inputs, outputs, source, recipeId);
    }

    public static void clear(ItemStack stack) {
        // Only the vallaria key is removed. Other data in the root tag stays as it is.
        if (stack == null || !stack.m_41782_()) {
            return;
        }
        CompoundTag root = stack.m_41783_();
        if (root == null) {
            return;
        }
        root.m_128473_(NBT_KEY);
    }

    /**
     * A null list gives an empty ListTag. A stack with a null key or an amount of 0 or less is
     * skipped, for example amount 0 is dropped, and so is any entry for which writeTag returns
     * null.
     */
    private static ListTag toListTag(List<GenericStack> list) {
        ListTag tag = new ListTag();
        if (list == null) {
            return tag;
        }
        for (GenericStack stack : list) {
            if (stack == null || stack.what() == null || stack.amount() <= 0) {
                continue;
            }
            CompoundTag entry = GenericStack.writeTag(stack);
            if (entry != null) {
                tag.add(entry);
            }
        }
        return tag;
    }

    /**
     * Applies the same filter as toListTag on the way back in, so only entries with a key and a
     * positive amount survive.
     */
    private static List<GenericStack> fromListTag(ListTag tag) {
        List<GenericStack> out = new ArrayList<>();
        if (tag == null) {
            return out;
        }
        for (int i = 0; i < tag.size(); i++) {
            GenericStack stack = GenericStack.readTag(tag.m_128728_(i));
            if (stack != null && stack.what() != null && stack.amount() > 0) {
                out.add(stack);
            }
        }
        return out;
    }
}
