/*
 * Runs the recursive proxy crafter end to end in the Host world: each test builds the multiblock,
 * attaches the crafter's main node to a fresh Grid, loads patterns and ticks until the crafter
 * reaches the state under test. The private helpers build on each other. `crafter` stocks the grid
 * and waits for a formed, solved structure. `seeded` then waits for the loop's seeds. `craft` and
 * `craftIntoFullStorage` submit AE2 jobs for the single net pattern the crafter offers. Tests that
 * change static config values or system properties put them back in finally blocks, since those
 * values outlive the test.
 */
package com.vallaria.jobs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.vallaria.client.ProxyScreen;
import com.vallaria.example.Host;

import vallaria.core.CraftStatuses.CraftStatus;
import vallaria.core.ModRegistries;
import vallaria.core.PatternPrewarmer;
import vallaria.core.ProxyMenu;
import vallaria.core.RecursiveCrafterConfig;
import vallaria.core.RecursiveProxyBlockEntity;

import appeng.api.config.Actionable;
import appeng.api.config.PowerMultiplier;
import appeng.api.crafting.IPatternDetails;
import appeng.api.networking.security.IActionSource;
import appeng.api.stacks.AEItemKey;
import appeng.api.stacks.AEKey;
import appeng.integration.modules.igtooltip.TooltipProviders;
import appeng.me.Grid;
import appeng.me.cluster.implementations.CraftingCPUCluster;
import appeng.util.SettingsFrom;

import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.capabilities.ForgeCapabilities;

import org.junit.jupiter.api.Test;

/** The crafter in a world, on a grid, crafting for AE2. */
class CrafterJobsTest {
    /**
     * Every test works through this host's level, player and tick loop.
     */
    private final Host host = Host.get();

    /** A formed crafter on a grid holding the given patterns, solved; the grid holds two of each seed. */
    private RecursiveProxyBlockEntity crafter(Grid grid, List<ItemStack> patterns) {
        // The node joins the grid before the patterns and stock go in, so every tick below runs
        // with the crafter on the grid.
        RecursiveProxyBlockEntity crafter = host.crafter(host.buildStructure());
        grid.addNode(crafter.getMainNode().getNode());
        // Pattern i goes into slot i, so list order is slot order and an empty list puts nothing
        // in.
        for (int slot = 0; slot < patterns.size(); slot++) {
            crafter.patternInventory().m_6836_(slot, patterns.get(slot));
        }
        // Two stone and two cobblestone cover the loop seeds, which seeding takes down to one
        // each. The ten gravel feed net crafts: three crafts leave seven.
        insert(grid, host.stone, 2);
        insert(grid, host.cobblestone, 2);
        insert(grid, host.gravel, 10);
        // The result of tickUntil is asserted, so a structure that never forms or never solves
        // fails here rather than later in the test body.
        assertTrue(host.tickUntil(() -> crafter.isSolveComplete() && crafter.isFormed(), grid));
        return crafter;
    }

    /** The loop crafter once it holds its seeds. */
    private RecursiveProxyBlockEntity seeded(Grid grid) {
        RecursiveProxyBlockEntity crafter = crafter(grid, host.loopPatterns());
        // Seeds are taken from storage only after the solve, so this second wait is needed before
        // any craft can run.
        assertTrue(host.tickUntil(crafter::seedsReady, grid));
        return crafter;
    }

    /** One craft pushed while sand fills the storage, so its output cannot be delivered. */
    private CraftingCPUCluster craftIntoFullStorage(Grid grid, RecursiveProxyBlockEntity crafter) {
        // The job is submitted before storage fills, so the craft is already under way when its
        // output finds no room.
        CraftingCPUCluster cpu = grid.submitJob(crafter.getAvailablePatterns().get(0), 1);
        // Sand tops storage up to a total of 20, the size both callers pass as the grid's first
        // argument; with 12 items already stored, for example, 8 sand go in, and the flint has
        // nowhere to go.
        insert(grid, host.sand, 20 - grid.getStorageService().getStoredTotal());
        // Nothing is asserted here, because the two callers check different things about the same
        // stuck state.
        host.tickUntil(() -> !crafter.pendingOutputsSnapshot().isEmpty(), grid);
        return cpu;
    }

