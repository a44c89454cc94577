/*
 * Decoder that AE2 consults for pattern items. It accepts the mod's recursive pattern item, or an
 * AE2 blank pattern whose NBT holds recursion data, and turns the stored RecursionData into a
 * RecursivePatternDetails. Both decode overloads share a single path, and the shared INSTANCE is
 * the object registered at common setup.
 */
package vallaria.core;

import appeng.api.crafting.IPatternDetails;
import appeng.api.crafting.IPatternDetailsDecoder;
import appeng.api.stacks.AEItemKey;

import com.vallaria.VallaRia;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

/**
 * ── 统一样板解码入口 ──────────────────────────────
 *
 * 注册给 AE2 的 PatternDetailsHelper，统一识别并解码两类物品：
 *   1) 递归样板物品（recursive_pattern）
 *   2) 普通 AE2 物品（ae2:blank_pattern），但其 NBT 数据中包含递归数据
 *
 * 其它任何情况返回 null。
 */
public final class RecursivePatternDecoder implements IPatternDetailsDecoder {

    public static final RecursivePatternDecoder INSTANCE = new RecursivePatternDecoder();

    private RecursivePatternDecoder() {
    }

    private static boolean isRecursionPatternStack(ItemStack stack) {
        if (stack == null || stack.m_41619_()) return false;
        if (stack.m_41720_() == RecursionItems.RECURSIVE_PATTERN.get()) return true;
        // 运行时占位物为 AE2 空白样板，仅当其 NBT 中带有递归数据时视为我们的
        Item placeholder = RecursionItems.ae2BlankPattern();
        // A blank pattern without recursion NBT is left for AE2 to handle; placeholder is null
        // when AE2's blank pattern item is not registered.
        return placeholder != null && stack.m_41720_() == placeholder && StackRecursionData.get(stack) != null;
    }

    @Override
    public boolean isEncodedPattern(ItemStack stack) {
        if (!isRecursionPatternStack(stack)) return false;
        RecursionData data = StackRecursionData.get(stack);
        // A stack counts as encoded only when its data is valid and flagged net; decodePattern
        // below checks validity alone.
        return data != null && data.net() && data.isValid();
    }

    @Nullable
    @Override
    public IPatternDetails decodePattern(AEItemKey what, Level level) {
        if (what == null) return null;
        // 转为 ItemStack 以读取 NBT
        var stack = what.toStack();
        return decodePattern(stack, level, false);
    }

    @Nullable
    @Override
    public IPatternDetails decodePattern(ItemStack stack, Level level, boolean client) {
        if (!isRecursionPatternStack(stack)) {
            return null;
        }

        var data = StackRecursionData.get(stack);
        if (data == null || !data.isValid()) {
            VallaRia.LOGGER.debug("[VallaRia][decoder] 净样板缺少有效数据");
            return null;
        }

        return RecursivePatternDetails.of(data);
    }
}
