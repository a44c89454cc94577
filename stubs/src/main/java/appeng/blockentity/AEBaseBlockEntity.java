// Stand-in for Applied Energistics 2 (appeng.blockentity): base of AE2 block entities, with settings export/import hooks.
package appeng.blockentity;

import appeng.util.SettingsFrom;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

public class AEBaseBlockEntity extends BlockEntity {
    public AEBaseBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
    }

    /** Reads settings written by {@link #exportSettings}; nothing in the base. */
    public void importSettings(SettingsFrom mode, CompoundTag input, @Nullable Player player) {
    }

    /** Writes settings to carry (memory card or dismantled item); nothing in the base. */
    public void exportSettings(SettingsFrom mode, CompoundTag output, @Nullable Player player) {
    }
}
