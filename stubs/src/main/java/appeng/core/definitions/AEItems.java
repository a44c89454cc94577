// Stand-in for Applied Energistics 2 (appeng.core.definitions): AE2's pattern items, put into the item registry on first use.
package appeng.core.definitions;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;

public final class AEItems {
    public static final ResourceLocation PROCESSING_PATTERN_ID = new ResourceLocation("ae2", "processing_pattern");
    public static final ResourceLocation BLANK_PATTERN_ID = new ResourceLocation("ae2", "blank_pattern");

    private AEItems() {
    }

    /** ae2:processing_pattern, registered on first use. */
    public static Item processingPattern() {
        return getOrRegister(PROCESSING_PATTERN_ID);
    }

    /** ae2:blank_pattern, registered on first use (the host calls this to have AE2's blank pattern present). */
    public static Item blankPattern() {
        return getOrRegister(BLANK_PATTERN_ID);
    }

    private static synchronized Item getOrRegister(ResourceLocation id) {
        Item existing = BuiltInRegistries.f_257033_.m_7745_(id);
        if (existing != null && existing != Items.f_41852_) {
            return existing;
        }
        return Registry.m_122965_(BuiltInRegistries.f_257033_, id, new Item(new Item.Properties().m_41487_(1)));
    }
}
