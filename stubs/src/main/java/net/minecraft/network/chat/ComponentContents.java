// Stand-in for Minecraft 1.20.1 (net.minecraft.network.chat.ComponentContents): the own text of a component (literal or translated).
package net.minecraft.network.chat;

public interface ComponentContents {
    /** The text these contents stand for, translated through the current Language where needed. */
    String resolve();
}
