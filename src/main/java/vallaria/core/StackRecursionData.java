/*
 * Reads and writes RecursionData as a compound stored under the mod id key in an ItemStack's NBT,
 * with inputs and outputs kept as lists of GenericStack tags. set and get form a round trip, but
 * entries that are null, have no key or have a non-positive amount are dropped on both write and
 * read. Optional fields read back as defaults when absent.
 */
package vallaria.core;

import appeng.api.stacks.GenericStack;

import com.vallaria.VallaRia;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.Nullable;

/**
 * 将递归数据保存在 ItemStack NBT 中的工具类。
 *
 * 标签结构：
 * {
 *   "vallaria": {
 *     net:       (byte) 0/1,
 *     inputs:    ListTag<CompoundTag>,
 *     outputs:   ListTag<CompoundTag>,
 *     source:    CompoundTag,  // 可选，来源物品
 *     recipe_id: String        // 可选
 *   }
 * }
 */
public final class StackRecursionData {
    public static final String MOD_ID = VallaRia.MOD_ID;

    private StackRecursionData() {}

    public static void set(ItemStack stack, @Nullable RecursionData data) {
        // Empty stacks are never written to; null data means the stored compound is removed.
        if (stack == null || stack.m_41619_()) return;
        if (data == null) {
            clear(stack);
            return;
        }
        // Creates the root tag if needed; the mod compound is rebuilt from scratch and replaces
        // any previous one whole, so stale fields do not survive.
        var root = stack.m_41784_();
        CompoundTag tag = new CompoundTag();
        tag.m_128379_("net", data.net());
        tag.m_128365_("inputs", toListTag(data.inputs()));
        tag.m_128365_("outputs", toListTag(data.outputs()));
        if (!data.source().m_41619_()) {
            tag.m_128365_("source", data.source().m_41739_(new CompoundTag()));
        }
        // A null or empty recipe id is not written, and it reads back as null.
        if (data.recipeId() != null && !data.recipeId().isEmpty()) {
            tag.m_128359_("recipe_id", data.recipeId());
        }
        root.m_128365_(MOD_ID, tag);
    }

    @Nullable
    public static RecursionData get(ItemStack stack) {
        if (stack == null || stack.m_41619_()) return null;
        var root = stack.m_41783_();
        // An absent key and a key of the wrong tag type both read as no data.
        if (root == null || !root.m_128425_(MOD_ID, 10)) return null; // 10 = CompoundTag
        var tag = root.m_128469_(MOD_ID);
        boolean net = tag.m_128471_("net");
        var inputs = fromListTag(tag.m_128437_("inputs", 10));
        var outputs = fromListTag(tag.m_128437_("outputs", 10));
        // Without a source tag, source becomes the empty stack rather than null.
        ItemStack source = ItemStack.f_41583_;
        if (tag.m_128425_("source", 10)) {
            source = ItemStack.m_41712_(tag.m_128469_("source"));
        }
        // 8 is the NBT string tag type.
        String recipeId = tag.m_128425_("recipe_id", 8) ? tag.m_128461_("recipe_id") : null;
        return new RecursionData(net, inputs, outputs, source, recipeId);
    }

    public static void clear(ItemStack stack) {
        if (stack == null) return;
        var root = stack.m_41783_();
        // Only the mod key is removed; the root tag stays even if this leaves it empty.
        if (stack.m_41782_() && root != null) {
            root.m_128473_(MOD_ID);
        }
    }

    private static ListTag toListTag(List<GenericStack> list) {
        ListTag lst = new ListTag();
        if (list == null) return lst;
        for (var s : list) {
            // For example, a stack with amount 0 is skipped here, so it never reaches the NBT.
            if (s == null || s.what() == null || s.amount() <= 0) continue;
            CompoundTag t = GenericStack.writeTag(s);
            if (t != null) lst.add(t);
        }
        return lst;
    }

    private static List<GenericStack> fromListTag(ListTag lst) {
        List<GenericStack> out = new ArrayList<>();
        if (lst == null) return out;
        for (int i = 0; i < lst.size(); i++) {
            GenericStack gs = GenericStack.readTag(lst.m_128728_(i));
            if (gs != null && gs.what() != null && gs.amount() > 0) out.add(gs);
        }
        return out;
    }
}
