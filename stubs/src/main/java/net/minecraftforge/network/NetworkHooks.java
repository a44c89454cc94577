// Stand-in for Forge 1.20.1 (net.minecraftforge.network): opens a menu on the server and, in the same JVM, its client menu and screen.
package net.minecraftforge.network;

import java.util.function.Consumer;

import io.netty.buffer.Unpooled;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;

public final class NetworkHooks {
    private NetworkHooks() {
    }

    public static void openScreen(ServerPlayer player, MenuProvider provider, BlockPos pos) {
        openScreen(player, provider, buf -> buf.m_130064_(pos));
    }

    /**
     * Server side: makes the menu with the player's next container id and opens it. Client side (when a client
     * player exists): the menu type's factory makes the client menu from the extra data, then the screen opens.
     */
    public static void openScreen(ServerPlayer player, MenuProvider provider, Consumer<FriendlyByteBuf> extraDataWriter) {
        int id = player.nextContainerCounter();
        AbstractContainerMenu menu = provider.m_7208_(id, player.m_150109_(), player);
        if (menu == null) {
            return;
        }
        FriendlyByteBuf extraData = new FriendlyByteBuf(Unpooled.buffer());
        extraDataWriter.accept(extraData);
        player.f_36096_ = menu;

        Minecraft minecraft = Minecraft.m_91087_();
        LocalPlayer clientPlayer = minecraft.f_91074_;
        if (clientPlayer == null) {
            return;
        }
        MenuType<?> type = menu.m_6772_();
        clientPlayer.f_36096_ = createClientMenu(type, id, clientPlayer, extraData);
        MenuScreens.m_96201_(type, minecraft, id, provider.m_5446_());
    }

    private static AbstractContainerMenu createClientMenu(MenuType<?> type, int id, LocalPlayer player, FriendlyByteBuf data) {
        if (type.supplier() instanceof IContainerFactory<?> factory) {
            return factory.create(id, player.m_150109_(), data);
        }
        return type.m_39985_(id, player.m_150109_());
    }
}