    private List<String> tooltip(RecursiveProxyBlockEntity crafter) {
        // Tooltip components are flattened to plain strings so tests can match whole lines.
        return TooltipProviders.load().buildTooltip(crafter, host.player).stream().map(Component::getString).toList();
    }

    private static void insert(Grid grid, Item item, long amount) {
        grid.getStorageService().getInventory().insert(AEItemKey.of(item), amount, Actionable.MODULATE, IActionSource.empty());
    }

    private static long stored(Grid grid, Item item) {
        return grid.getStorageService().getInventory().getAvailableStacks().get(AEItemKey.of(item));
    }

    /** Runs the AE2 crafting job for the crafter's net pattern until the CPU is done or the crafter waits. */
    private void craft(Grid grid, RecursiveProxyBlockEntity crafter, int runs) {
        // Index 0 is the net pattern; the next line checks it is the only pattern the crafting
        // service sees.
        IPatternDetails net = crafter.getAvailablePatterns().get(0);
        assertEquals(List.of(net), grid.getCraftingService().getPatterns());
        var cpu = grid.submitJob(net, runs);
        // The wait also stops when the crafter stalls for power, so the power test can inspect the
        // waiting state instead of ticking on.
        host.tickUntil(() -> !cpu.isBusy() || crafter.isPowerWaiting(), grid);
    }

    @Test
    void structureFormsAndUnformsWithItsCasings() {
        BlockPos pos = host.buildStructure();
        RecursiveProxyBlockEntity crafter = host.crafter(pos);
        host.tick();
        assertTrue(crafter.isFormed());
        // Removing one casing of the built structure unforms the crafter at once, before any tick
        // runs.
        BlockPos casing = pos.m_121945_(Direction.SOUTH).m_7918_(1, -1, 1);
        host.level.m_7471_(casing, false);
        assertFalse(crafter.isFormed());
        assertEquals(CraftStatus.FORMING, crafter.displayStatus());
        host.tick();
        host.level.m_46597_(casing, ModRegistries.PROXY_CASING_BLOCK.get().m_49966_());
        assertTrue(crafter.isFormed());
        // The casing is restored and the block above it removed within one tick; that removal is
        // only seen by the recheck on the following tick.
        host.level.m_7471_(casing.m_7494_(), false);
        host.tick();
        assertFalse(crafter.isFormed(), "a second change in one tick is rechecked on the next");
        host.level.m_46597_(casing.m_7494_(), ModRegistries.PROXY_CASING_BLOCK.get().m_49966_());
        assertTrue(crafter.isFormed());
        host.tick();
        // Copying the crafter's block into the cell south of it, the structure's centre per the
        // message, must unform it.
        host.level.m_46597_(pos.m_121945_(Direction.SOUTH), host.level.m_8055_(pos));
        assertFalse(crafter.isFormed(), "a crafter in the centre cell");
    }

