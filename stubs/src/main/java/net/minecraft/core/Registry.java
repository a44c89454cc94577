// Stand-in for Minecraft 1.20.1 (net.minecraft.core.Registry): id <-> value lookup of one registry.
package net.minecraft.core;

import java.util.Set;

import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public interface Registry<T> extends Iterable<T> {
    ResourceKey<? extends Registry<T>> key();

    /** Value under the id; null when absent (defaulted registries give their default). */
    T m_7745_(ResourceLocation id);

    /** Id of the value; null when absent (defaulted registries give their default id). */
    ResourceLocation m_7981_(T value);

    boolean containsKey(ResourceLocation id);

    Set<ResourceLocation> keySet();

    static <V, T extends V> T m_122965_(Registry<V> registry, ResourceLocation id, T value) {
        ((MappedRegistry<V>) registry).register(id, value);
        return value;
    }
}
