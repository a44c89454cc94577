// Stand-in for Minecraft 1.20.1 (net.minecraft): a recipe with ingredients, a result and an id.
package net.minecraft.world.item.crafting;

import net.minecraft.core.NonNullList;
import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;

public interface Recipe<C extends Container> {
    default NonNullList<Ingredient> m_7527_() {
        return NonNullList.m_122779_();
    }

    ItemStack m_8043_(RegistryAccess registryAccess);

    ResourceLocation m_6423_();

    RecipeType<?> m_6671_();
}
