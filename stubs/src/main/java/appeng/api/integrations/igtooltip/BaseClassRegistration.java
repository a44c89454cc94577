// Stand-in for Applied Energistics 2 (appeng.api.integrations.igtooltip): declares block entity / block classes that get tooltips.
package appeng.api.integrations.igtooltip;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;

public interface BaseClassRegistration {
    void addBaseBlockEntity(Class<? extends BlockEntity> blockEntityClass, Class<? extends Block> blockClass);
}
