/*
 * Boots the mod: the constructor wires configuration, the watchdog's log reporter, deferred
 * registries and the proxy network, then hooks a common-setup listener on the mod bus and
 * registers this instance on the Forge bus so its annotated handlers fire. Common setup registers
 * the recursive pattern decoder with AE2 so recursive pattern stacks can be decoded. At server
 * start a pattern prewarm is handed to a background executor, and each logged-in server player
 * receives a yellow welcome chat line.
 */
package com.vallaria;

import vallaria.core.PatternBridge;
import vallaria.core.AsyncExecutor;
import vallaria.core.RecursiveCrafterConfig;
import vallaria.core.PlanningWatchdog;
import vallaria.core.ModRegistries;
import vallaria.core.SkyMirrorChecker;
import vallaria.core.ProxyNetwork;
import vallaria.core.PatternPrewarmer;
import vallaria.core.RecursivePatternDecoder;

import appeng.api.crafting.PatternDetailsHelper;

import com.mojang.logging.LogUtils;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.server.ServerStartingEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;

import org.slf4j.Logger;

/**
 * AE2 Recursion 模组入口（Forge 1.20.1）。
 *
 * 在 common setup 中向 AE2 注册自定义 IPatternDetailsDecoder（RecursivePatternDecoder）。
 */
@Mod(VallaRia.MOD_ID)
public class VallaRia {
    public static final String MOD_ID = "vallaria";
    public static final Logger LOGGER = LogUtils.getLogger();

    public VallaRia() {
        IEventBus modBus = FMLJavaModLoadingContext.get().getModEventBus();

        // ① 配置注册
        RecursiveCrafterConfig.register();
        // Routes every watchdog report into the mod logger at warn level.
        PlanningWatchdog.setReporter(LOGGER::warn);

        // ② 延迟注册
        ModRegistries.register(modBus);

        // ③ 代理网络注册
        ProxyNetwork.register();

        // ④ common setup（注册解码器）
        modBus.addListener(this::onCommonSetup);

        // ⑤ Forge 事件（玩家登录提示、服务器启动后预处理等）
        MinecraftForge.EVENT_BUS.register(this);

        LOGGER.info("[VallaRia] 模组已构造（mod id = {}，Forge 1.20.1）", MOD_ID);
    }

    private void onCommonSetup(FMLCommonSetupEvent event) {
        // enqueueWork defers the lambda to the main thread after parallel setup, so the AE2
        // decoder registration is not made concurrently with other mods.
        event.enqueueWork(() -> {
            // 注册解码器，让 AE2 能识别 RecursivePatternDetails
            PatternDetailsHelper.registerDecoder(RecursivePatternDecoder.INSTANCE);

            LOGGER.info("[VallaRia] common setup 完成 —— 递归样板解码器已注册。");

            // SkyMirror 计算模式开启且桥接不可用时，触发一次可用性探测
            if (RecursiveCrafterConfig.SKYMirrorCalculationMode() && !PatternBridge.isAvailable()) {
                // The result is discarded; the call is made only for its probing side effect.
                SkyMirrorChecker.isUsable();
            }
        });
    }

    @SubscribeEvent
    public void onServerStarting(ServerStartingEvent event) {
        LOGGER.info("[VallaRia] ServerStarting —— 递归代理合成器已就绪。");
        // 在后台预热，忽略预热中的异常
        if (event.getServer() == null) {
            return;
        }
        // Fetches the server's overworld level, which the prewarm below needs.
        ServerLevel overworld = event.getServer().m_129783_();
        if (overworld == null) {
            return;
        }

        // The prewarm runs off the server thread, and any Throwable is swallowed so a failed
        // prewarm cannot escape into the executor or disturb startup.
        AsyncExecutor.run(() -> {
            try{
                PatternPrewarmer.prewarm(overworld);
            } catch(Throwable ignored){
            }
        });
    }

    @SubscribeEvent
    public void onPlayerLoggedIn(PlayerEvent.PlayerLoggedInEvent event) {
        if (event.getEntity() instanceof ServerPlayer serverPlayer) {
            // Sends a translatable key styled yellow; false puts it in chat rather than the action
            // bar.
            serverPlayer.m_5661_(
                    Component.m_237115_("message.vallaria.welcome")
                            .m_130940_(ChatFormatting.YELLOW),
                    false
            );
        }
    }
}
