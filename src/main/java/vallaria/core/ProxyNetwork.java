/*
 * Owns the mod's single SimpleChannel, registers the snapshot packet on it, and sends snapshots to
 * one player. register must run before snapshots are sent, and repeat calls return early through
 * the synchronized registered flag.
 */
package vallaria.core;

import com.vallaria.VallaRia;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.network.simple.SimpleChannel;

public final class ProxyNetwork {
    public static final String PROTOCOL_VERSION = "1";
    /**
     * Both ends must report exactly "1" for the channel to be accepted.
     */
    public static final SimpleChannel CHANNEL = NetworkRegistry.newSimpleChannel(new ResourceLocation("vallaria", "main"),
        () -> PROTOCOL_VERSION, PROTOCOL_VERSION::equals, PROTOCOL_VERSION::equals);
    private static boolean registered;

    private ProxyNetwork() {
    }

    public static synchronized void register() {
        if (registered) {
            return;
        }
        registered = true;
        // Message id 0 uses ProxySnapshotPacket's write, read and handle as its encoder, decoder
        // and handler.
        CHANNEL.registerMessage(0, ProxySnapshotPacket.class, ProxySnapshotPacket::write,
            ProxySnapshotPacket::read, ProxySnapshotPacket::handle);
    }

    public static void sendSnapshot(ServerPlayer player, ProxySnapshotPacket packet) {
        // A null player or packet is silently ignored.
        if (player == null || packet == null) {
            return;
        }
        // Send failures are logged at debug level and swallowed, so callers never get an
        // exception.
        try {
            CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), packet);
        } catch (Throwable throwable) {
            VallaRia.LOGGER.debug("[VallaRia][net] sendSnapshot failed", throwable);
        }
    }
}
