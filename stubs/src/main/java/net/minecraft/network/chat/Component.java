// Stand-in for Minecraft 1.20.1 (net.minecraft.network.chat.Component): styled chat text with siblings.
package net.minecraft.network.chat;

import java.util.List;
import java.util.function.BiConsumer;

import net.minecraft.locale.Language;
import net.minecraft.network.chat.contents.LiteralContents;
import net.minecraft.network.chat.contents.TranslatableContents;
import net.minecraft.util.FormattedCharSequence;

public interface Component extends FormattedText {
    ComponentContents m_214077_();

    List<Component> m_7360_();

    Style m_7383_();

    default FormattedCharSequence m_7532_() {
        return Language.m_128107_().m_5536_(this);
    }

    /** Own text followed by the text of every sibling, translated, without styles. */
    @Override
    default String getString() {
        StringBuilder out = new StringBuilder(m_214077_().resolve());
        for (Component sibling : m_7360_()) {
            out.append(sibling.getString());
        }
        return out.toString();
    }

    @Override
    default void visitStyled(BiConsumer<Style, String> sink, Style parent) {
        Style style = m_7383_().applyTo(parent);
        sink.accept(style, m_214077_().resolve());
        for (Component sibling : m_7360_()) {
            sibling.visitStyled(sink, style);
        }
    }

    static MutableComponent m_237113_(String text) {
        return MutableComponent.create(new LiteralContents(text));
    }

    static MutableComponent m_237115_(String key) {
        return MutableComponent.create(new TranslatableContents(key, new Object[0]));
    }

    static MutableComponent m_237110_(String key, Object... args) {
        return MutableComponent.create(new TranslatableContents(key, args));
    }
}
