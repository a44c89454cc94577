// Stand-in for Minecraft 1.20.1 (net.minecraft): a living entity (here only the base of Player).
package net.minecraft.world.entity;

import net.minecraft.world.level.Level;

public abstract class LivingEntity extends Entity {
    protected LivingEntity(Level level) {
        super(level);
    }
}
