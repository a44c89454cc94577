// Stand-in for Minecraft 1.20.1 (net.minecraft): the stacks one recipe slot accepts.
package net.minecraft.world.item.crafting;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;

import org.jetbrains.annotations.Nullable;

/**
 * Only explicit item lists are held here, while Minecraft's ingredients can also match an item
 * tag.
 */
public class Ingredient implements Predicate<ItemStack> {
    public static final Ingredient f_43901_ = new Ingredient(new ItemStack[0]);

    private final ItemStack[] items;

    private Ingredient(ItemStack[] items) {
        this.items = items;
    }

    public static Ingredient m_43927_(ItemStack... stacks) {
        List<ItemStack> list = new ArrayList<>();
        for (ItemStack stack : stacks) {
            if (stack != null && !stack.m_41619_()) {
                list.add(stack.m_41777_());
            }
        }
        return list.isEmpty() ? f_43901_ : new Ingredient(list.toArray(new ItemStack[0]));
    }

    public static Ingredient m_43929_(ItemLike... items) {
        ItemStack[] stacks = new ItemStack[items.length];
        for (int i = 0; i < items.length; i++) {
            stacks[i] = new ItemStack(items[i]);
        }
        return m_43927_(stacks);
    }

    /** Copies of the accepted stacks. */
    public ItemStack[] m_43908_() {
        // Minecraft hands back its cached array itself, but this stub builds fresh copies on each
        // call.
        ItemStack[] copies = new ItemStack[items.length];
        for (int i = 0; i < items.length; i++) {
            copies[i] = items[i].m_41777_();
        }
        return copies;
    }

    public boolean m_43947_() {
        return items.length == 0;
    }

    /** True when the stack's item is one of the accepted items (an empty ingredient accepts an empty stack). */
    @Override
    public boolean test(@Nullable ItemStack stack) {
        if (stack == null) {
            return false;
        }
        if (items.length == 0) {
            return stack.m_41619_();
        }
        for (ItemStack item : items) {
            if (item.m_41720_() == stack.m_41720_()) {
                return true;
            }
        }
        return false;
    }
}
