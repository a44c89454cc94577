// Stand-in for Forge 1.20.1 (net.minecraftforge.fml): the host's loading steps (stand-in entry point; each step runs once per JVM).
package net.minecraftforge.fml;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.client.event.ModelEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.fml.event.lifecycle.ParallelDispatchEvent;
import net.minecraftforge.fml.loading.FMLEnvironment;
import net.minecraftforge.registries.RegisterEvent;

/**
 * Runs the loading steps one after another on the calling thread: each lifecycle event goes to
 * every mod bus in turn, where Forge dispatches setup events to mods in parallel on worker
 * threads. Each fire method sets its flag before posting, so a repeated call does nothing.
 */
public final class ModLoader {
    private static final Map<Class<?>, Object> MODS = new LinkedHashMap<>();
    private static final Set<Class<?>> SUBSCRIBERS = new HashSet<>();
    private static final List<ResourceKey<? extends Registry<?>>> REGISTRY_ORDER = List.of(
            Registries.f_256747_, Registries.f_256913_, Registries.f_256922_, Registries.f_256798_, Registries.f_279569_);
    private static boolean registriesFired;
    private static boolean commonSetupFired;
    private static boolean clientSetupFired;

    private ModLoader() {
    }

    /** Constructs the @Mod class with its mod's context active (mod bus, config registration); returns the instance. */
    public static synchronized Object constructMod(Class<?> modClass) {
        Object existing = MODS.get(modClass);
        if (existing != null) {
            return existing;
        }
        Mod mod = modClass.getAnnotation(Mod.class);
        if (mod == null) {
            throw new IllegalArgumentException(modClass + " has no @Mod annotation");
        }
        ModLoadingContext.setActive(ModLoadingContext.of(mod.value()));
        try {
            Constructor<?> constructor = modClass.getDeclaredConstructor();
            constructor.setAccessible(true);
            Object instance = constructor.newInstance();
            MODS.put(modClass, instance);
            return instance;
        } catch (InvocationTargetException e) {
            throw new IllegalStateException("Failed to construct mod " + mod.value(), e.getCause());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Failed to construct mod " + mod.value(), e);
        }
    }

    /** Registers the static @SubscribeEvent methods of @Mod.EventBusSubscriber classes meant for the running side. */
    public static synchronized void injectSubscribers(Class<?>... classes) {
        for (Class<?> type : classes) {
            Mod.EventBusSubscriber subscriber = type.getAnnotation(Mod.EventBusSubscriber.class);
            if (subscriber == null || !Arrays.asList(subscriber.value()).contains(FMLEnvironment.dist)
                    || !SUBSCRIBERS.add(type)) {
                continue;
            }
            IEventBus bus;
            if (subscriber.bus() == Mod.EventBusSubscriber.Bus.MOD) {
                bus = subscriber.modid().isEmpty() ? ModLoadingContext.get().getModEventBus()
                        : ModLoadingContext.of(subscriber.modid()).getModEventBus();
            } else {
                bus = MinecraftForge.EVENT_BUS;
            }
            bus.register(type);
        }
    }

    /** Posts RegisterEvent for blocks, items, block entity types, menus and creative tabs, in that order. */
    public static synchronized void fireRegistries() {
        if (registriesFired) {
            return;
        }
        registriesFired = true;
        // Only these registries get a RegisterEvent in this stub, whereas Forge posts one for
        // every registry, vanilla and modded.
        for (ResourceKey<? extends Registry<?>> key : REGISTRY_ORDER) {
            postToMods(new RegisterEvent(key));
        }
    }

    public static synchronized void fireCommonSetup() {
        if (commonSetupFired) {
            return;
        }
        commonSetupFired = true;
        dispatch(new FMLCommonSetupEvent());
    }

    public static synchronized void fireClientSetup() {
        if (clientSetupFired) {
            return;
        }
        clientSetupFired = true;
        dispatch(new FMLClientSetupEvent());
    }

    /** Posts ModelEvent.ModifyBakingResult over a mutable copy of the baked models and returns that map. */
    public static synchronized Map<ResourceLocation, BakedModel> fireModelBaking(Map<ResourceLocation, BakedModel> models) {
        Map<ResourceLocation, BakedModel> result = new HashMap<>(models);
        postToMods(new ModelEvent.ModifyBakingResult(result));
        return result;
    }

    private static void dispatch(ParallelDispatchEvent event) {
        postToMods(event);
        event.runEnqueuedWork();
    }

    private static void postToMods(Event event) {
        for (ModLoadingContext context : ModLoadingContext.all()) {
            context.getModEventBus().post(event);
        }
    }
}
