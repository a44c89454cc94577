/*
 * Registers the mod's recursive pattern item through a Forge deferred register and picks the item
 * used for runtime pattern definitions. AE2's blank pattern is preferred when it is registered.
 * register(bus) has to be called during setup before recursivePattern.get() can return an item.
 */
package vallaria.internal;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public final class RecursionItems {
    /**
     * Entries live under the "vallaria" namespace and are created only when the bus fires the item
     * registry event.
     */
    static final DeferredRegister<Item> deferredItems = DeferredRegister.create(ForgeRegistries.ITEMS, "vallaria");

    public static final RegistryObject<Item> recursivePattern = deferredItems.register(
            "recursive_pattern",
            () -> new Item(new Item.Properties().m_41487_(1)));

    private RecursionItems() {
    }

    public static Item ae2BlankPattern() {
        try {
            Item item = ForgeRegistries.ITEMS.getValue(new ResourceLocation("ae2", "blank_pattern"));
            // A missing entry and the Items.f_41852_ value both count as absent; a lookup that
            // throws also gives null.
            return item == null || item == Items.f_41852_ ? null : item;
        } catch (Throwable e) {
            return null;
        }
    }

    // Prefers AE2's blank pattern and falls back to this mod's own item.
    public static Item runtimeDefinitionItem() {
        Item ae2 = ae2BlankPattern();
        return ae2 != null ? ae2 : recursivePattern.get();
    }

    public static boolean isRuntimeGhost(ItemStack stack) {
        // Whether a stack counts depends on its m_41619_ check and on PatternDataStore holding
        // data for it, not on its item.
        return stack != null && !stack.m_41619_() && PatternDataStore.get(stack) != null;
    }

    public static Item recursivePatternItem() {
        // An alias for runtimeDefinitionItem, so it can also return AE2's item.
        return runtimeDefinitionItem();
    }

    public static void register(IEventBus bus) {
        deferredItems.register(bus);
    }
}
