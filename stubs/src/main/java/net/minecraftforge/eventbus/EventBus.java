// Stand-in for Forge 1.20.1 (net.minecraftforge.eventbus): the event bus implementation.
package net.minecraftforge.eventbus;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.eventbus.api.SubscribeEvent;

/**
 * Keeps one flat list of listeners, filled by register and addListener, which post walks in order;
 * this stub has no listener priorities.
 */
public class EventBus implements IEventBus {
    private final List<Listener> listeners = new CopyOnWriteArrayList<>();

    @Override
    public void register(Object target) {
        boolean statics = target instanceof Class<?>;
        Class<?> type = statics ? (Class<?>) target : target.getClass();
        for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Method method : c.getDeclaredMethods()) {
                if (!method.isAnnotationPresent(SubscribeEvent.class)
                        || Modifier.isStatic(method.getModifiers()) != statics) {
                    continue;
                }
                Class<?>[] params = method.getParameterTypes();
                if (params.length != 1 || !Event.class.isAssignableFrom(params[0])) {
                    throw new IllegalArgumentException("@SubscribeEvent method " + method
                            + " must take exactly one Event argument");
                }
                method.setAccessible(true);
                Object receiver = statics ? null : target;
                listeners.add(new Listener(params[0], event -> invoke(method, receiver, event)));
            }
            if (statics) {
                break;
            }
        }
    }

    private static void invoke(Method method, Object receiver, Event event) {
        try {
            method.invoke(receiver, event);
        } catch (InvocationTargetException e) {
            Throwable cause = e.getCause();
            if (cause instanceof RuntimeException runtime) {
                throw runtime;
            }
            if (cause instanceof Error error) {
                throw error;
            }
            throw new RuntimeException(cause);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The event type of a lambda or method reference cannot be read back, so the listener is tried with
     * every event; an event the lambda's own cast rejects is remembered as not wanted by that listener.
     */
    @Override
    @SuppressWarnings("unchecked")
    public <T extends Event> void addListener(Consumer<T> consumer) {
        listeners.add(new Listener(null, (Consumer<Event>) consumer));
    }

    @Override
    public boolean post(Event event) {
        // Every listener runs in registration order, even after one of them cancels the event.
        // Forge instead orders listeners by EventPriority and skips a canceled event for listeners
        // not marked receiveCanceled.
        for (Listener listener : listeners) {
            listener.accept(event);
        }
        return event.isCanceled();
    }

    private static final class Listener {
        private final Class<?> type;
        private final Consumer<Event> consumer;
        private final Set<Class<?>> rejected = ConcurrentHashMap.newKeySet();

        Listener(Class<?> type, Consumer<Event> consumer) {
            this.type = type;
            this.consumer = consumer;
        }

        void accept(Event event) {
            if (type != null) {
                if (type.isInstance(event)) {
                    consumer.accept(event);
                }
                return;
            }
            if (rejected.contains(event.getClass())) {
                return;
            }
            try {
                consumer.accept(event);
            } catch (ClassCastException e) {
                if (!thrownByLambdaCast(e)) {
                    throw e;
                }
                rejected.add(event.getClass());
            }
        }

        // The lambda's cast runs in a hidden frame: the first visible frame is then this class (or the lambda).
        private static boolean thrownByLambdaCast(ClassCastException e) {
            StackTraceElement[] trace = e.getStackTrace();
            if (trace.length == 0) {
                return false;
            }
            String top = trace[0].getClassName();
            return top.equals(Listener.class.getName()) || top.contains("$$Lambda");
        }
    }
}
