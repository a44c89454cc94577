/*
 * The host's part, played on the stand-ins: what Forge, Minecraft, AE2 and JEI would do around the mod.
 * It loads the mod once per JVM (registration, common and client setup, model baking), starts a server
 * level holding a few recipes, logs a player in on both sides, and offers the steps the example and the
 * tests take: building the multiblock, joining a grid, encoding patterns and ticking the world.
 */
package com.vallaria.example;

import com.vallaria.VallaRia;
import com.vallaria.client.ProxyClientSetup;
import com.vallaria.compat.JeiRecipeHarvester;
import com.vallaria.client.model.ProxyClientModels;

import vallaria.core.ModRegistries;
import vallaria.core.PatternPrewarmer;
import vallaria.core.ProxyCrafterBlock;
import vallaria.core.RecursionData;
import vallaria.core.RecursionItems;
import vallaria.core.RecursiveProxyBlockEntity;
import vallaria.core.StackRecursionData;

import appeng.api.crafting.PatternDetailsHelper;
import appeng.api.stacks.AEItemKey;
import appeng.api.stacks.GenericStack;
import appeng.me.Grid;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import mezz.jei.api.recipe.RecipeIngredientRole;
import mezz.jei.api.recipe.RecipeType;
import mezz.jei.library.recipes.RecipeManager;
import mezz.jei.library.runtime.JeiRuntime;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.client.resources.model.SimpleBakedModel;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.NonNullList;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.CraftingBookCategory;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.ShapelessRecipe;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.server.ServerStartingEvent;
import net.minecraftforge.fml.ModLoader;

public final class Host {
    public static final ResourceLocation CASING_MODEL = new ResourceLocation("vallaria", "block/recursive_proxy_casing");
    public static final ResourceLocation CASING_TILES = new ResourceLocation("vallaria", "block/recursive_proxy_casing_tiles");
    private static Host instance;

    /** The loop's items: STONE + GRAVEL -> COBBLESTONE and COBBLESTONE -> STONE + FLINT. */
    public final Item stone = item("stone");
    public final Item gravel = item("gravel");
    public final Item cobblestone = item("cobblestone");
    public final Item flint = item("flint");
    public final Item sand = item("sand");
    public final Item glass = item("glass");
    public final Map<ResourceLocation, BakedModel> models = new HashMap<>();
    public final MinecraftServer server;
    public final ServerLevel level;
    public final ServerPlayer player;
    public final int jeiIndexed;
    private int nextX;

    /** A machine recipe JEI shows that the server's recipe manager does not hold. */
    public record Sifting(ItemStack input, List<ItemStack> outputs) {
    }

    public static synchronized Host get() {
        if (instance == null) {
            instance = new Host();
        }
        return instance;
    }

