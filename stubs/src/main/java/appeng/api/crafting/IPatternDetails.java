// Stand-in for Applied Energistics 2 (appeng.api.crafting): a decoded pattern (definition item, inputs, outputs).
package appeng.api.crafting;

import appeng.api.stacks.AEItemKey;
import appeng.api.stacks.AEKey;
import appeng.api.stacks.GenericStack;

import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

public interface IPatternDetails {
    /** The encoded pattern item this was decoded from. */
    AEItemKey getDefinition();

    IInput[] getInputs();

    GenericStack[] getOutputs();

    default GenericStack getPrimaryOutput() {
        return getOutputs()[0];
    }

    interface IInput {
        /** The stacks that can fill this input, each for one multiplier step. */
        GenericStack[] getPossibleInputs();

        /** How many times one of the possible stacks is needed. */
        long getMultiplier();

        boolean isValid(AEKey input, Level level);

        /** What is left of the input after crafting (e.g. an empty bucket), or null. */
        @Nullable
        AEKey getRemainingKey(AEKey template);
    }
}
