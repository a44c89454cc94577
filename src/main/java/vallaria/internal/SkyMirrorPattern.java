/*
 * Represents a RecursionData record as an AE2 processing pattern. of derives the AEItemKey that
 * the parent constructor needs and keeps the original record, so callers can read it back through
 * data() without decoding the key. The key comes from AE2's own processing-pattern encoding of the
 * inputs and outputs when that succeeds. Otherwise it comes from a runtime item that carries the
 * record through PatternDataStore.
 */
package vallaria.internal;

import vallaria.core.RecursionData;

import appeng.api.crafting.PatternDetailsHelper;
import appeng.api.stacks.AEItemKey;
import appeng.api.stacks.GenericStack;
import appeng.crafting.pattern.AEProcessingPattern;

import net.minecraft.world.item.ItemStack;

/**
 * AE2 处理样板的子类，附带本 mod 的编码样板数据。
 */
public class SkyMirrorPattern extends AEProcessingPattern {

    private final RecursionData encodedData;
    private final String label;

    protected SkyMirrorPattern(AEItemKey key, RecursionData encodedData, String label) {
        super(key);
        this.encodedData = encodedData;
        // label is never null. Since of passes null, patterns built through of always have an
        // empty label.
        this.label = label == null ? "" : label;
    }

    /** 构造样板：以输入 + 输出经 AE2 编码为处理样板得到 AEItemKey。 */
    public static SkyMirrorPattern of(RecursionData data) {
        AEItemKey key = encodeToKey(data);
        return new SkyMirrorPattern(key, data, null);
    }

    /**
     * Any Throwable from encoding, or a null or m_41619_ result, falls through to the marker item
     * below.
     */
    private static AEItemKey encodeToKey(RecursionData data) {
        try {
            ItemStack encoded = PatternDetailsHelper.encodeProcessingPattern(
                    data.inputs().toArray(new GenericStack[0]),
                    data.outputs().toArray(new GenericStack[0]));
            if (encoded != null && !encoded.m_41619_()) {
                return AEItemKey.of(encoded);
            }
        } catch (Throwable ignored) {
            // 编码失败 → 兜底
        }

        // 兜底路径：把数据写进本 mod 的运行时样板物品
        ItemStack marker = new ItemStack(RecursionItems.runtimeDefinitionItem());
        // The marker carries the full record under the vallaria key, so the key built from it
        // still identifies the data.
        PatternDataStore.set(marker, data);
        return AEItemKey.of(marker);
    }

    /** 安全版本：构造失败时返回 null */
    public static SkyMirrorPattern ofOrNull(RecursionData data) {
        // Catches anything of throws, including failures in the parent constructor or in the
        // fallback path, and returns null instead.
        try {
            return of(data);
        } catch (Throwable t) {
            return null;
        }
    }

    public RecursionData data() {
        return encodedData;
    }

    public boolean isNet() {
        return encodedData.net();
    }

    public String label() {
        return label;
    }

    // 相等性沿用 AEProcessingPattern 的判定

    @Override
    public boolean equals(Object obj) {
        // encodedData and label are private to this class, so they play no part in equality. Two
        // patterns with the same key compare equal even if their labels differ.
        return super.equals(obj);
    }

    @Override
    public int hashCode() {
        return super.hashCode();
    }
}
