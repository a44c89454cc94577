/*
 * The plainest screen for the crafter's menu: its slots, whether the black box is offered, and the seed
 * requirements, net inputs and net outputs of the last snapshot.
 */
package com.vallaria.client;

import vallaria.core.ProxyMenu;
import vallaria.internal.AmountFormatter;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;

/**
 * Draws everything as one column of text below the pattern slots, rebuilt from the menu's current
 * data on each frame.
 */
public class ProxyScreen extends AbstractContainerScreen<ProxyMenu> {
    /**
     * Vertical spacing in pixels between consecutive text lines.
     */
    private static final int LINE = 10;

    public ProxyScreen(ProxyMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title);
        this.f_97727_ = ProxyMenu.INVENTORY_Y + 82;
        this.f_97731_ = ProxyMenu.INVENTORY_Y - 11;
    }

    @Override
    protected void m_7286_(GuiGraphics graphics, float partialTick, int mouseX, int mouseY) {
        graphics.m_280509_(this.f_97735_, this.f_97736_, this.f_97735_ + this.f_97726_, this.f_97736_ + this.f_97727_, 0xFFC6C6C6);
    }

    @Override
    protected void m_280003_(GuiGraphics graphics, int mouseX, int mouseY) {
        super.m_280003_(graphics, mouseX, mouseY);
        // Text starts below the pattern slot rows: `(n+8)/9` rounds up to whole rows of 18 px,
        // after an 18 px top and a 4 px gap. For example, 10 slots make 2 rows, so y = 18 + 36 + 4
        // = 58.
        int y = 18 + (this.f_97732_.patternSlots() + 8) / 9 * 18 + 4;
        graphics.m_280430_(this.f_96547_, Component.m_237115_(this.f_97732_.active()
                ? "gui.vallaria.proxy.active" : "gui.vallaria.proxy.inactive"), 8, y, 0x404040);
        // Each entry moves down one LINE before drawing, so requirements, then inputs, then
        // outputs follow the status line in order.
        for (ProxyMenu.RequirementEntry entry : this.f_97732_.requirements()) {
            y += LINE;
            // Both amounts are formatted per key by AmountFormatter, so item and fluid amounts can
            // use different units.
            graphics.m_280430_(this.f_96547_, Component.m_237110_("gui.vallaria.proxy.requirement", entry.key().getDisplayName(),
                    AmountFormatter.format(entry.key(), entry.have()), AmountFormatter.format(entry.key(), entry.required())), 8, y, 0x404040);
        }
        for (ProxyMenu.AmountEntry entry : this.f_97732_.inputs()) {
            y += LINE;
            graphics.m_280430_(this.f_96547_, Component.m_237110_("gui.vallaria.proxy.input", entry.key().getDisplayName(),
                    AmountFormatter.format(entry.key(), entry.amount())), 8, y, 0x404040);
        }
        for (ProxyMenu.AmountEntry entry : this.f_97732_.outputs()) {
            y += LINE;
            graphics.m_280430_(this.f_96547_, Component.m_237110_("gui.vallaria.proxy.output", entry.key().getDisplayName(),
                    AmountFormatter.format(entry.key(), entry.amount())), 8, y, 0x404040);
        }
    }
}
