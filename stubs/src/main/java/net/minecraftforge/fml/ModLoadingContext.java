// Stand-in for Forge 1.20.1 (net.minecraftforge.fml): the loading context of one mod (its mod bus and configs).
package net.minecraftforge.fml;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraftforge.common.ForgeConfigSpec;
import net.minecraftforge.eventbus.EventBus;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.config.ModConfig;

public class ModLoadingContext {
    private static final Map<String, ModLoadingContext> CONTEXTS = new LinkedHashMap<>();
    private static ModLoadingContext active;

    private final String modId;
    private final IEventBus modEventBus = new EventBus();
    private final List<ModConfig> configs = new ArrayList<>();

    private ModLoadingContext(String modId) {
        this.modId = modId;
    }

    /** The context of the mod being (or last) constructed; "minecraft" before any mod. */
    public static synchronized ModLoadingContext get() {
        if (active == null) {
            active = of("minecraft");
        }
        return active;
    }

    static synchronized ModLoadingContext of(String modId) {
        return CONTEXTS.computeIfAbsent(modId, ModLoadingContext::new);
    }

    static synchronized void setActive(ModLoadingContext context) {
        active = context;
    }

    static synchronized Collection<ModLoadingContext> all() {
        return List.copyOf(CONTEXTS.values());
    }

    public String getActiveNamespace() {
        return modId;
    }

    public IEventBus getModEventBus() {
        return modEventBus;
    }

    /** Registers the spec under config/<fileName> and loads its values now. */
    public void registerConfig(ModConfig.Type type, ForgeConfigSpec spec, String fileName) {
        ModConfig config = new ModConfig(type, spec, modId, fileName);
        configs.add(config);
        config.load();
    }

    public void registerConfig(ModConfig.Type type, ForgeConfigSpec spec) {
        registerConfig(type, spec, modId + "-" + type.extension() + ".toml");
    }

    /** Stand-in host getter: the configs this mod registered, in order. */
    public List<ModConfig> configs() {
        return List.copyOf(configs);
    }
}
