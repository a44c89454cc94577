/*
 * Runs every job of the mod once on the stand-ins and prints one line of result per job. Host does the host's
 * part; each result here is read back from the mod's own code. Run from the repository root (README).
 */
package com.vallaria.example;

import vallaria.core.ConnectedTextureModel;
import vallaria.core.ModRegistries;
import vallaria.core.PatternPrewarmer;
import vallaria.core.ProxyMenu;
import vallaria.core.RecursionItems;
import vallaria.core.RecursiveCrafterConfig;
import vallaria.core.RecursiveProxyBlockEntity;
import vallaria.core.SkyMirrorChecker;

import appeng.api.config.Actionable;
import appeng.api.crafting.IPatternDetails;
import appeng.api.crafting.PatternDetailsHelper;
import appeng.api.networking.security.IActionSource;
import appeng.api.stacks.AEItemKey;
import appeng.integration.modules.igtooltip.TooltipProviders;
import appeng.me.Grid;
import appeng.me.GridNode;
import appeng.me.cluster.implementations.CraftingCPUCluster;
import appeng.util.SettingsFrom;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.List;
import java.util.stream.Collectors;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.client.model.data.ModelData;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.network.NetworkRegistry;

/**
 * Static-only driver. `main` runs every job in a fixed order on one shared Host, grid and crafter,
 * so later jobs depend on what earlier ones left behind: the solved loop, seeds in storage and the
 * grid's first pattern.
 */
public final class Example {
    private Example() {
    }

