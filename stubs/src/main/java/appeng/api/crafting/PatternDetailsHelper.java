// Stand-in for Applied Energistics 2 (appeng.api.crafting): decoder registry, decoding and processing pattern encoding.
package appeng.api.crafting;

import appeng.api.stacks.AEItemKey;
import appeng.api.stacks.GenericStack;
import appeng.core.definitions.AEItems;
import appeng.crafting.pattern.AEProcessingPattern;

import java.util.List;
import java.util.Objects;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

public final class PatternDetailsHelper {
    /** Registered decoders, tried in order; AE2's own processing pattern decoder comes last. */
    private static final List<IPatternDetailsDecoder> DECODERS = new CopyOnWriteArrayList<>();
    /**
     * Only AE2's processing pattern has a built-in decoder in this stub, while AE2 itself also
     * decodes its crafting patterns and its other encoded pattern items.
     */
    private static final IPatternDetailsDecoder PROCESSING = new ProcessingDecoder();

    private PatternDetailsHelper() {
    }

    public static void registerDecoder(IPatternDetailsDecoder decoder) {
        DECODERS.add(Objects.requireNonNull(decoder));
    }

    public static boolean isEncodedPattern(ItemStack stack) {
        for (IPatternDetailsDecoder decoder : DECODERS) {
            if (decoder.isEncodedPattern(stack)) {
                return true;
            }
        }
        return PROCESSING.isEncodedPattern(stack);
    }

    @Nullable
    public static IPatternDetails decodePattern(ItemStack stack, Level level) {
        if (stack == null || stack.m_41619_()) {
            return null;
        }
        for (IPatternDetailsDecoder decoder : DECODERS) {
            IPatternDetails details = decoder.decodePattern(stack, level, false);
            if (details != null) {
                return details;
            }
        }
        return PROCESSING.decodePattern(stack, level, false);
    }

    @Nullable
    public static IPatternDetails decodePattern(AEItemKey what, Level level) {
        if (what == null) {
            return null;
        }
        for (IPatternDetailsDecoder decoder : DECODERS) {
            IPatternDetails details = decoder.decodePattern(what, level);
            if (details != null) {
                return details;
            }
        }
        return PROCESSING.decodePattern(what, level);
    }

    /** An ae2:processing_pattern stack holding the sparse inputs and outputs (nulls allowed, one output required). */
    public static ItemStack encodeProcessingPattern(GenericStack[] sparseInputs, GenericStack[] sparseOutputs) {
        if (firstNonNull(sparseOutputs) == null) {
            throw new IllegalArgumentException("a processing pattern needs an output");
        }
        ItemStack stack = new ItemStack(AEItems.processingPattern());
        CompoundTag tag = new CompoundTag();
        AEProcessingPattern.encode(tag, Objects.requireNonNull(sparseInputs), sparseOutputs);
        stack.m_41751_(tag);
        return stack;
    }

    private static GenericStack firstNonNull(GenericStack[] stacks) {
        for (GenericStack stack : stacks) {
            if (stack != null) {
                return stack;
            }
        }
        return null;
    }

    /** AE2's decoder for its own processing pattern item. */
    private static final class ProcessingDecoder implements IPatternDetailsDecoder {
        @Override
        public boolean isEncodedPattern(ItemStack stack) {
            // In this stub a processing pattern item counts as encoded only if it also decodes
            // (with no level), whereas AE2's own decoder checks just the item.
            return stack != null && !stack.m_41619_() && stack.m_41720_() == AEItems.processingPattern()
                    && decodePattern(AEItemKey.of(stack), null) != null;
        }

        @Override
        public IPatternDetails decodePattern(AEItemKey what, Level level) {
            if (what == null || what.getItem() != AEItems.processingPattern()) {
                return null;
            }
            try {
                return new AEProcessingPattern(what);
            } catch (IllegalArgumentException invalid) {
                return null;
            }
        }
    }
}
