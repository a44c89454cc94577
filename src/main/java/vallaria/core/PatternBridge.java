/*
 * Adapts pattern details to an optional parallel-pattern API that is reached only through
 * reflection, so the code runs whether or not that API is on the classpath. loadParallelClass
 * checks once for the interface named by PARALLEL_CLASS_NAME, and wrap, unwrap and isWrapped each
 * return their input or a neutral value when it is absent. wrap passes RecursivePatternDetails to
 * a static of method on the wrapper class, and unwrap calls that class's no-argument base method.
 * Any reflective failure falls back to the value given.
 */
package vallaria.core;

import appeng.api.crafting.IPatternDetails;

import java.lang.reflect.Method;

public final class PatternBridge {
    private static final String PARALLEL_CLASS_NAME = "com.gtolib.api.ae2.pattern.IParallelPatternDetails";
    private static final String WRAPPER_CLASS_NAME = "a.C";

    /**
     * Volatile and written after parallelClass, so a thread that reads it as true also sees the
     * class or null stored before it; this is double-checked locking.
     */
    private static volatile boolean classChecked;
    private static Class<?> parallelClass;
    private static volatile Method baseMethod;
    private static volatile boolean baseMethodChecked;

    private PatternBridge() {
    }

    // Lazily resolves the optional gtolib interface once; null when gtolib is absent.
    private static Class<?> loadParallelClass() {
        if (classChecked) {
            return parallelClass;
        }
        synchronized (PatternBridge.class) {
            if (!classChecked) {
                try {
                    parallelClass = Class.forName(PARALLEL_CLASS_NAME);
                } catch (Throwable ignored) {
                    parallelClass = null;
                }
                classChecked = true;
            }
            return parallelClass;
        }
    }

    public static boolean isAvailable() {
        return loadParallelClass() != null;
    }

    /**
     * Only RecursivePatternDetails instances are wrapped; anything else, or any reflection failure,
     * returns the input unchanged.
     */
    public static IPatternDetails wrap(IPatternDetails details) {
        if (!(details instanceof RecursivePatternDetails pattern)) {
            return details;
        }
        if (loadParallelClass() == null) {
            return details;
        }
        try {
            // The wrapper class and its of method are looked up again on every call, unlike base,
            // which is cached.
            Class<?> wrapper = Class.forName(WRAPPER_CLASS_NAME);
            Method of = wrapper.getMethod("of", RecursivePatternDetails.class);
            Object result = of.invoke(null, pattern);
            // A null or non-pattern result falls back to the unwrapped input.
            return result instanceof IPatternDetails wrapped ? wrapped : details;
        } catch (Throwable ignored) {
            return details;
        }
    }

    public static IPatternDetails unwrap(Object object) {
        if (!(object instanceof IPatternDetails details)) {
            // Null input and non-pattern objects both give null.
            return null;
        }
        if (loadParallelClass() == null) {
            return details;
        }
        Method method = loadBaseMethod();
        if (method == null) {
            return details;
        }
        try {
            Object result = method.invoke(details);
            // An object that is not a wrapper makes invoke throw, which is caught, so plain
            // details come back unchanged.
            return result instanceof IPatternDetails unwrapped ? unwrapped : details;
        } catch (Throwable ignored) {
            return details;
        }
    }

    public static boolean isWrapped(Object object) {
        if (object == null || loadParallelClass() == null) {
            return false;
        }
        try {
            return Class.forName(WRAPPER_CLASS_NAME).isInstance(object);
        } catch (Throwable ignored) {
            return false;
        }
    }

    private static Method loadBaseMethod() {
        if (baseMethodChecked) {
            return baseMethod;
        }
        synchronized (PatternBridge.class) {
            // As with the interface, a failed lookup is stored as null and the flag is still set,
            // so it is not retried.
            if (!baseMethodChecked) {
                try {
                    Class<?> wrapper = Class.forName(WRAPPER_CLASS_NAME);
                    baseMethod = wrapper.getMethod("base");
                } catch (Throwable ignored) {
                    baseMethod = null;
                }
                baseMethodChecked = true;
            }
            return baseMethod;
        }
    }
}
