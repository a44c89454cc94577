// Stand-in for Minecraft 1.20.1 (net.minecraft): a player with an inventory and an open menu.
package net.minecraft.world.entity.player;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.level.Level;

public class Player extends LivingEntity {
    private final String name;
    private final Inventory inventory;
    public final InventoryMenu f_36095_;
    public AbstractContainerMenu f_36096_;
    /** Stand-in flag: creative players do not use up placed blocks. */
    public boolean creative;

    public Player(Level level, String name) {
        super(level);
        this.name = name;
        this.inventory = new Inventory(this);
        this.f_36095_ = new InventoryMenu(inventory);
        this.f_36096_ = f_36095_;
    }

    public Inventory m_150109_() {
        return inventory;
    }

    public Component m_7755_() {
        return Component.m_237113_(name);
    }

    public boolean m_7500_() {
        return creative;
    }

    /** Shows a message to the player; the base player has nobody to show it to. */
    public void m_5661_(Component message, boolean actionBar) {
    }

    /** Closes an open menu that is no longer valid. */
    @Override
    public void m_8119_() {
        super.m_8119_();
        if (f_36096_ != f_36095_ && !f_36096_.m_6875_(this)) {
            f_36096_.m_6877_(this);
            f_36096_ = f_36095_;
        }
    }

    @Override
    public String toString() {
        return "Player[" + name + "]";
    }
}