    @Test
    void menuOpensOnBothSidesFromTheCrafterAndACasing() {
        Grid grid = new Grid(1000, 1e12, 1);
        RecursiveProxyBlockEntity crafter = crafter(grid, host.loopPatterns());
        // Using a casing beside the crafter opens the same menu as using the crafter itself.
        host.use(crafter.m_58899_().m_7918_(1, 0, 0));
        ProxyMenu server = (ProxyMenu) host.player.f_36096_;
        ProxyMenu client = (ProxyMenu) Minecraft.m_91087_().f_91074_.f_36096_;
        // Nine pattern slots plus the player's 36 inventory slots; nine matches the default
        // patternSlots checked in the config test.
        assertEquals(9 + 36, server.f_38839_.size());
        assertEquals(server.f_38839_.size(), client.f_38839_.size());
        assertEquals(server.f_38840_, client.f_38840_);
        assertInstanceOf(ProxyScreen.class, Minecraft.m_91087_().f_91080_);
        host.use(crafter.m_58899_());
        ProxyMenu reopened = (ProxyMenu) host.player.f_36096_;
        // Menu slot 2 writes through to slot 2 of the crafter's pattern inventory.
        reopened.f_38839_.get(2).m_5852_(host.loopPatterns().get(0));
        assertFalse(crafter.patternInventory().m_8020_(2).m_41619_());
        // Plain stone is refused because pattern slots take only encoded patterns.
        assertFalse(reopened.f_38839_.get(3).m_5857_(new ItemStack(host.stone)), "only encoded patterns");
        // Slot 2 is emptied again so the solve sees only the original loop patterns.
        reopened.f_38839_.get(2).m_5852_(ItemStack.f_41583_);
        // The wait checks server-side state; the client menu read next must have received the same
        // requirements, inputs and outputs by then.
        host.tickUntil(() -> crafter.isSolveComplete() && crafter.seedsReady(), grid);
        ProxyMenu shown = (ProxyMenu) Minecraft.m_91087_().f_91074_.f_36096_;
        assertEquals(crafter.requirements(), shown.requirements());
        assertEquals(crafter.netInputs(), shown.inputs());
        assertEquals(crafter.netOutputs(), shown.outputs());
        assertTrue(shown.active());
        // The recording GuiGraphics collects every drawn string in drawnText, so the rendered
        // screen can be checked as text.
        GuiGraphics graphics = new GuiGraphics();
        Minecraft.m_91087_().f_91080_.m_88315_(graphics, 0, 0, 0f);
        assertTrue(graphics.drawnText.containsAll(List.of("Black box offered to the ME network",
                "Out: " + AEItemKey.of(host.flint).getDisplayName().getString() + " \u00D71")), graphics.drawnText.toString());
    }

    @Test
    void loopSolvesToItsNetPatternAndSeeds() {
        Grid grid = new Grid(1000, 1e12, 1);
        RecursiveProxyBlockEntity crafter = host.crafter(host.buildStructure());
        grid.addNode(crafter.getMainNode().getNode());
        // One tick with no patterns yields EMPTY.
        host.tick(grid);
        assertEquals(CraftStatus.EMPTY, crafter.displayStatus());
        // The two loop patterns go in the first and last of the nine slots, so empty slots between
        // them must not stop the solve.
        crafter.patternInventory().m_6836_(0, host.loopPatterns().get(0));
        crafter.patternInventory().m_6836_(8, host.loopPatterns().get(1));
        // The status switches to SOLVING as soon as a pattern goes in, before any tick.
        assertEquals(CraftStatus.SOLVING, crafter.displayStatus());
        host.tickUntil(crafter::isSolveComplete, grid);
        assertEquals(CraftStatus.READY, crafter.displayStatus());
        // The solved loop holds one stone and one cobblestone as seeds and turns one gravel into
        // one flint per run.
        assertEquals(Map.of(key(host.stone), 1L, key(host.cobblestone), 1L), required(crafter));
        assertEquals(List.of(new ProxyMenu.AmountEntry(key(host.gravel), 1)), crafter.netInputs());
        assertEquals(List.of(new ProxyMenu.AmountEntry(key(host.flint), 1)), crafter.netOutputs());
        // The replacement pattern needs a backing recipe, since a pattern no recipe backs is left
        // out of the solve.
        addRecipe("stone_twice", Map.of("item:minecraft:stone", 1L, "item:minecraft:cobblestone", 1L),
                Map.of("item:minecraft:stone", 2L, "item:minecraft:flint", 1L));
        // Replacing slot 8 starts a new solve; this pattern also consumes a stone beside slot 0's
        // pattern, so the stone requirement rises from 1 to 2.
        crafter.patternInventory().m_6836_(8, Host.pattern(List.of(Host.stack(host.stone, 1), Host.stack(host.cobblestone, 1)),
                List.of(Host.stack(host.stone, 2), Host.stack(host.flint, 1))));
        host.tickUntil(crafter::isSolveComplete, grid);
        assertEquals(Map.of(key(host.stone), 2L, key(host.cobblestone), 1L), required(crafter), "both patterns take a stone");
    }

