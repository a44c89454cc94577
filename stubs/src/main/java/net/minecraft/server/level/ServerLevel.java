// Stand-in for Minecraft 1.20.1 (net.minecraft): the server side level, ticked by the host.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import net.minecraft.core.RegistryAccess;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.level.Level;

public class ServerLevel extends Level {
    private final MinecraftServer server;
    private final List<ServerPlayer> players = new ArrayList<>();

    public ServerLevel(MinecraftServer server) {
        super(false);
        this.server = server;
    }

    @Override
    public MinecraftServer m_7654_() {
        return server;
    }

    public List<ServerPlayer> m_6907_() {
        return players;
    }

    void addPlayer(ServerPlayer player) {
        players.add(player);
    }

    @Override
    public RecipeManager m_7465_() {
        return server.m_129894_();
    }

    @Override
    public RegistryAccess m_9598_() {
        return server.m_206579_();
    }

    /** One game tick: time advances, block entities tick, then the players (their open menus broadcast). */
    public void m_8793_(BooleanSupplier hasTimeLeft) {
        gameTime++;
        tickBlockEntities();
        for (ServerPlayer player : new ArrayList<>(players)) {
            player.m_8119_();
        }
    }
}
