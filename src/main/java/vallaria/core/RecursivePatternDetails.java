/*
 * Wraps RecursionData in an AE2 processing pattern, so AE2 can treat it as an ordinary pattern
 * while callers can still reach the recursion data and its net flag. The pattern's definition key
 * comes from encoding the data's inputs and outputs as a standard processing pattern. If that
 * encoding fails, the key comes instead from a runtime definition stack stamped with the same NBT.
 */
package vallaria.core;

import appeng.api.crafting.PatternDetailsHelper;
import appeng.api.stacks.AEItemKey;
import appeng.api.stacks.GenericStack;
import appeng.crafting.pattern.AEProcessingPattern;

import java.util.List;

import net.minecraft.world.item.ItemStack;

/**
 * ── 递归样板的 pattern 细节载体 ───────────────────
 *
 * 以 AE2 处理样板 AEProcessingPattern 为承载，再在其之上附带一层递归数据 {@link #data()}。
 */
public class RecursivePatternDetails extends AEProcessingPattern {
    private final RecursionData data;

    /** 展示名；未提供时为空串 */
    private final String label;

    protected RecursivePatternDetails(AEItemKey definition, RecursionData data, String label) {
        super(definition);
        this.data = data;
        // A null label is normalised to the empty string; of always passes null, so details built
        // through it carry an empty label.
        this.label = label == null ? "" : label;
    }

    /** 从递归数据构造 "pattern" 实例。 */
    public static RecursivePatternDetails of(RecursionData data) {
        return new RecursivePatternDetails(toPatternKey(data), data, null);
    }

    /**
     * 构造定义物 key：
     * - 优先调用 PatternDetailsHelper 编码标准处理样板 ItemStack -> AEItemKey
     * - 若无法编码，退化返回携带递归 NBT 的运行态定义物。
     */
    private static AEItemKey toPatternKey(RecursionData data) {
        try {
            // Inputs and outputs are copied into arrays in list order; a thrown error or an empty
            // result falls through to the fallback below.
            var pattern = PatternDetailsHelper.encodeProcessingPattern(
                    data.inputs().toArray(new GenericStack[0]),
                    data.outputs().toArray(new GenericStack[0]));
            if (pattern != null && !pattern.m_41619_()) {
                return AEItemKey.of(pattern);
            }
        } catch (Throwable ignored) {
        }

        // 回退：返回携带递归数据的运行态定义物
        var stack = new ItemStack(RecursionItems.runtimeDefinitionItem());
        // Stamping the NBT makes the fallback key carry the data, so the decoder can later rebuild
        // these details from the key alone.
        StackRecursionData.set(stack, data);
        return AEItemKey.of(stack);
    }

    /**
     * 构造失败时返回 null。
     */
    public static RecursivePatternDetails ofOrNull(RecursionData data) {
        try {
            // Any Throwable, including one raised while building the base pattern, becomes null
            // instead of propagating.
            return of(data);
        } catch (Throwable ignored) {
            return null;
        }
    }

    /** 返回递归数据 */
    public RecursionData data() {
        return data;
    }

    public boolean isNet() {
        return data.net();
    }

    /** 展示名 */
    public String label() {
        return label;
    }

    // ── equals/hashCode 沿用基类 AEProcessingPattern ──────────────────

    @Override
    public boolean equals(Object obj) {
        return super.equals(obj);
    }

    @Override
    public int hashCode() {
        return super.hashCode();
    }
}
