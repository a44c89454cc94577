// Stand-in for Minecraft 1.20.1 (net.minecraft.util.FormattedCharSink): receives styled code points; false stops the walk.
package net.minecraft.util;

import net.minecraft.network.chat.Style;

@FunctionalInterface
public interface FormattedCharSink {
    boolean accept(int index, Style style, int codePoint);
}
