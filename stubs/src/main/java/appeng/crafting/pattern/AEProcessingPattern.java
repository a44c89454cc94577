// Stand-in for Applied Energistics 2 (appeng.crafting.pattern): a processing pattern read back from its encoded item's tag.
package appeng.crafting.pattern;

import appeng.api.crafting.IPatternDetails;
import appeng.api.stacks.AEItemKey;
import appeng.api.stacks.AEKey;
import appeng.api.stacks.GenericStack;

import java.util.Arrays;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.world.level.Level;

public class AEProcessingPattern implements IPatternDetails {
    public static final String NBT_INPUTS = "in";
    public static final String NBT_OUTPUTS = "out";

    private final AEItemKey definition;
    private final IInput[] inputs;
    private final GenericStack[] outputs;

    public AEProcessingPattern(AEItemKey definition) {
        this.definition = definition;
        CompoundTag tag = definition.getTag();
        if (tag == null || !tag.m_128425_(NBT_INPUTS, 9) || !tag.m_128425_(NBT_OUTPUTS, 9)) {
            throw new IllegalArgumentException("not an encoded processing pattern: " + definition);
        }
        GenericStack[] sparseInputs = readSparse(tag.m_128437_(NBT_INPUTS, 10));
        GenericStack[] sparseOutputs = readSparse(tag.m_128437_(NBT_OUTPUTS, 10));
        // Each non-empty slot becomes its own input, so two slots with the same key stay separate.
        // Applied Energistics 2 condenses equal input stacks into one input and sums their
        // amounts.
        this.inputs = Arrays.stream(sparseInputs).filter(s -> s != null).map(Input::new).toArray(IInput[]::new);
        this.outputs = Arrays.stream(sparseOutputs).filter(s -> s != null).toArray(GenericStack[]::new);
        if (outputs.length == 0) {
            throw new IllegalArgumentException("processing pattern without outputs: " + definition);
        }
    }

    /** Writes the sparse stacks (null slots as empty compounds) the way the constructor reads them. */
    public static void encode(CompoundTag tag, GenericStack[] sparseInputs, GenericStack[] sparseOutputs) {
        tag.m_128365_(NBT_INPUTS, writeSparse(sparseInputs));
        tag.m_128365_(NBT_OUTPUTS, writeSparse(sparseOutputs));
    }

    private static ListTag writeSparse(GenericStack[] stacks) {
        ListTag list = new ListTag();
        for (GenericStack stack : stacks) {
            list.add(GenericStack.writeTag(stack));
        }
        return list;
    }

    private static GenericStack[] readSparse(ListTag list) {
        GenericStack[] stacks = new GenericStack[list.size()];
        for (int i = 0; i < stacks.length; i++) {
            stacks[i] = GenericStack.readTag(list.m_128728_(i));
        }
        return stacks;
    }

    @Override
    public AEItemKey getDefinition() {
        return definition;
    }

    @Override
    public IInput[] getInputs() {
        return inputs;
    }

    @Override
    public GenericStack[] getOutputs() {
        return outputs;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof AEProcessingPattern other && definition.equals(other.definition);
    }

    @Override
    public int hashCode() {
        return definition.hashCode();
    }

    @Override
    public String toString() {
        return "AEProcessingPattern" + Arrays.toString(inputs) + "->" + Arrays.toString(outputs);
    }

    /** One encoded input stack, needed once per craft; nothing is left over. */
    private record Input(GenericStack stack) implements IInput {
        @Override
        public GenericStack[] getPossibleInputs() {
            return new GenericStack[] {stack};
        }

        @Override
        public long getMultiplier() {
            return 1L;
        }

        @Override
        public boolean isValid(AEKey input, Level level) {
            return stack.what().equals(input);
        }

        @Override
        public AEKey getRemainingKey(AEKey template) {
            return null;
        }
    }
}
