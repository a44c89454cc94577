// Stand-in for Forge 1.20.1 (net.minecraftforge.network.simple): a channel of indexed messages, sent within one JVM.
package net.minecraftforge.network.simple;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.function.Supplier;

import io.netty.buffer.Unpooled;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;

public class SimpleChannel {
    private final ResourceLocation name;
    private final String version;
    private final Map<Integer, Message<?>> messages = new TreeMap<>();

    public SimpleChannel(ResourceLocation name, String version) {
        this.name = name;
        this.version = version;
    }

    public ResourceLocation getName() {
        return name;
    }

    public String getVersion() {
        return version;
    }

    /** Stand-in host getter: the registered message classes, by index. */
    public synchronized List<Class<?>> getMessageTypes() {
        List<Class<?>> types = new ArrayList<>();
        messages.values().forEach(message -> types.add(message.type));
        return types;
    }

    public synchronized <M> void registerMessage(int index, Class<M> messageType, BiConsumer<M, FriendlyByteBuf> encoder,
            Function<FriendlyByteBuf, M> decoder, BiConsumer<M, Supplier<NetworkEvent.Context>> handler) {
        if (messages.containsKey(index)) {
            throw new IllegalArgumentException("Message index " + index + " already used on " + name);
        }
        messages.put(index, new Message<>(index, messageType, encoder, decoder, handler));
    }

    /** Encodes the message, decodes a new one from the bytes and hands it to the handler on the receiving side. */
    public <M> void send(PacketDistributor.PacketTarget target, M message) {
        // Delivery happens inside this call on the caller's thread: the bytes never leave the JVM,
        // and the receiving handler has run before send returns. Forge instead writes a packet to
        // the target's connection, and the other side handles it later.
        FriendlyByteBuf buffer = new FriendlyByteBuf(Unpooled.buffer());
        findByType(message.getClass()).encode(message, buffer);
        int index = buffer.m_130242_();
        Message<?> receiver;
        synchronized (this) {
            receiver = messages.get(index);
        }
        if (receiver == null) {
            throw new IllegalStateException("Unknown message index " + index + " on " + name);
        }
        // Only server-to-client targets exist here, so there is no sending player.
        receiver.receive(buffer, new NetworkEvent.Context(target.getDirection(), null));
    }

    private synchronized Message<?> findByType(Class<?> type) {
        for (Message<?> message : messages.values()) {
            if (message.type == type) {
                return message;
            }
        }
        for (Message<?> message : messages.values()) {
            if (message.type.isAssignableFrom(type)) {
                return message;
            }
        }
        throw new IllegalArgumentException("Message " + type.getName() + " is not registered on " + name);
    }

    private record Message<M>(int index, Class<M> type, BiConsumer<M, FriendlyByteBuf> encoder,
            Function<FriendlyByteBuf, M> decoder, BiConsumer<M, Supplier<NetworkEvent.Context>> handler) {
        void encode(Object message, FriendlyByteBuf buffer) {
            buffer.m_130130_(index);
            encoder.accept(type.cast(message), buffer);
        }

        void receive(FriendlyByteBuf buffer, NetworkEvent.Context context) {
            M decoded = decoder.apply(buffer);
            handler.accept(decoded, () -> context);
        }
    }
}
