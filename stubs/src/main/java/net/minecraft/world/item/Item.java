// Stand-in for Minecraft 1.20.1 (net.minecraft.world.item.Item): an item kind; its id comes from the item registry.
package net.minecraft.world.item;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.ItemLike;

public class Item implements ItemLike {
    /**
     * Only the stack size is read from the properties, while Minecraft's items also take
     * durability, rarity and other settings from them.
     */
    private final int maxStackSize;

    public Item(Properties properties) {
        this.maxStackSize = properties.maxStackSize;
    }

    public int m_41459_() {
        return maxStackSize;
    }

    /** "item.<namespace>.<path>" of the registered id, '/' in the path read as '.'. */
    public String m_5524_() {
        return makeDescriptionId("item", BuiltInRegistries.f_257033_.m_7981_(this));
    }

    public static String makeDescriptionId(String type, ResourceLocation id) {
        return type + "." + id.m_135827_() + "." + id.m_135815_().replace('/', '.');
    }

    @Override
    public Item m_5456_() {
        return this;
    }

    @Override
    public String toString() {
        return BuiltInRegistries.f_257033_.m_7981_(this).m_135815_();
    }

    public static class Properties {
        private int maxStackSize = 64;

        public Properties m_41487_(int maxStackSize) {
            this.maxStackSize = maxStackSize;
            return this;
        }
    }
}
