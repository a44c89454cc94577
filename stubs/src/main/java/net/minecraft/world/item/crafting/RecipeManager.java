// Stand-in for Minecraft 1.20.1 (net.minecraft): the server's recipes, by id.
package net.minecraft.world.item.crafting;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;

public class RecipeManager {
    // Replaced as a whole, so readers on other threads always see a complete set.
    private volatile Map<ResourceLocation, Recipe<?>> byId = Map.of();

    public Collection<Recipe<?>> m_44051_() {
        return List.copyOf(byId.values());
    }

    /** Replaces every recipe with the given ones (a later recipe with the same id wins). */
    public void m_44024_(Iterable<Recipe<?>> recipes) {
        Map<ResourceLocation, Recipe<?>> map = new LinkedHashMap<>();
        for (Recipe<?> recipe : recipes) {
            map.put(recipe.m_6423_(), recipe);
        }
        byId = map;
    }
}
