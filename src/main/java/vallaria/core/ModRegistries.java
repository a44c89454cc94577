/*
 * Declares the deferred registers for blocks, block entity types, items, menu types and a creative
 * tab under the "vallaria" namespace, together with the registry objects each one holds. Every
 * entry is built lazily by a supplier, and suppliers reach other entries through get(). The block
 * item and block entity suppliers therefore depend on their blocks being registered before them,
 * which Forge's registry event order provides. register must attach every register to the mod
 * event bus before those events fire, or none of these entries exist.
 */
package vallaria.core;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraftforge.common.extensions.IForgeMenuType;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public final class ModRegistries {
    public static final DeferredRegister<Block> BLOCKS =
            DeferredRegister.create(ForgeRegistries.BLOCKS, "vallaria");
    public static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITY_TYPES =
            DeferredRegister.create(ForgeRegistries.BLOCK_ENTITY_TYPES, "vallaria");
    public static final DeferredRegister<Item> ITEMS =
            DeferredRegister.create(ForgeRegistries.ITEMS, "vallaria");
    public static final DeferredRegister<CreativeModeTab> CREATIVE_TABS =
            DeferredRegister.create(Registries.f_279569_, "vallaria");
    public static final DeferredRegister<MenuType<?>> MENU_TYPES =
            DeferredRegister.create(ForgeRegistries.MENU_TYPES, "vallaria");

    /**
     * The crafter and the casing are built from the same chain of block properties with the values
     * 2.2F and 11.0F.
     */
    public static final RegistryObject<ProxyCrafterBlock> PROXY_CRAFTER_BLOCK =
            BLOCKS.register("recursive_proxy_crafter",
                    () -> new ProxyCrafterBlock(BlockBehaviour.Properties.m_284310_().m_60913_(2.2F, 11.0F)));
    public static final RegistryObject<ProxyCasingBlock> PROXY_CASING_BLOCK =
            BLOCKS.register("recursive_proxy_casing",
                    () -> new ProxyCasingBlock(BlockBehaviour.Properties.m_284310_().m_60913_(2.2F, 11.0F)));

    /**
     * The type is bound only to the crafter block. The casing has no block entity and finds its
     * crafter through neighbouring positions instead.
     */
    public static final RegistryObject<BlockEntityType<RecursiveProxyBlockEntity>> PROXY_CRAFTER_BLOCK_ENTITY =
            BLOCK_ENTITY_TYPES.register("recursive_proxy_crafter",
                    () -> BlockEntityType.Builder.m_155273_(RecursiveProxyBlockEntity::new,
                            PROXY_CRAFTER_BLOCK.get()).m_58966_(null));

    /**
     * The item ids match the block ids, so each block and its item share one name.
     */
    public static final RegistryObject<BlockItem> PROXY_CRAFTER_ITEM =
            ITEMS.register("recursive_proxy_crafter",
                    () -> new BlockItem(PROXY_CRAFTER_BLOCK.get(), new Item.Properties()));

    public static final RegistryObject<BlockItem> PROXY_CASING_ITEM =
            ITEMS.register("recursive_proxy_casing",
                    () -> new BlockItem(PROXY_CASING_BLOCK.get(), new Item.Properties()));

    /**
     * IForgeMenuType lets the ProxyMenu factory read an extra buffer from the server.
     * ProxyCrafterBlock fills that buffer through writeClientMenuData when it opens the screen.
     */
    public static final RegistryObject<MenuType<ProxyMenu>> PROXY_CRAFTER_MENU =
            MENU_TYPES.register("recursive_proxy_crafter",
                    () -> IForgeMenuType.create(ProxyMenu::new));

    /**
     * The icon and the listed stacks are built inside suppliers, so PROXY_CRAFTER_ITEM.get() runs
     * only after the items are registered.
     */
    public static final RegistryObject<CreativeModeTab> MOD_TAB = CREATIVE_TABS.register("vallaria",
            () -> CreativeModeTab.builder().m_257941_(Component.m_237115_("itemGroup.vallaria"))
                    .m_257737_(() -> new ItemStack(PROXY_CRAFTER_ITEM.get()))
                    .m_257501_((parameters, output) -> {
                        output.m_246342_(new ItemStack(PROXY_CRAFTER_ITEM.get()));
                        output.m_246342_(new ItemStack(PROXY_CASING_ITEM.get()));
                    })
                    .m_257652_());

    private ModRegistries() {}

    /**
     * Hands every register, plus RecursionItems, the same mod bus; a register left out here would
     * never fire its entries.
     */
    public static void register(IEventBus modEventBus) {
        BLOCKS.register(modEventBus);
        BLOCK_ENTITY_TYPES.register(modEventBus);
        ITEMS.register(modEventBus);
        MENU_TYPES.register(modEventBus);
        CREATIVE_TABS.register(modEventBus);
        RecursionItems.register(modEventBus);
    }
}
