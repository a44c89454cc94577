// Stand-in for Minecraft 1.20.1 (net.minecraft.core.registries.BuiltInRegistries): the game's built-in registries.
package net.minecraft.core.registries;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.DefaultedRegistry;
import net.minecraft.core.MappedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;

public final class BuiltInRegistries {
    private static final Map<ResourceLocation, Registry<?>> BY_KEY = new LinkedHashMap<>();

    public static final DefaultedRegistry<Item> f_257033_ = add(new DefaultedRegistry<>("air", Registries.f_256913_));
    public static final DefaultedRegistry<Block> f_256975_ = add(new DefaultedRegistry<>("air", Registries.f_256747_));
    public static final Registry<BlockEntityType<?>> f_257049_ = add(new MappedRegistry<>(Registries.f_256922_));
    public static final Registry<MenuType<?>> f_256818_ = add(new MappedRegistry<>(Registries.f_256798_));
    public static final Registry<CreativeModeTab> f_279662_ = add(new MappedRegistry<>(Registries.f_279569_));

    static {
        // The air entries live in Blocks and Items; load them so the defaults exist.
        bootstrap("net.minecraft.world.level.block.Blocks");
        bootstrap("net.minecraft.world.item.Items");
    }

    private BuiltInRegistries() {
    }

    private static <R extends Registry<?>> R add(R registry) {
        BY_KEY.put(registry.key().m_135782_(), registry);
        return registry;
    }

    private static void bootstrap(String className) {
        try {
            // A missing class is silently ignored, so without Blocks or Items the air defaults
            // never get registered and the defaulted registries can then return null.
            Class.forName(className, true, BuiltInRegistries.class.getClassLoader());
        } catch (ClassNotFoundException ignored) {
        }
    }

    /** The built-in registry named by the key, or null. */
    public static Registry<?> byKey(ResourceKey<? extends Registry<?>> key) {
        // The real BuiltInRegistries has no such lookup by key.
        return BY_KEY.get(key.m_135782_());
    }
}
