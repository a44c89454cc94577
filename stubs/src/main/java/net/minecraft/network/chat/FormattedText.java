// Stand-in for Minecraft 1.20.1 (net.minecraft.network.chat.FormattedText): text that can be read plain or piece by piece with styles.
package net.minecraft.network.chat;

import java.util.function.BiConsumer;

public interface FormattedText {
    String getString();

    /** Feeds each styled piece of the text, in order, to the sink. */
    default void visitStyled(BiConsumer<Style, String> sink, Style parent) {
        sink.accept(parent, getString());
    }
}
