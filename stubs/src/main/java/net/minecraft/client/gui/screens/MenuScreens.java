// Stand-in for Minecraft 1.20.1 (net.minecraft.client.gui.screens): which screen opens for which menu type.
package net.minecraft.client.gui.screens;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;

public class MenuScreens {
    private static final Logger LOGGER = LoggerFactory.getLogger(MenuScreens.class);
    private static final Map<MenuType<?>, ScreenConstructor<?, ?>> SCREENS = new ConcurrentHashMap<>();

    public static <M extends AbstractContainerMenu, U extends Screen> void m_96206_(MenuType<? extends M> type, ScreenConstructor<M, U> constructor) {
        SCREENS.put(type, constructor);
    }

    // Stand-in host getter.
    public static boolean has(MenuType<?> type) {
        return SCREENS.containsKey(type);
    }

    // Makes the screen for the client player's open menu (which must carry this id) and shows it.
    @SuppressWarnings("unchecked")
    public static <T extends AbstractContainerMenu> void m_96201_(MenuType<T> type, Minecraft minecraft, int id, Component title) {
        ScreenConstructor<T, ?> constructor = (ScreenConstructor<T, ?>) SCREENS.get(type);
        LocalPlayer player = minecraft.f_91074_;
        if (constructor == null) {
            LOGGER.warn("Failed to create screen for menu type: {}", type);
            return;
        }
        // Minecraft makes a fresh menu from the type and sets it as the player's open menu; this
        // stub instead reuses the menu already open and only warns when its id differs.
        if (player == null || player.f_36096_ == null || player.f_36096_.f_38840_ != id) {
            LOGGER.warn("No open menu with id {} for menu type: {}", id, type);
            return;
        }
        minecraft.m_91152_(constructor.m_96214_((T) player.f_36096_, player.m_150109_(), title));
    }

    public interface ScreenConstructor<T extends AbstractContainerMenu, U extends Screen> {
        U m_96214_(T menu, Inventory inventory, Component title);
    }
}
