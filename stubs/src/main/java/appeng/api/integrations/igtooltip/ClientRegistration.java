// Stand-in for Applied Energistics 2 (appeng.api.integrations.igtooltip): client-side tooltip body providers.
package appeng.api.integrations.igtooltip;

import appeng.api.integrations.igtooltip.providers.BodyProvider;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;

/**
 * Only the body hook is declared in this stub, while AE2's interface also lets providers register
 * tooltip names and icons.
 */
public interface ClientRegistration {
    <T extends BlockEntity> void addBlockEntityBody(Class<T> blockEntityClass, Class<? extends Block> blockClass,
                                                   ResourceLocation id, BodyProvider<? super T> provider);
}