    /**
     * Each job prints one `job: result` line through `line`. The `System.exit(0)` at the end ends
     * the JVM whatever threads the host or the solves left running.
     */
    public static void main(String[] args) {
        // The real stderr is kept here so the tee can still pass every byte through to it.
        PrintStream err = System.err;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        // The tee is installed before `Host.get()`, so anything logged while the mod loads also
        // lands in `log`. Autoflush pushes each println through at once.
        System.setErr(new PrintStream(new TeeStream(err, log), true));
        // The first call loads the mod, starts the level and logs the player in; every job below
        // reads state built here.
        Host host = Host.get();

        // Only the first registered config's file name is printed.
        line("mod loads", "config " + ModLoadingContext.get().configs().get(0).getFileName()
                + "; blocks " + ModRegistries.PROXY_CRAFTER_BLOCK.getId() + ", " + ModRegistries.PROXY_CASING_BLOCK.getId()
                + "; block entity " + BuiltInRegistries.f_257049_.m_7981_(ModRegistries.PROXY_CRAFTER_BLOCK_ENTITY.get())
                + "; items " + ModRegistries.PROXY_CRAFTER_ITEM.getId() + ", " + ModRegistries.PROXY_CASING_ITEM.getId()
                + ", " + RecursionItems.RECURSIVE_PATTERN.getId() + "; menu " + ModRegistries.PROXY_CRAFTER_MENU.getId()
                + "; tab " + ModRegistries.MOD_TAB.getId() + "; channels " + NetworkRegistry.getChannelNames());
        // A non-null decode of a net-marked recursive pattern is what shows that common setup
        // registered the decoder.
        line("common setup", "recursive pattern decoder registered: "
                + (PatternDetailsHelper.decodePattern(host.recursivePattern(true), host.level) != null)
                + "; SKYMirror mode " + RecursiveCrafterConfig.SKYMirrorCalculationMode()
                + ", AE2 CPU bridge usable: " + SkyMirrorChecker.isUsable());
        // Takes the player's first received message, expected to be the one sent on the login
        // posted in Host. An empty list would throw here.
        Component welcome = host.player.receivedMessages.get(0);
        // `toHexString` drops leading zeros, so a colour below 0x100000 prints with fewer than six
        // digits.
        line("welcome", "\"" + welcome.getString() + "\" colour #"
                + Integer.toHexString(welcome.m_7383_().m_131135_().m_131265_()));
        // Only `example:` keys are listed, sorted so the line is stable from run to run. The
        // second lookup relies on `stone_and_gravel` having been indexed, since `inputs()` on a
        // missing entry would throw.
        line("recipe prewarm", "index holds " + PatternPrewarmer.snapshot().keySet().stream().filter(k -> k.startsWith("example:"))
                .sorted().collect(Collectors.toList()) + ", e.g. " + PatternPrewarmer.snapshot().get("example:stone_and_gravel").inputs());
        // `jeiIndexed` is how much the prewarm index grew across the JEI runtime start in Host.
        // The `vallaria:jei/` keys are those added entries.
        line("JEI harvest", host.jeiIndexed + " JEI recipes added (ingredient path and extractOne fallback): "
                + PatternPrewarmer.snapshot().keySet().stream().filter(k -> k.startsWith("vallaria:jei/")).sorted().collect(Collectors.toList()));

        // Each call builds 10 blocks further along x, so structures never overlap. The first call
        // centres the cube on (10,64,0) and returns the crafter at (10,64,-1).
        BlockPos pos = host.buildStructure();
        RecursiveProxyBlockEntity crafter = host.crafter(pos);
        // The storage capacity of 1,000,000 is the figure the auto-craft watchdog job later fills
        // up to with sand.
        Grid grid = host.connect(crafter, 1_000_000, 1.0e12);
        // Block entity tickers run inside `Host.tick`, so formation is read only after a tick.
        host.tick(grid);
        boolean formed = crafter.isFormed();
        // One step south of the crafter is the cube's centre, and +1,+1,+1 from there is a corner.
        // For example, crafter (10,64,-1) gives centre (10,64,0) and corner (11,65,1).
        BlockPos corner = pos.m_121945_(Direction.SOUTH).m_7918_(1, 1, 1);
        // The state is saved so the same casing can be put back after the broken case is read.
        BlockState casing = host.level.m_8055_(corner);
        host.level.m_7471_(corner, false);
        host.tick(grid);
        // Read after a tick, so the crafter has already reacted to the change at the corner.
        String broken = crafter.isFormed() + " (" + crafter.displayStatus() + ")";
        host.level.m_46597_(corner, casing);
        host.tick(grid);
        line("multiblock", "formed " + formed + "; a casing broken: formed " + broken + "; rebuilt: formed " + crafter.isFormed());

        // The menu opens on both sides. The two casts below expect each side's open menu to be a
        // ProxyMenu.
        host.use(pos);
        ProxyMenu server = (ProxyMenu) host.player.f_36096_;
        ProxyMenu client = (ProxyMenu) Minecraft.m_91087_().f_91074_.f_36096_;
        line("open the GUI", "server menu " + server.f_38839_.size() + " slots, client menu " + client.f_38839_.size()
                + " slots (" + client.patternSlots() + " pattern slots), screen " + Minecraft.m_91087_().f_91080_.getClass().getSimpleName());

        // Each loop pattern goes to server menu slot i in order, so the two patterns fill the
        // first two slots.
        List<ItemStack> loop = host.loopPatterns();
        for (int i = 0; i < loop.size(); i++) {
            server.f_38839_.get(i).m_5852_(loop.get(i));
        }
        // Captured before any tick, so the line shows the status before solving and then after it.
        String first = crafter.displayStatus().toString();
        // Solves run off the server thread, so this keeps ticking until the solve completes,
        // bounded by tickUntil's limit of about five seconds.
        host.tickUntil(() -> crafter.isSolveComplete(), grid);
        line("solve the loop", first + " then " + crafter.displayStatus() + "; seeds " + describe(crafter.requirements())
                + "; net in " + amounts(crafter.netInputs()) + "; net out " + amounts(crafter.netOutputs()));

        var storage = grid.getStorageService().getInventory();
        // Four stone and four cobblestone are offered as seeds; the 64 gravel is the stock the
        // later crafts draw on.
        storage.insert(AEItemKey.of(host.stone), 4, Actionable.MODULATE, IActionSource.empty());
        storage.insert(AEItemKey.of(host.cobblestone), 4, Actionable.MODULATE, IActionSource.empty());
        storage.insert(AEItemKey.of(host.gravel), 64, Actionable.MODULATE, IActionSource.empty());
        host.tickUntil(crafter::seedsReady, grid);
        // Stone left in ME, set against the 4 inserted, shows how much the crafter drew as seed.
        line("seeds", "seeds ready " + crafter.seedsReady() + "; " + describe(crafter.requirements()) + "; stone left in ME "
                + storage.getAvailableStacks().get(AEItemKey.of(host.stone)));
        GuiGraphics graphics = new GuiGraphics();
        // The screen opened in the GUI job draws into a recording GuiGraphics, whose `drawnText`
        // is printed next.
        Minecraft.m_91087_().f_91080_.m_88315_(graphics, 0, 0, 0f);
        System.out.println("    screen lines: " + graphics.drawnText);

        // Takes the crafting service's first pattern, expected once seeds are ready to be the
        // crafter's black-box net pattern.
        IPatternDetails net = grid.getCraftingService().getPatterns().get(0);
        // Power is sampled before submitting, so the difference afterwards includes idle drain
        // over every tick waited, not only the crafts.
        double power = grid.getEnergyService().getStoredPower();
        CraftingCPUCluster cpu = grid.submitJob(net, 3);
        // All 3 runs finish before anything below is read.
        host.tickUntil(() -> !cpu.isBusy(), grid);
        line("black-box craft", "3 runs of " + amounts(crafter.netInputs()) + " -> " + amounts(crafter.netOutputs())
                + ": flint in ME " + storage.getAvailableStacks().get(AEItemKey.of(host.flint)) + ", gravel left "
                + storage.getAvailableStacks().get(AEItemKey.of(host.gravel)) + ", AE drawn (crafts and idle) "
                + (long) (power - grid.getEnergyService().getStoredPower()));

        List<Component> tooltip = TooltipProviders.load().buildTooltip(crafter, host.player);
        line("tooltip", tooltip.stream().map(Component::getString).collect(Collectors.toList()).toString());
        // Decoded again only to report the result's class; `List.of` over the outputs array lists
        // its elements.
        IPatternDetails decoded = PatternDetailsHelper.decodePattern(host.recursivePattern(true), host.level);
        line("pattern item decode", "recursive_pattern decodes to " + decoded.getClass().getSimpleName() + " with outputs "
                + List.of(decoded.getOutputs()));

        BakedModel model = host.models.get(Host.CASING_MODEL);
        // One block east of the crafter, this is the casing beside it in the cube's north face,
        // e.g. (11,64,-1).
        BlockPos wall = pos.m_7918_(1, 0, 0);
        ModelData data = model.getModelData(host.level, wall, host.level.m_8055_(wall), ModelData.EMPTY);
        // `get(0)` expects the model to return at least one quad for the north face.
        BakedQuad quad = model.getQuads(host.level.m_8055_(wall), Direction.NORTH, RandomSource.m_216327_(), data, null).get(0);
        // The NORTH entry of the per-direction mask array is printed in binary, so leading zero
        // bits are dropped.
        line("connected textures", model.getClass().getSimpleName() + "; north face of a wall casing, neighbour mask "
                + Integer.toBinaryString(data.get(ConnectedTextureModel.CONNECTIONS)[Direction.NORTH.m_122411_()])
                + ", quad sprite " + quad.m_173410_().m_245424_().m_246162_());
        CreativeModeTab tab = ModRegistries.MOD_TAB.get();
        tab.m_269498_(new CreativeModeTab.ItemDisplayParameters(false));
        line("creative tab", tab.m_40786_().getString() + ": " + tab.m_261235_().stream()
                .map(s -> s.m_41611_().getString()).collect(Collectors.toList()));
        // Idle power is read from the crafter's node cast to GridNode; every other value comes
        // straight from RecursiveCrafterConfig.
        line("config", "patternSlots " + crafter.patternInventory().m_6643_() + ", idlePowerAe "
                + ((GridNode) crafter.getMainNode().getNode()).getIdlePowerUsage()
                + ", extraCosts " + RecursiveCrafterConfig.extraCosts() + ", craftPowerAe " + RecursiveCrafterConfig.craftPowerAe()
                + ", craftPowerFe " + RecursiveCrafterConfig.craftPowerFe() + ", SKYMirror " + RecursiveCrafterConfig.SKYMirrorCalculationMode());
        // The threshold printed is the `vallaria.watchdogMs` system property, or 4000 when it is
        // unset.
        line("planning watchdog", count(log, "SLOW planning") + " SLOW planning reports through the mod logger (threshold "
                + Long.getLong("vallaria.watchdogMs", 4000) + " ms)");

        int plain = runsInOneTick(host, grid, 4);
        // The mode is on only for the second measurement and switched back off, so every later job
        // runs with it off.
        RecursiveCrafterConfig.skyMirrorCalculationMode.set(true);
        int sky = runsInOneTick(host, grid, 4);
        RecursiveCrafterConfig.skyMirrorCalculationMode.set(false);
        line("SKYMirror mode", "a 4-run job: " + plain + " run(s) pushed in its first tick with the mode off, " + sky + " with it on");

        CompoundTag settings = new CompoundTag();
        // The settings exported for a dismantle are carried on a fresh crafter item, and the
        // placed copy shows whether its patterns survived the round trip.
        crafter.exportSettings(SettingsFrom.DISMANTLE_ITEM, settings, host.player);
        ItemStack item = new ItemStack(ModRegistries.PROXY_CRAFTER_ITEM.get());
        item.m_41751_(settings);
        BlockPos placed = new BlockPos(0, 80, 0);
        ModRegistries.PROXY_CRAFTER_ITEM.get().m_40576_(new BlockPlaceContext(host.level, host.player, InteractionHand.MAIN_HAND, item,
                new BlockHitResult(new Vec3(0, 80, 0), Direction.UP, placed, false)));
        RecursiveProxyBlockEntity copy = host.crafter(placed);
        // The patterns held equal the slot count minus the empty slots; for example, 9 slots with
        // 7 empty gives 2.
        line("dismantle and place", "placed crafter holds " + (copy.patternInventory().m_6643_() - emptySlots(copy))
                + " patterns from the item");

        Minecraft mc = Minecraft.m_91087_();
        // Cleared first, so the count reflects only the client-side casing placement below.
        mc.f_91060_.dirty.clear();
        mc.f_91073_.m_46597_(new BlockPos(5, 5, 5), ModRegistries.PROXY_CASING_BLOCK.get().m_49966_());
        line("render refresh", "a casing placed on the client marked " + mc.f_91060_.dirty.size() + " cells dirty");

        CraftingCPUCluster stuck = grid.submitJob(net, 1);
        // Fills storage to its 1,000,000 capacity so the crafter's output has no room. For
        // example, with 200 stored this inserts 999,800 sand.
        storage.insert(AEItemKey.of(host.sand), 1_000_000 - grid.getStorageService().getStoredTotal(), Actionable.MODULATE,
                IActionSource.empty());
        // First waits for an output to become pending, then counts the idle ticks until it clears,
        // capped at 1000.
        host.tickUntil(() -> !crafter.pendingOutputsSnapshot().isEmpty(), grid);
        int waited = 0;
        while (!crafter.pendingOutputsSnapshot().isEmpty() && waited < 1000) {
            host.tick(grid);
            waited++;
        }
        // The property is printed as set, or "0" when absent; a null `stuck` means the job did not
        // start.
        line("auto-craft watchdog", "undeliverable output " + (crafter.pendingOutputsSnapshot().isEmpty()
                ? "cancelled after " + waited + " idle ticks" : "still pending") + " (vallaria.watchdog.ticks="
                + System.getProperty("vallaria.watchdog.ticks", "0") + "), job " + (stuck == null ? "not started" : "submitted"));
        System.exit(0);
    }