    private static AEKey key(Item item) {
        return AEItemKey.of(item);
    }

    private static Map<AEKey, Long> required(RecursiveProxyBlockEntity crafter) {
        // Collectors.toMap throws on a duplicate key, so this also checks that each key appears
        // once in the requirements.
        return crafter.requirements().stream()
                .collect(Collectors.toMap(ProxyMenu.RequirementEntry::key, ProxyMenu.RequirementEntry::required));
    }

    @Test
    void solveStatusesForBrokenLoops() {
        // Every pattern below except the glass-to-sand one first gets a matching external recipe.
        addRecipe("lossy", Map.of("item:minecraft:stone", 2L), Map.of("item:minecraft:stone", 1L, "item:minecraft:flint", 1L));
        addRecipe("sand_loop", Map.of("item:minecraft:sand", 1L, "item:minecraft:gravel", 1L),
                Map.of("item:minecraft:sand", 1L, "item:minecraft:glass", 1L));
        addRecipe("to_cobble", Map.of("item:minecraft:stone", 1L), Map.of("item:minecraft:cobblestone", 1L));
        addRecipe("to_stone", Map.of("item:minecraft:cobblestone", 1L), Map.of("item:minecraft:stone", 1L));
        addRecipe("flint_loop", Map.of("item:minecraft:flint", 1L, "item:minecraft:gravel", 1L),
                Map.of("item:minecraft:flint", 1L, "item:minecraft:glass", 1L));
        // Two stone in, one stone and one flint out: stone falls by one each run, so nothing can
        // keep the loop going.
        ItemStack lossy = Host.pattern(List.of(Host.stack(host.stone, 2)), List.of(Host.stack(host.stone, 1), Host.stack(host.flint, 1)));
        // This loop and the flint loop below each keep their first item, giving two separate
        // cycles in one crafter.
        ItemStack sandLoop = Host.pattern(List.of(Host.stack(host.sand, 1), Host.stack(host.gravel, 1)),
                List.of(Host.stack(host.sand, 1), Host.stack(host.glass, 1)));
        ItemStack flintLoop = Host.pattern(List.of(Host.stack(host.flint, 1), Host.stack(host.gravel, 1)),
                List.of(Host.stack(host.flint, 1), Host.stack(host.glass, 1)));
        // Stone to cobblestone and back forms a cycle that gains nothing.
        ItemStack toCobble = Host.pattern(List.of(Host.stack(host.stone, 1)), List.of(Host.stack(host.cobblestone, 1)));
        ItemStack toStone = Host.pattern(List.of(Host.stack(host.cobblestone, 1)), List.of(Host.stack(host.stone, 1)));
        ItemStack unknown = Host.pattern(List.of(Host.stack(host.glass, 1)), List.of(Host.stack(host.sand, 9)));
        // The four crafters share this grid; each `crafter(...)` call builds a structure, joins
        // the grid and inserts another batch of stock.
        Grid grid = new Grid(1000, 1e12, 1);
        assertEquals(CraftStatus.NO_CYCLE, crafter(grid, List.of(lossy)).displayStatus());
        assertEquals(CraftStatus.MULTIPLE_CYCLES, crafter(grid, List.of(sandLoop, flintLoop)).displayStatus());
        assertEquals(CraftStatus.NOT_PRODUCTIVE, crafter(grid, List.of(toCobble, toStone)).displayStatus());
        assertEquals(CraftStatus.EMPTY, crafter(grid, List.of(unknown)).displayStatus(), "a pattern no recipe backs is left out");
    }

    private static void addRecipe(String name, Map<String, Long> inputs, Map<String, Long> outputs) {
        // Ids get a "test:" prefix, and the last two record components are left empty.
        PatternPrewarmer.addExternalRecipes(List.of(new PatternPrewarmer.ExtractedRecipe("test:" + name, inputs, outputs, Set.of(), Map.of())));
    }

