// Stand-in for Applied Energistics 2 (appeng.api.crafting): turns encoded pattern items into pattern details.
package appeng.api.crafting;

import appeng.api.stacks.AEItemKey;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

public interface IPatternDetailsDecoder {
    boolean isEncodedPattern(ItemStack stack);

    @Nullable
    IPatternDetails decodePattern(AEItemKey what, Level level);

    /**
     * The tryRecovery flag is ignored in this stub, and decoding always goes through the stack's
     * key; AE2 gives this method no default body.
     */
    @Nullable
    default IPatternDetails decodePattern(ItemStack stack, Level level, boolean tryRecovery) {
        AEItemKey key = AEItemKey.of(stack);
        return key == null ? null : decodePattern(key, level);
    }
}
