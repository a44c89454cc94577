/*
 * Plugs this mod's patterns into AE2's pattern decoding through a single shared instance. Both
 * entry points first call isPatternItem and then read the record through PatternDataStore. They
 * differ only in the net requirement described in the class comment.
 */
package vallaria.internal;

import vallaria.core.RecursionData;

import appeng.api.crafting.IPatternDetails;
import appeng.api.crafting.IPatternDetailsDecoder;
import appeng.api.stacks.AEItemKey;

import com.vallaria.VallaRia;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

/**
 * AE2 入口：判断并解码一个 ItemStack 是否是本 mod 的编码样板。
 * <p>
 * {@link #isEncodedPattern} 只认 {@code net=true} 的有效数据；解码对任何有效数据都返回样板。
 */
public final class PatternDecoder implements IPatternDetailsDecoder {

    public static final PatternDecoder INSTANCE = new PatternDecoder();

    private PatternDecoder() {
    }

    /**
     * The recursive pattern item is accepted without checking its data. The AE2 blank pattern
     * counts only when stored data is present, so callers still check for null data afterwards.
     */
    private static boolean isPatternItem(ItemStack stack) {
        if (stack == null || stack.m_41619_()) return false;
        if (stack.m_41720_() == RecursionItems.recursivePattern.get()) return true;
        Item blank = RecursionItems.ae2BlankPattern();
        // If ae2BlankPattern returns null, only the recursive pattern item can match.
        return blank != null && stack.m_41720_() == blank && PatternDataStore.get(stack) != null;
    }

    /** 物品是否持有本 mod 有效的净样板数据 */
    public boolean isEncodedPattern(ItemStack stack) {
        if (!isPatternItem(stack)) return false;
        RecursionData data = PatternDataStore.get(stack);
        return data != null && data.net() && data.isValid();
    }

    @Override
    @Nullable
    public IPatternDetails decodePattern(AEItemKey what, Level level) {
        if (what == null) return null;
        // Turns the key back into a stack and decodes it with forPush set to false.
        return decodePattern(what.toStack(), level, false);
    }

    @Override
    @Nullable
    public IPatternDetails decodePattern(ItemStack stack, Level level, boolean forPush) {
        if (!isPatternItem(stack)) return null;
        RecursionData data = PatternDataStore.get(stack);
        // Missing or invalid data is logged at debug level and yields null rather than an
        // exception.
        if (data == null || !data.isValid()) {
            VallaRia.LOGGER.debug("[VallaRia][decoder] 净样板缺少有效数据");
            return null;
        }
        return SkyMirrorPattern.of(data);
    }
}
