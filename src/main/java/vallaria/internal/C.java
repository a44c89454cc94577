/*
 * Wraps a SkyMirrorPattern as a parallel-capable pattern whose input multipliers and output
 * amounts are the wrapped pattern's values times a parallel count. Copies are always built from
 * the wrapped original. parallel(...) resets the scaled arrays that getInputs and getOutputs build
 * lazily and cache for the current count. Equality and hashing delegate to the wrapped pattern, so
 * wrappers with different counts compare equal.
 */
package vallaria.internal;

import appeng.api.crafting.IPatternDetails.IInput;
import appeng.api.stacks.AEKey;
import appeng.api.stacks.GenericStack;
import appeng.api.stacks.KeyCounter;

import com.gregtechceu.gtceu.api.recipe.GTRecipeDefinition;
import com.gtolib.api.ae2.pattern.IParallelPatternDetails;

import net.minecraft.world.level.Level;

public class C extends SkyMirrorPattern implements IParallelPatternDetails {

    private final SkyMirrorPattern original;
    /**
     * Kept at 1 or above by parallel(); at 1 the superclass's unscaled arrays are returned
     * directly.
     */
    private long parallel = 1L;

    private KeyCounter[] inputHolders;
    /**
     * Long.MIN_VALUE marks that no scaled array has been built yet; parallel is never below 1, so
     * it cannot match by accident.
     */
    private long cachedParallel = Long.MIN_VALUE;
    private IInput[] cachedInputs;
    private GenericStack[] cachedOutputs;

    private C(SkyMirrorPattern original) {
        super(original.getDefinition(), original.data(), original.label());
        this.original = original;
    }

    public static C of(SkyMirrorPattern pattern) {
        if (pattern == null) {
            return null;
        }
        // Any failure while building the wrapper gives null instead of an exception, so callers of
        // of, getCopy and copy must handle null.
        try {
            return new C(pattern);
        } catch (Throwable ignored) {
            return null;
        }
    }

    public SkyMirrorPattern base() {
        return original;
    }

    public IParallelPatternDetails getCopy() {
        return of(original);
    }

    /**
     * Builds a fresh wrapper around the same original, so the copy shares neither caches nor input
     * holders with this instance.
     */
    public IParallelPatternDetails copy(long amount, Level level) {
        C copy = of(original);
        if (copy != null) {
            copy.parallel(amount);
        }
        return copy;
    }

    public void parallel(long amount) {
        // Zero or negative amounts clamp to 1, e.g. parallel(0) leaves the pattern unscaled.
        this.parallel = Math.max(1L, amount);
        // Clearing the caches makes the next getInputs or getOutputs call rescale with the new
        // count.
        this.cachedParallel = Long.MIN_VALUE;
        this.cachedInputs = null;
        this.cachedOutputs = null;
    }

    public long getParallel() {
        return parallel;
    }

    public KeyCounter[] gtolib$getInputHolder() {
        // Creates one empty KeyCounter per base input slot on the first call and keeps them for
        // the life of this instance; parallel() does not reset them.
        if (inputHolders == null) {
            IInput[] baseInputs = super.getInputs();
            inputHolders = new KeyCounter[baseInputs.length];
            for (int i = 0; i < baseInputs.length; i++) {
                inputHolders[i] = new KeyCounter();
            }
        }
        return inputHolders;
    }

    public GTRecipeDefinition getRecipe() {
        return null;
    }

    @Override
    public IInput[] getInputs() {
        if (parallel <= 1L) {
            return super.getInputs();
        }
        // One shared cachedParallel is enough for both arrays, because parallel() clears both
        // whenever the count changes.
        if (cachedInputs != null && cachedParallel == parallel) {
            return cachedInputs;
        }
        IInput[] baseInputs = super.getInputs();
        IInput[] scaled = new IInput[baseInputs.length];
        for (int i = 0; i < baseInputs.length; i++) {
            // Inputs are wrapped, not copied: the possible inputs stay the same and only the
            // multiplier scales, e.g. base multiplier 2 at parallel 8 gives 16.
            scaled[i] = baseInputs[i] == null ? null : new ScaledInput(baseInputs[i], parallel);
        }
        cachedParallel = parallel;
        cachedInputs = scaled;
        return scaled;
    }

    @Override
    public GenericStack[] getOutputs() {
        if (parallel <= 1L) {
            return super.getOutputs();
        }
        if (cachedOutputs != null && cachedParallel == parallel) {
            return cachedOutputs;
        }
        GenericStack[] base = super.getOutputs();
        GenericStack[] scaled = new GenericStack[base.length];
        for (int i = 0; i < base.length; i++) {
            GenericStack stack = base[i];
            // Null stacks and key-less stacks stay null, so slot positions still line up with the
            // base outputs.
            scaled[i] = (stack == null || stack.what() == null) ? null
                    : new GenericStack(stack.what(), multiplyCapped(stack.amount(), parallel));
        }
        cachedParallel = parallel;
        cachedOutputs = scaled;
        return scaled;
    }

    public GenericStack getPrimaryOutput() {
        // Returns the first non-null scaled output, or null if every slot is empty.
        for (GenericStack stack : getOutputs()) {
            if (stack != null) {
                return stack;
            }
        }
        return null;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof C other) {
            return original.equals(other.original);
        }
        // When compared with a non-wrapper, the original's equals decides, so a wrapper equals its
        // own original.
        return original.equals(obj);
    }

    @Override
    public int hashCode() {
        return original.hashCode();
    }

    @Override
    public String toString() {
        return original + "(x" + parallel + ")";
    }

    // Multiplies and saturates at Long.MAX_VALUE / Long.MIN_VALUE on overflow.
    static long multiplyCapped(long amount, long factor) {
        if (amount == 0L || factor == 0L) {
            return 0L;
        }
        try {
            return Math.multiplyExact(amount, factor);
        } catch (ArithmeticException overflow) {
            // The sign of the true product chooses the cap, e.g. 2^62 × 4 gives Long.MAX_VALUE and
            // -2^62 × 4 gives Long.MIN_VALUE.
            return (amount > 0L) == (factor > 0L) ? Long.MAX_VALUE : Long.MIN_VALUE;
        }
    }

    /**
     * Passes every query through to the wrapped input except getMultiplier, which is rescaled on
     * each call.
     */
    static final class ScaledInput implements IInput {
        private final IInput inner;
        private final long multiplier;

        ScaledInput(IInput inner, long multiplier) {
            this.inner = inner;
            this.multiplier = multiplier;
        }

        @Override
        public GenericStack[] getPossibleInputs() {
            return inner.getPossibleInputs();
        }

        @Override
        public long getMultiplier() {
            return multiplyCapped(inner.getMultiplier(), multiplier);
        }

        @Override
        public boolean isValid(AEKey input, Level level) {
            return inner.isValid(input, level);
        }

        @Override
        public AEKey getRemainingKey(AEKey template) {
            return inner.getRemainingKey(template);
        }
    }
}
