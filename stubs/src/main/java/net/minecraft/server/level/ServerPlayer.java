// Stand-in for Minecraft 1.20.1 (net.minecraft): a player on the server; keeps the messages it was sent.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;

public class ServerPlayer extends Player {
    /** Stand-in: every message shown to this player, oldest first, for the host to read. */
    public final List<Component> receivedMessages = new ArrayList<>();
    private int containerCounter;

    /** Makes the player and adds it to the level's players. */
    public ServerPlayer(ServerLevel level, String name) {
        super(level, name);
        level.addPlayer(this);
    }

    /** Stand-in: the id for the next menu this player opens, cycling 1..100. */
    public int nextContainerCounter() {
        containerCounter = containerCounter % 100 + 1;
        return containerCounter;
    }

    @Override
    public void m_5661_(Component message, boolean actionBar) {
        receivedMessages.add(message);
    }

    /** Closes an invalid menu, then the open menu sends its changes. */
    @Override
    public void m_8119_() {
        super.m_8119_();
        f_36096_.m_38946_();
    }
}
