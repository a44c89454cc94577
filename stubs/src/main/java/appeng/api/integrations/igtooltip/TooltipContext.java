// Stand-in for Applied Energistics 2 (appeng.api.integrations.igtooltip): what a body provider sees: the server data sent for the block.
package appeng.api.integrations.igtooltip;

import net.minecraft.nbt.CompoundTag;

public record TooltipContext(CompoundTag serverData) {
}