    @Test
    void seedsComeFromStorageAndGoBackWhenNoLongerNeeded() {
        Grid grid = new Grid(1000, 1e12, 1);
        RecursiveProxyBlockEntity crafter = seeded(grid);
        // Seeding took one of the two stone and one of the two cobblestone that `crafter(...)`
        // inserted.
        assertEquals(1, stored(grid, host.stone));
        assertEquals(1, stored(grid, host.cobblestone));
        // With the pattern inventory cleared no seeds are needed, so they return until storage
        // holds two of each again.
        crafter.patternInventory().m_6211_();
        host.tickUntil(() -> stored(grid, host.stone) == 2, grid);
        assertEquals(2, stored(grid, host.cobblestone));
        assertFalse(crafter.seedsReady());
    }

    @Test
    void craftsPayPowerAndDeliverOutputs() {
        Grid grid = new Grid(1000, 1e12, 1);
        RecursiveProxyBlockEntity crafter = seeded(grid);
        // Stored power is recorded before crafting so the drop can be compared with three craft
        // prices.
        double power = grid.getEnergyService().getStoredPower();
        craft(grid, crafter, 3);
        // Three runs turn 10 gravel into 7 and deliver three flint.
        assertEquals(3, stored(grid, host.flint));
        assertEquals(7, stored(grid, host.gravel));
        // The drop is checked as at least three prices, because other drains during the same ticks
        // add to it.
        assertTrue(power - grid.getEnergyService().getStoredPower() >= 3 * RecursiveCrafterConfig.craftPowerAe());
        assertTrue(crafter.seedsReady(), "seeds are not used up");
    }

    @Test
    void outputsStayPendingWhileStorageIsFull() {
        Grid grid = new Grid(20, 1e12, 1);
        RecursiveProxyBlockEntity crafter = seeded(grid);
        var cpu = craftIntoFullStorage(grid, crafter);
        // An extra tick confirms the flint stays pending rather than being delivered late.
        host.tick(grid);
        assertEquals(Map.of(key(host.flint), 1L), crafter.pendingOutputsSnapshot());
        List<String> tooltip = tooltip(crafter);
        assertTrue(tooltip.contains("Stranded: 1 kinds, 1 items"), tooltip.toString());
        // Taking out five sand frees room, so the pending flint is delivered and the CPU finishes.
        grid.getStorageService().getInventory().extract(key(host.sand), 5, Actionable.MODULATE, IActionSource.empty());
        host.tickUntil(() -> !cpu.isBusy(), grid);
        assertEquals(1, stored(grid, host.flint));
    }

    @Test
    void craftsWithoutPowerAreOwedUntilEnergyArrives() {
        Grid grid = new Grid(1000, 1e12, 1);
        RecursiveProxyBlockEntity crafter = seeded(grid);
        // The grid is drained down to 100 000 AE, which the assertions below show is not enough to
        // pay for a craft.
        grid.getEnergyService().extractAEPower(grid.getEnergyService().getStoredPower() - 100_000, Actionable.MODULATE,
                PowerMultiplier.ONE);
        craft(grid, crafter, 1);
        assertTrue(crafter.isPowerWaiting());
        assertTrue(crafter.isBusy());
        // The whole price of the one craft is owed.
        assertEquals(RecursiveCrafterConfig.craftPowerAe(), crafter.pendingCraftDebtAe());
        assertEquals(Map.of(key(host.flint), 1L), crafter.pendingOutputsSnapshot(), "nothing is delivered while owed");
        List<String> tooltip = tooltip(crafter);
        assertTrue(tooltip.contains("Waiting for power"), tooltip.toString());
        var fe = crafter.getCapability(ForgeCapabilities.ENERGY, null).resolve().orElseThrow();
        // Exactly one craft's worth of FE settles the debt, and the buffer is left empty, as
        // asserted two lines down.
        fe.receiveEnergy(RecursiveCrafterConfig.craftPowerFe(), false);
        host.tick(grid);
        assertFalse(crafter.isPowerWaiting());
        assertEquals(0, fe.getEnergyStored());
        host.tickUntil(() -> stored(grid, host.flint) == 1, grid);
        assertEquals(1, stored(grid, host.flint));
        // A second craft goes into debt the same way before the price is set to zero.
        craft(grid, crafter, 1);
        double price = RecursiveCrafterConfig.craftPowerAe();
        RecursiveCrafterConfig.craftPowerAe.set(0.0);
        try {
            // At a zero price the owed craft settles within one tick; the preemptive timeout fails
            // the test if that tick never returns.
            assertTimeoutPreemptively(Duration.ofSeconds(10), () -> host.tick(grid), "a free craft settles what is owed");
        } finally {
            // The price is restored in finally so later tests see the configured value.
            RecursiveCrafterConfig.craftPowerAe.set(price);
        }
        assertFalse(crafter.isPowerWaiting());
        host.tickUntil(() -> stored(grid, host.flint) == 2, grid);
        assertEquals(2, stored(grid, host.flint));
    }

