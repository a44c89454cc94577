/*
 * Registers the mod's one item, a recursive pattern that stacks to 1, and decides which item
 * carries recursive pattern data at runtime: AE2's blank pattern when it is registered, otherwise
 * that item.
 */
package vallaria.core;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/** 模组物品集合 */
public final class RecursionItems {
    /**
     * Must be attached to the mod event bus through register before registry events run, or the
     * item is never registered.
     */
    static final DeferredRegister<Item> ITEMS = DeferredRegister.create(ForgeRegistries.ITEMS, "vallaria");

    /** 递归样板物品（最大堆叠 1） */
    public static final RegistryObject<Item> RECURSIVE_PATTERN = ITEMS.register("recursive_pattern",
            () -> new Item(new Item.Properties().m_41487_(1)
            ));

    public static void register(IEventBus modEventBus) {
        ITEMS.register(modEventBus);
    }

    private RecursionItems() {}

    /** 读取 AE2 空白样板 */
    public static Item ae2BlankPattern() {
        try {
            ResourceLocation id = new ResourceLocation("ae2", "blank_pattern");
            // 仅取“已注册”的真实 AE2 物品，未注册（AIR）时返回 null
            Item it = ForgeRegistries.ITEMS.getValue(id);
            // An unregistered id yields air rather than null, so both are mapped to null; any
            // exception also gives null.
            return (it == null || it == Items.f_41852_) ? null : it;
        } catch (Throwable ignored) {
            return null;
        }
    }

    /**
     * 获取递归样板的运行态定义物：
     * - 若可用 AE2 则为 AE2: Blank Pattern（仅 NBT 打标）
     * - 否则退化为本模组 recursive_pattern
     */
    public static Item runtimeDefinitionItem() {
        Item ae2blank = ae2BlankPattern();
        return ae2blank != null ? ae2blank : RECURSIVE_PATTERN.get();
    }

    /** 判定是否为运行态幽灵物（NBT 有递归包）。 */
    public static boolean isRuntimeGhost(ItemStack stack) {
        // The item type is not checked: any non-empty stack whose NBT holds a recursion compound
        // counts as a ghost.
        return stack != null && !stack.m_41619_() && StackRecursionData.get(stack) != null;
    }

    /** 供外部查询的递归样板物品（运行态定义物） */
    public static Item recursivePatternItem() {
        return runtimeDefinitionItem();
    }
}
