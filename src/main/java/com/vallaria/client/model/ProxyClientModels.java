/*
 * Client-only handler on the mod bus that, after model baking, swaps the recursive proxy casing's
 * baked model for a connected-texture wrapper drawn from a separate tiles sprite. The wrapper is
 * given isCtmBlock to decide which block states count as connectable. Each failure path leaves the
 * original cube model in place and logs the reason.
 */
package com.vallaria.client.model;

import vallaria.core.ModRegistries;
import vallaria.core.ConnectedTextureModel;

import com.vallaria.VallaRia;

import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ModelEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * ProxyClientModels - client-only CTM model wrapper.
 */
@Mod.EventBusSubscriber(modid = VallaRia.MOD_ID, bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public final class ProxyClientModels {
    private static final ResourceLocation CASING_LOCATION = new ResourceLocation(VallaRia.MOD_ID, "block/recursive_proxy_casing");
    private static final ResourceLocation CASING_TILES_LOCATION = new ResourceLocation(VallaRia.MOD_ID, "block/recursive_proxy_casing_tiles");

    private ProxyClientModels() {
    }

    @SubscribeEvent
    public static void onModifyBakingResult(ModelEvent.ModifyBakingResult event) {
        try {
            Map<ResourceLocation, BakedModel> models = event.getModels();
            BakedModel base = models.get(CASING_LOCATION);
            // Skips a model that is absent, and also one that is already wrapped, so a repeated
            // baking pass does not wrap it twice.
            if (base == null || base instanceof ConnectedTextureModel) {
                return;
            }
            // Looks up the tiles sprite in the block atlas.
            TextureAtlasSprite sprite = Minecraft.m_91087_()
                    .m_91258_(TextureAtlas.f_118259_)
                    .apply(CASING_TILES_LOCATION);
            // An unknown sprite name resolves to the atlas's missing texture rather than to null,
            // so both cases are checked.
            if (isMissingSprite(sprite)) {
                VallaRia.LOGGER.warn("CTM tiles sprite missing, fallback to cube: {}", CASING_TILES_LOCATION);
                return;
            }

            // Replaces the entry in the baking result map in place, so everything rendering the
            // casing model picks up the wrapper.
            models.put(CASING_LOCATION, new ConnectedTextureModel(base, sprite, ProxyClientModels::isCtmBlock));
        } catch (Exception exception) {
            VallaRia.LOGGER.error("CTM model wrap failed, fallback to cube", exception);
        }
    }

    /**
     * Both the casing block and the crafter block count as connectable; a null state never does.
     */
    private static boolean isCtmBlock(BlockState state) {
        if (state == null) {
            return false;
        }
        return state.m_60713_(ModRegistries.PROXY_CASING_BLOCK.get())
                || state.m_60713_(ModRegistries.PROXY_CRAFTER_BLOCK.get());
    }

    private static boolean isMissingSprite(TextureAtlasSprite sprite) {
        if (sprite == null) {
            return true;
        }
        // Missing is detected by the sprite's name: namespace minecraft and a path containing
        // missing, as in minecraft:missingno.
        ResourceLocation id = sprite.m_245424_().m_246162_();
        return "minecraft".equals(id.m_135827_()) && id.m_135815_().contains("missing");
    }
}