    @Test
    void tooltipShowsNodeAndStatus() {
        Grid grid = new Grid(1000, 1e12, 1);
        RecursiveProxyBlockEntity crafter = seeded(grid);
        List<String> lines = tooltip(crafter);
        // The node line comes through as its key string, while the status line is translated text.
        assertEquals(List.of("waila.ae2.DeviceOnline", "Ready"), lines);
    }

    @Test
    void skyMirrorModeRunsTheWholeOrderInOnePush() {
        Grid grid = new Grid(1000, 1e12, 1);
        RecursiveProxyBlockEntity crafter = seeded(grid);
        // The mode is on only around the submit and two ticks; the assertion after the finally
        // shows all four runs reached storage within those two ticks.
        RecursiveCrafterConfig.skyMirrorCalculationMode.set(true);
        try {
            grid.submitJob(crafter.getAvailablePatterns().get(0), 4);
            host.tick(grid);
            host.tick(grid);
        } finally {
            RecursiveCrafterConfig.skyMirrorCalculationMode.set(false);
        }
        assertEquals(4, stored(grid, host.flint));
    }

    @Test
    void placedCrafterItemRestoresItsPatterns() {
        Grid grid = new Grid(1000, 1e12, 1);
        RecursiveProxyBlockEntity crafter = crafter(grid, host.loopPatterns());
        CompoundTag settings = new CompoundTag();
        // The settings are exported as for a dismantled item, into the tag the new item then
        // carries.
        crafter.exportSettings(SettingsFrom.DISMANTLE_ITEM, settings, host.player);
        ItemStack item = new ItemStack(ModRegistries.PROXY_CRAFTER_ITEM.get());
        item.m_41751_(settings);
        // A spot clear of the built structure.
        BlockPos pos = new BlockPos(-50, 70, 0);
        ModRegistries.PROXY_CRAFTER_ITEM.get().m_40576_(new BlockPlaceContext(host.level, host.player, InteractionHand.MAIN_HAND, item,
                new BlockHitResult(new Vec3(-50, 70, 0), Direction.UP, pos, false)));
        RecursiveProxyBlockEntity placed = host.crafter(pos);
        // Only the two slots that hold the loop patterns are compared.
        for (int slot = 0; slot < 2; slot++) {
            assertTrue(ItemStack.m_41728_(crafter.patternInventory().m_8020_(slot), placed.patternInventory().m_8020_(slot)));
        }
    }

    @Test
    void stuckOutputsAreCancelledAfterTheIdleTicks() {
        Grid grid = new Grid(20, 1e12, 1);
        RecursiveProxyBlockEntity crafter = seeded(grid);
        craftIntoFullStorage(grid, crafter);
        // With a limit of 5 idle ticks, each of the five ticks still sees the output waiting, and
        // the sixth tick cancels it.
        System.setProperty("vallaria.watchdog.ticks", "5");
        try {
            for (int tick = 0; tick < 5; tick++) {
                assertFalse(crafter.pendingOutputsSnapshot().isEmpty(), "still waiting at idle tick " + tick);
                host.tick(grid);
            }
            host.tick(grid);
        } finally {
            // The property is cleared in finally so the short limit does not carry into other
            // tests.
            System.clearProperty("vallaria.watchdog.ticks");
        }
        assertTrue(crafter.pendingOutputsSnapshot().isEmpty());
    }
}
