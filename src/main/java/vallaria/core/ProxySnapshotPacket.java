/*
 * Immutable snapshot of a proxy's state sent from the server to one client. It carries an id,
 * generation, active flag, requirement entries with required and held amounts, input and output
 * amounts, a revision and a completion flag. write and read must follow the same field order:
 * proxyId, generation, active, requirements, inputs, outputs, revision, complete. handle queues
 * the decoded packet for ClientPacketHandler and runs it only when the dist is the client.
 */
package vallaria.core;

import appeng.api.stacks.AEKey;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.loading.FMLEnvironment;
import net.minecraftforge.network.NetworkEvent;

public final class ProxySnapshotPacket {
    public final int proxyId;
    public final int generation;
    public final boolean active;
    public final List<ProxyMenu.RequirementEntry> requirements;
    public final List<ProxyMenu.AmountEntry> inputs;
    public final List<ProxyMenu.AmountEntry> outputs;
    public final int revision;
    public final boolean complete;

    public ProxySnapshotPacket(int proxyId, int generation, boolean active,
                               List<ProxyMenu.RequirementEntry> requirements,
                               List<ProxyMenu.AmountEntry> inputs,
                               List<ProxyMenu.AmountEntry> outputs,
                               int revision, boolean complete) {
        this.proxyId = proxyId;
        this.generation = generation;
        this.active = active;
        // Null lists become empty, and other lists are copied with List.copyOf, so later changes
        // to the caller's lists are not seen; copyOf also rejects null elements.
        this.requirements = requirements == null ? List.of() : List.copyOf(requirements);
        this.inputs = inputs == null ? List.of() : List.copyOf(inputs);
        this.outputs = outputs == null ? List.of() : List.copyOf(outputs);
        this.revision = revision;
        this.complete = complete;
    }

    public static void write(ProxySnapshotPacket packet, FriendlyByteBuf buffer) {
        buffer.m_130130_(packet.proxyId);
        buffer.m_130130_(packet.generation);
        buffer.writeBoolean(packet.active);
        // The count goes first so read knows how many entries follow; each entry is a key followed
        // by its required and held amounts.
        buffer.m_130130_(packet.requirements.size());
        for (ProxyMenu.RequirementEntry requirement : packet.requirements) {
            AEKey.writeKey(buffer, requirement.key());
            buffer.m_130103_(requirement.required());
            buffer.m_130103_(requirement.have());
        }
        writeEntries(buffer, packet.inputs);
        writeEntries(buffer, packet.outputs);
        buffer.m_130130_(packet.revision);
        buffer.writeBoolean(packet.complete);
    }

    private static void writeEntries(FriendlyByteBuf buffer, List<ProxyMenu.AmountEntry> entries) {
        buffer.m_130130_(entries.size());
        for (ProxyMenu.AmountEntry entry : entries) {
            AEKey.writeKey(buffer, entry.key());
            buffer.m_130103_(entry.amount());
        }
    }

    public static ProxySnapshotPacket read(FriendlyByteBuf buffer) {
        int proxyId = buffer.m_130242_();
        int generation = buffer.m_130242_();
        boolean active = buffer.readBoolean();
        int requirementCount = buffer.m_130242_();
        List<ProxyMenu.RequirementEntry> requirements = new ArrayList<>(requirementCount);
        for (int index = 0; index < requirementCount; index++) {
            AEKey key = AEKey.readKey(buffer);
            long required = buffer.m_130258_();
            long have = buffer.m_130258_();
            // Both amounts are read before the null-key check, so dropping an entry leaves the
            // buffer aligned for the next field.
            if (key != null) {
                requirements.add(new ProxyMenu.RequirementEntry(key, required, have));
            }
        }
        // Arguments are evaluated left to right, so inputs are read before outputs, then revision
        // and complete, matching the order in write.
        return new ProxySnapshotPacket(proxyId, generation, active, requirements,
            readEntries(buffer), readEntries(buffer),
            buffer.m_130242_(), buffer.readBoolean());
    }

    private static List<ProxyMenu.AmountEntry> readEntries(FriendlyByteBuf buffer) {
        int count = buffer.m_130242_();
        List<ProxyMenu.AmountEntry> entries = new ArrayList<>(count);
        for (int index = 0; index < count; index++) {
            AEKey key = AEKey.readKey(buffer);
            long amount = buffer.m_130258_();
            // Null keys and non-positive amounts are dropped after the amount is consumed, so an
            // entry written with amount 0 does not survive a round trip.
            if (key != null && amount > 0L) {
                entries.add(new ProxyMenu.AmountEntry(key, amount));
            }
        }
        return entries;
    }

    public static void handle(ProxySnapshotPacket packet, Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context context = contextSupplier.get();
        context.enqueueWork(() -> {
            // The handler body runs only on the client dist; on other dists the queued task does
            // nothing.
            if (FMLEnvironment.dist == Dist.CLIENT) {
                ClientPacketHandler.handle(packet);
            }
        });
        // Marked handled immediately, because the actual work runs later in the queued task.
        context.setPacketHandled(true);
    }

    public static ResourceLocation id() {
        return new ResourceLocation("vallaria", "recursive_proxy_snapshot");
    }
}