    private Host() {
        // Forge: construct the mod, inject the annotated subscribers, then the loading events.
        ModLoader.constructMod(VallaRia.class);
        ModLoader.injectSubscribers(ProxyClientModels.class, ProxyClientSetup.class);
        ModLoader.fireRegistries();
        ModLoader.fireCommonSetup();
        ModLoader.fireClientSetup();
        // Client resources: the casing model references its tiles texture, so the atlas holds it.
        TextureAtlas blocks = Minecraft.m_91087_().atlas(TextureAtlas.f_118259_);
        models.put(CASING_MODEL, SimpleBakedModel.cube(blocks.register(new ResourceLocation("vallaria", "block/recursive_proxy_casing"))));
        blocks.register(CASING_TILES);
        models.putAll(ModLoader.fireModelBaking(models));
        // Server with a few recipes.
        server = new MinecraftServer();
        level = server.m_129783_();
        level.m_7465_().m_44024_(List.<Recipe<?>>of(
                shapeless("stone_and_gravel", new ItemStack(cobblestone), Ingredient.m_43929_(stone), Ingredient.m_43929_(gravel)),
                shapeless("sand_to_glass", new ItemStack(glass), Ingredient.m_43927_(new ItemStack(sand), new ItemStack(gravel)))));
        int indexed = PatternPrewarmer.version();
        MinecraftForge.EVENT_BUS.post(new ServerStartingEvent(server));
        waitFor(() -> PatternPrewarmer.version() != indexed);
        // The player joins: its client side, then the server side.
        Minecraft client = Minecraft.m_91087_();
        client.f_91073_ = new ClientLevel();
        client.f_91074_ = new LocalPlayer(client.f_91073_, "Steve");
        player = new ServerPlayer(level, "Steve");
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(player));
        // JEI starts its runtime once the player is in the world: a machine category it can read the
        // ingredients of, and the crafting category whose recipes it leaves to the mod's extractor.
        RecipeManager jei = new RecipeManager();
        jei.addCategory(() -> RecipeType.create("example", "sifting", Sifting.class),
                List.of(new Sifting(new ItemStack(cobblestone), List.of(new ItemStack(stone), new ItemStack(flint)))),
                recipe -> Map.of(RecipeIngredientRole.INPUT, List.of(recipe.input()), RecipeIngredientRole.OUTPUT, recipe.outputs()));
        jei.addCategory(() -> RecipeType.create("minecraft", "crafting", ShapelessRecipe.class),
                List.of((ShapelessRecipe) shapeless("flint_from_gravel", new ItemStack(flint), Ingredient.m_43929_(gravel))), null);
        int beforeJei = PatternPrewarmer.snapshot().size();
        JeiRuntime.start(jei, JeiRecipeHarvester.class);
        jeiIndexed = PatternPrewarmer.snapshot().size() - beforeJei;
    }

    private static Item item(String path) {
        Item item = new Item(new Item.Properties());
        Registry.m_122965_(BuiltInRegistries.f_257033_, new ResourceLocation("minecraft", path), item);
        return item;
    }

    private static Recipe<?> shapeless(String path, ItemStack result, Ingredient... ingredients) {
        return new ShapelessRecipe(new ResourceLocation("example", path), "", CraftingBookCategory.MISC, result,
                NonNullList.m_122783_(Ingredient.f_43901_, ingredients));
    }

    /** Builds a full structure at a fresh place and returns the crafter's position (facing north). */
    public BlockPos buildStructure() {
        BlockPos center = new BlockPos(nextX += 10, 64, 0);
        for (int dx = -1; dx <= 1; dx++) {
            for (int dy = -1; dy <= 1; dy++) {
                for (int dz = -1; dz <= 1; dz++) {
                    level.m_46597_(center.m_7918_(dx, dy, dz), ModRegistries.PROXY_CASING_BLOCK.get().m_49966_());
                }
            }
        }
        BlockPos crafter = center.m_121945_(Direction.NORTH);
        level.m_46597_(crafter, ModRegistries.PROXY_CRAFTER_BLOCK.get().m_49966_()
                .m_61124_(ProxyCrafterBlock.FACING, Direction.NORTH));
        return crafter;
    }

    /** The player steps up to the block and uses it. */
    public void use(BlockPos pos) {
        player.m_6034_(pos.m_123341_() + 0.5, pos.m_123342_(), pos.m_123343_() - 1.5);
        level.m_8055_(pos).m_60664_(level, player, InteractionHand.MAIN_HAND,
                new BlockHitResult(new Vec3(pos.m_123341_(), pos.m_123342_(), pos.m_123343_()), Direction.NORTH, pos, false));
    }

    public RecursiveProxyBlockEntity crafter(BlockPos pos) {
        return (RecursiveProxyBlockEntity) level.m_7702_(pos);
    }

    /** An ME network holding the crafter's node. */
    public Grid connect(RecursiveProxyBlockEntity crafter, long storageCapacity, double power) {
        Grid grid = new Grid(storageCapacity, power, 2);
        grid.addNode(crafter.getMainNode().getNode());
        return grid;
    }

    /** An encoded AE2 processing pattern, as the pattern encoding terminal makes it. */
    public static ItemStack pattern(List<GenericStack> inputs, List<GenericStack> outputs) {
        return PatternDetailsHelper.encodeProcessingPattern(inputs.toArray(new GenericStack[0]), outputs.toArray(new GenericStack[0]));
    }

    public static GenericStack stack(Item item, long amount) {
        return new GenericStack(AEItemKey.of(item), amount);
    }

    /** A recursive_pattern item carrying GRAVEL -> FLINT as recursion data, marked net or not. */
    public ItemStack recursivePattern(boolean net) {
        ItemStack stack = new ItemStack(RecursionItems.RECURSIVE_PATTERN.get());
        StackRecursionData.set(stack, new RecursionData(net, List.of(stack(gravel, 1)), List.of(stack(flint, 1)), null, null));
        return stack;
    }

    /** The loop STONE + GRAVEL -> COBBLESTONE, COBBLESTONE -> STONE + FLINT. */
    public List<ItemStack> loopPatterns() {
        return List.of(pattern(List.of(stack(stone, 1), stack(gravel, 1)), List.of(stack(cobblestone, 1))),
                pattern(List.of(stack(cobblestone, 1)), List.of(stack(stone, 1), stack(flint, 1))));
    }

    /** One server tick: the level (block entity tickers), the grids, then the player's open menu. */
    public void tick(Grid... grids) {
        level.m_8793_(() -> true);
        for (Grid grid : grids) {
            grid.tick();
        }
        player.m_8119_();
    }

    /** Ticks until the condition holds (solves run off the server thread); false after about five seconds. */
    public boolean tickUntil(BooleanSupplier condition, Grid... grids) {
        for (int i = 0; i < 2500 && !condition.getAsBoolean(); i++) {
            tick(grids);
            sleep();
        }
        return condition.getAsBoolean();
    }

    public static void waitFor(BooleanSupplier condition) {
        for (int i = 0; i < 2500 && !condition.getAsBoolean(); i++) {
            sleep();
        }
    }

    private static void sleep() {
        try {
            Thread.sleep(2);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