    /**
     * Puts `runs` gravel into storage, submits a job of that many runs, and returns only the flint
     * made in the first two ticks (e.g. 1 of 4). It then waits for the CPU to go idle, so the next
     * call starts clean.
     */
    private static int runsInOneTick(Host host, Grid grid, int runs) {
        var storage = grid.getStorageService().getInventory();
        storage.insert(AEItemKey.of(host.gravel), runs, Actionable.MODULATE, IActionSource.empty());
        CraftingCPUCluster cpu = grid.submitJob(grid.getCraftingService().getPatterns().get(0), runs);
        long before = storage.getAvailableStacks().get(AEItemKey.of(host.flint));
        host.tick(grid);
        host.tick(grid);
        long made = storage.getAvailableStacks().get(AEItemKey.of(host.flint)) - before;
        host.tickUntil(() -> !cpu.isBusy(), grid);
        return (int) made;
    }

    /**
     * Checks every slot of the pattern inventory; returns 0 when all are filled.
     */
    private static int emptySlots(RecursiveProxyBlockEntity crafter) {
        int empty = 0;
        for (int i = 0; i < crafter.patternInventory().m_6643_(); i++) {
            empty += crafter.patternInventory().m_8020_(i).m_41619_() ? 1 : 0;
        }
        return empty;
    }

