// Stand-in for Applied Energistics 2 (appeng.api.integrations.igtooltip): collects tooltip lines.
package appeng.api.integrations.igtooltip;

import net.minecraft.network.chat.Component;

public interface TooltipBuilder {
    void addLine(Component line);
}
