package vallaria.core;

import appeng.api.stacks.GenericStack;

import java.util.List;

import net.minecraft.world.item.ItemStack;

/**
 * The recursion data a pattern carries: whether it is the net pattern, its inputs and outputs, the
 * item it came from and an optional recipe id.
 */
public record RecursionData(boolean net, List<GenericStack> inputs, List<GenericStack> outputs,
                            ItemStack source, String recipeId) {
    public RecursionData {
        source = source == null ? ItemStack.f_41583_ : source;
    }

    /** True when both lists hold stacks and every stack has a key and an amount above zero. */
    public boolean isValid() {
        return valid(inputs) && valid(outputs);
    }

    private static boolean valid(List<GenericStack> stacks) {
        if (stacks == null || stacks.isEmpty()) {
            return false;
        }
        for (GenericStack stack : stacks) {
            if (stack == null || stack.what() == null || stack.amount() <= 0) {
                return false;
            }
        }
        return true;
    }
}
