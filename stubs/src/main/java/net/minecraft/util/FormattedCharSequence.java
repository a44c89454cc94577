// Stand-in for Minecraft 1.20.1 (net.minecraft.util.FormattedCharSequence): styled code points in display order.
package net.minecraft.util;

@FunctionalInterface
public interface FormattedCharSequence {
    /** Feeds every code point to the sink; false when the sink stopped early. */
    boolean accept(FormattedCharSink sink);
}
