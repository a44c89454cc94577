// Stand-in for Minecraft 1.20.1 (net.minecraft.client.gui): text metrics with a fixed 6-pixel advance per character.
package net.minecraft.client.gui;

public class Font {
    public static final int ADVANCE = 6;

    public final int f_92710_ = 9;

    public int m_92895_(String text) {
        return text.codePointCount(0, text.length()) * ADVANCE;
    }
}