    /**
     * Formats each entry as key, then have/required, e.g. "stone 2/4".
     */
    private static String describe(List<ProxyMenu.RequirementEntry> entries) {
        return entries.stream().map(e -> e.key() + " " + e.have() + "/" + e.required()).collect(Collectors.toList()).toString();
    }

    private static String amounts(List<ProxyMenu.AmountEntry> entries) {
        return entries.stream().map(e -> e.amount() + " " + e.key()).collect(Collectors.toList()).toString();
    }

    /**
     * Splitting with limit -1 keeps trailing empty pieces, so pieces minus one equals the
     * occurrences, even one at the very end. For example, "x SLOW planning" splits into 2 pieces,
     * giving 1. The text is taken as a regex.
     */
    private static long count(ByteArrayOutputStream log, String text) {
        String all = log.toString();
        return all.isEmpty() ? 0 : all.split(text, -1).length - 1;
    }

    private static void line(String job, String result) {
        System.out.println(job + ": " + result);
    }

    /** Copies what the logger writes to stderr so that the planning watchdog line can count the watchdog's reports. */
    private static final class TeeStream extends OutputStream {
        private final PrintStream out;
        private final ByteArrayOutputStream copy;

        TeeStream(PrintStream out, ByteArrayOutputStream copy) {
            this.out = out;
            this.copy = copy;
        }

        /**
         * Only `write(int)` is overridden, so bulk writes pass through here byte by byte.
         * `synchronized` keeps concurrent writers' bytes in the same order in both targets.
         */
        @Override
        public synchronized void write(int b) {
            out.write(b);
            copy.write(b);
        }
    }
}
