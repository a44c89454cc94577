/*
 * Client-only: registers the crafter's screen for its menu type during client setup.
 */
package com.vallaria.client;

import vallaria.core.ModRegistries;

import com.vallaria.VallaRia;

import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;

/**
 * Subscribed on the mod bus for the client dist only, so a dedicated server never loads this class
 * or the screen it names.
 */
@Mod.EventBusSubscriber(modid = VallaRia.MOD_ID, bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public final class ProxyClientSetup {
    private ProxyClientSetup() {
    }

    @SubscribeEvent
    public static void onClientSetup(FMLClientSetupEvent event) {
        // `enqueueWork` moves the screen registration off the parallel setup worker and onto the
        // main thread.
        event.enqueueWork(() -> MenuScreens.m_96206_(ModRegistries.PROXY_CRAFTER_MENU.get(), ProxyScreen::new));
    }
}
