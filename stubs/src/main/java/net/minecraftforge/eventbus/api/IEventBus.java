// Stand-in for Forge 1.20.1 (net.minecraftforge.eventbus.api): an event bus.
package net.minecraftforge.eventbus.api;

import java.util.function.Consumer;

public interface IEventBus {
    /** An instance registers its non-static @SubscribeEvent methods, a Class its static ones. */
    void register(Object target);

    <T extends Event> void addListener(Consumer<T> consumer);

    /** Calls every listener of the event's type in registration order; returns whether the event was cancelled. */
    boolean post(Event event);
}
