/*
 * Applies a ProxySnapshotPacket on the client. If the player's open menu is a ProxyMenu whose
 * f_38840_ equals the packet's proxyId, the packet's fields are passed to applyClientSnapshot. A
 * null packet, a missing client or player, or a different menu does nothing. Every Throwable is
 * swallowed, so a failure never reaches the caller.
 */
package vallaria.core;

import net.minecraft.client.Minecraft;

public final class ClientPacketHandler {
    private ClientPacketHandler() {
    }

    public static void handle(ProxySnapshotPacket packet) {
        try {
            Minecraft minecraft = Minecraft.m_91087_();
            if (minecraft == null || minecraft.f_91074_ == null || packet == null) {
                return;
            }
            if (minecraft.f_91074_.f_36096_ instanceof ProxyMenu menu && menu.f_38840_ == packet.proxyId) {
                menu.applyClientSnapshot(
                        packet.generation,
                        packet.active,
                        packet.requirements,
                        packet.inputs,
                        packet.outputs,
                        packet.revision,
                        packet.complete
                );
            }
        } catch (Throwable ignored) {
        }
    }
}
