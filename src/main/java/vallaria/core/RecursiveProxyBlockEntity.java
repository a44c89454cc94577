/*
 * The crafter's block entity. It checks its 3x3x3 structure, holds encoded AE2 patterns, solves their loop
 * off the server thread, keeps the loop's seed items taken from ME storage, and offers AE2 one net pattern
 * while the structure is formed, the loop is productive and the seeds are held. A pushed craft pays its power
 * in AE, else in FE from the crafter's own buffer, else owes it; outputs wait in a pending list until ME
 * storage takes them and nothing is owed.
 */
package vallaria.core;

import vallaria.core.CraftStatuses.CraftStatus;

import appeng.api.config.Actionable;
import appeng.api.config.PowerMultiplier;
import appeng.api.crafting.IPatternDetails;
import appeng.api.crafting.PatternDetailsHelper;
import appeng.api.networking.IGrid;
import appeng.api.networking.crafting.ICraftingProvider;
import appeng.api.networking.security.IActionSource;
import appeng.api.networking.storage.IStorageService;
import appeng.api.stacks.AEKey;
import appeng.api.stacks.GenericStack;
import appeng.api.stacks.KeyCounter;
import appeng.blockentity.grid.AENetworkBlockEntity;
import appeng.util.SettingsFrom;

import com.vallaria.VallaRia;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.common.capabilities.Capability;
import net.minecraftforge.common.capabilities.ForgeCapabilities;
import net.minecraftforge.common.util.LazyOptional;
import net.minecraftforge.energy.EnergyStorage;

import org.jetbrains.annotations.Nullable;

public class RecursiveProxyBlockEntity extends AENetworkBlockEntity implements MenuProvider, ICraftingProvider {
    private final SimpleContainer patterns;
    private final EnergyStorage energy;
    private final LazyOptional<EnergyStorage> energyCapability;
    /**
     * The code only calls extractInput to raise held seed amounts and drainInput to lower them. It
     * treats a positive return as a real change.
     */
    private final SeedPool seeds = new SeedPool(Integer.MAX_VALUE, Long.MAX_VALUE, 0, 0);
    /**
     * Maps seed ids back to AE keys so held seeds can be reinserted into storage and saved.
     * Entries are added but never removed here.
     */
    private final Map<String, AEKey> seedKeys = new HashMap<>();
    /**
     * Crafted outputs not yet accepted by ME storage, in insertion order; deliver empties it over
     * later ticks.
     */
    private final Map<AEKey, Long> pendingOutputs = new LinkedHashMap<>();
    private boolean formed;
    /**
     * Starts true so the first server tick checks the structure.
     */
    private boolean recheckDue = true;
    private boolean offered;
    private boolean lastActive;
    /**
     * Request counter: a solve is due whenever started differs from requested. Starting at 1
     * against started = 0 makes the first tick start one.
     */
    private int requested = 1;
    private int started;
    /**
     * Index version seen when the last solve started; a different PatternPrewarmer.version()
     * triggers a new solve once the current one completes.
     */
    private int prewarmVersion = Integer.MIN_VALUE;
    /**
     * Volatile because the async worker writes it and the server thread reads and clears it.
     */
    private volatile Solution finished;
    /**
     * Request 0 never matches requested (at least 1), so isSolveComplete stays false until a real
     * result is applied.
     */
    private Solution solution = Solution.empty(CraftStatus.EMPTY, 0);
    private int generation;
    /**
     * Bumped on every change the menu shows; ProxyMenu compares it to decide when to send a
     * snapshot.
     */
    private int revision;
    /**
     * Debt for crafts not yet paid for, kept in both units; paying a chunk in either unit settles
     * that chunk in both.
     */
    private double debtAe;
    private long debtFe;
    private int idleTicks;

    /** The outcome of one solve, made off the server thread and applied on it. */
    private record Solution(int request, CraftStatus status, Map<String, Long> seeds, Map<String, AEKey> keys,
                            List<GenericStack> inputs, List<GenericStack> outputs, RecursivePatternDetails pattern) {
        static Solution empty(CraftStatus status, int request) {
            return new Solution(request, status, Map.of(), Map.of(), List.of(), List.of(), null);
        }
    }

    public RecursiveProxyBlockEntity(BlockPos pos, BlockState state) {
        super(ModRegistries.PROXY_CRAFTER_BLOCK_ENTITY.get(), pos, state);
        // Accepts only encoded patterns, and every content change goes through onPatternsChanged,
        // so any slot edit requests a new solve.
        this.patterns = new SimpleContainer(RecursiveCrafterConfig.patternSlots()) {
            @Override
            public boolean m_7013_(int slot, ItemStack stack) {
                return PatternDetailsHelper.isEncodedPattern(stack);
            }

            @Override
            public void m_6596_() {
                super.m_6596_();
                onPatternsChanged();
            }
        };
        // Buffer capacity equals one craft's FE cost.
        this.energy = new EnergyStorage(RecursiveCrafterConfig.craftPowerFe());
        this.energyCapability = LazyOptional.of(() -> this.energy);
        getMainNode().setIdlePowerUsage(RecursiveCrafterConfig.idlePowerAe());
        getMainNode().addService(ICraftingProvider.class, this);
    }

    // ── formation ────────────────────────────────────────────────────────────

    public boolean isFormed() {
        return formed;
    }

    public void recheckFormationNextTick() {
        recheckDue = true;
    }

    /** Reads the 3x3x3 cube one block behind the crafter and stores whether it forms the structure. */
    public void recheckFormation() {
        Level level = m_58904_();
        if (level == null) {
            return;
        }
        BlockPos pos = m_58899_();
        // The cube is centred on the block directly behind the crafter, opposite its facing, so
        // the crafter occupies the middle of one cube face.
        Direction facing = m_58900_().m_61143_(ProxyCrafterBlock.FACING);
        BlockPos center = pos.m_121945_(facing.m_122424_());
        int[][][] states = new int[3][3][3];
        for (int x = 0; x < 3; x++) {
            for (int y = 0; y < 3; y++) {
                for (int z = 0; z < 3; z++) {
                    BlockPos cell = center.m_7918_(x - 1, y - 1, z - 1);
                    if (cell.equals(pos)) {
                        // The crafter's own cell is marked STATE_SIDE. Casing at cube index
                        // (1,1,1) is STATE_CENTER, casing anywhere else is STATE_FILLER, and any
                        // other block is STATE_NONE.
                        states[x][y][z] = StructureRules.STATE_SIDE;
                    } else if (level.m_8055_(cell).m_60734_() instanceof ProxyCasingBlock) {
                        states[x][y][z] = x == 1 && y == 1 && z == 1 ? StructureRules.STATE_CENTER : StructureRules.STATE_FILLER;
                    } else {
                        states[x][y][z] = StructureRules.STATE_NONE;
                    }
                }
            }
        }
        boolean now = StructureRules.isFormed(states);
        // Only a change in formed state bumps requested, because moveSeeds and the offer both
        // depend on it.
        if (now != formed) {
            formed = now;
            requested++;
            revision++;
            m_6596_();
        }
    }

    // ── patterns and solving ─────────────────────────────────────────────────

    public SimpleContainer patternInventory() {
        return patterns;
    }

    private void onPatternsChanged() {
        // Any pattern edit invalidates the current solution; isSolveComplete turns false until a
        // solve for the new request lands.
        requested++;
        revision++;
        m_6596_();
    }

    private boolean hasPatterns() {
        return !patterns.m_7983_();
    }

    private void startSolve() {
        // Records which request this solve serves and which index version it reads.
        started = requested;
        prewarmVersion = PatternPrewarmer.version();
        int request = started;
        List<ItemStack> stacks = new ArrayList<>();
        // Copies of the stacks go to the worker, so later slot edits on the server thread do not
        // touch what it reads.
        for (int slot = 0; slot < patterns.m_6643_(); slot++) {
            if (!patterns.m_8020_(slot).m_41619_()) {
                stacks.add(patterns.m_8020_(slot).m_41777_());
            }
        }
        Level level = m_58904_();
        String description = "recursive proxy crafter at " + m_58899_() + " with " + stacks.size() + " patterns";
        revision++;
        // The worker always leaves a result in finished: a throw becomes NO_CYCLE, so the server
        // thread can still reach a complete state. The finally block closes the planning watchdog
        // even on failure.
        AsyncExecutor.run(() -> {
            PlanningWatchdog.beginPlanning(description);
            try {
                finished = solve(request, stacks, level);
            } catch (Throwable t) {
                finished = Solution.empty(CraftStatus.NO_CYCLE, request);
                VallaRia.LOGGER.debug("[VallaRia][solve] failed", t);
            } finally {
                PlanningWatchdog.endPlanning();
            }
        });
    }

    /**
     * Builds one CraftPattern per decoded pattern, keyed by item id strings, and fills keys so ids
     * can be turned back into AE keys.
     */
    private static Solution solve(int request, List<ItemStack> stacks, Level level) {
        Map<String, AEKey> keys = new HashMap<>();
        List<CraftPattern> crafts = new ArrayList<>();
        for (ItemStack stack : stacks) {
            IPatternDetails details = PatternDetailsHelper.decodePattern(stack, level);
            if (details == null) {
                continue;
            }
            List<NamedAmount> inputs = new ArrayList<>();
            List<NamedAmount> outputs = new ArrayList<>();
            Map<String, NamedAmount> returns = new HashMap<>();
            for (IPatternDetails.IInput input : details.getInputs()) {
                // Only the first possible input is used; alternatives are ignored. The amount is
                // that stack times the multiplier, so 2 of an item with multiplier 3 counts as 6.
                GenericStack first = input.getPossibleInputs()[0];
                String id = KeyIdentifiers.id(first.what());
                keys.put(id, first.what());
                long amount = first.amount() * input.getMultiplier();
                inputs.add(new NamedAmount(id, amount));
                AEKey remaining = input.getRemainingKey(first.what());
                // When the input leaves a remaining key, the pattern is told it gets that key back
                // in the same amount, listed under the input's id.
                if (remaining != null) {
                    keys.put(KeyIdentifiers.id(remaining), remaining);
                    returns.put(id, new NamedAmount(KeyIdentifiers.id(remaining), amount));
                }
            }
            for (GenericStack output : details.getOutputs()) {
                String id = KeyIdentifiers.id(output.what());
                keys.put(id, output.what());
                outputs.add(new NamedAmount(id, output.amount()));
            }
            // With recipe verification on, patterns that match no indexed recipe are dropped, not
            // failed.
            if (RecursiveCrafterConfig.verifyRecipes() && !PatternPrewarmer.verify(toMap(inputs), toMap(outputs))) {
                VallaRia.LOGGER.debug("[VallaRia][solve] pattern matches no known recipe: {} -> {}", inputs, outputs);
                continue;
            }
            // Names follow the count of kept crafts, so dropped patterns leave no gaps.
            crafts.add(CraftPattern.withReturns("pattern" + crafts.size(), inputs, outputs, returns));
        }
        if (crafts.isEmpty()) {
            return Solution.empty(CraftStatus.EMPTY, request);
        }
        Set<String> consumed = new HashSet<>();
        Set<String> produced = new HashSet<>();
        for (CraftPattern craft : crafts) {
            craft.getInputs().forEach(amount -> consumed.add(amount.id()));
            craft.getOutputs().forEach(amount -> produced.add(amount.id()));
        }
        // Leaves are ids both consumed and produced inside the loop. For A->B and B->A+C, consumed
        // is {A,B} and produced is {A,B,C}, so leaves are {A,B}.
        Set<String> leaves = new HashSet<>(consumed);
        leaves.retainAll(produced);
        // Tries the steady-state solver first and falls back to enumerating the nullspace of the
        // leaf matrix only when it returns null. Exactly one multiplier vector is needed: none
        // gives NO_CYCLE, more than one gives MULTIPLE_CYCLES.
        List<long[]> solutions = SteadyStateSolver.solve(crafts, leaves);
        if (solutions == null) {
            solutions = Nullspace.enumerateSolutions(matrix(crafts, leaves), Nullspace.MAX_ENUMERATION);
        }
        if (solutions == null || solutions.isEmpty()) {
            return Solution.empty(CraftStatus.NO_CYCLE, request);
        }
        if (solutions.size() > 1) {
            return Solution.empty(CraftStatus.MULTIPLE_CYCLES, request);
        }
        // For each item, the net amount is the sum over crafts of (out - in) * times. For each
        // craft, the leaf inputs it consumes are recorded; MapMerger combines these into the seed
        // requirements.
        long[] multipliers = solutions.get(0);
        Map<String, Long> net = new LinkedHashMap<>();
        List<Map<String, Long>> leafInputs = new ArrayList<>();
        for (int i = 0; i < crafts.size(); i++) {
            CraftPattern craft = crafts.get(i);
            long times = multipliers[i];
            Map<String, Long> leafIn = new HashMap<>();
            for (NamedAmount in : craft.getInputs()) {
                net.merge(in.id(), -in.amount() * times, Long::sum);
                if (leaves.contains(in.id())) {
                    leafIn.put(in.id(), in.amount() * times);
                }
            }
            for (NamedAmount out : craft.getOutputs()) {
                net.merge(out.id(), out.amount() * times, Long::sum);
            }
            leafInputs.add(leafIn);
        }
        // Only a loop that yields something and never runs a leaf negative becomes a pattern.
        if (classify(net, leaves) != ReactionClass.PRODUCTIVE) {
            return Solution.empty(CraftStatus.NOT_PRODUCTIVE, request);
        }
        List<GenericStack> inputs = new ArrayList<>();
        List<GenericStack> outputs = new ArrayList<>();
        // A negative net becomes a pattern input and a positive one an output; zero nets are left
        // out. Config extra costs are then appended as inputs.
        net.forEach((id, amount) -> {
            if (amount < 0) {
                inputs.add(new GenericStack(keys.get(id), -amount));
            } else if (amount > 0) {
                outputs.add(new GenericStack(keys.get(id), amount));
            }
        });
        inputs.addAll(RecursiveCrafterConfig.extraCosts());
        RecursivePatternDetails pattern = RecursivePatternDetails.of(new RecursionData(true, inputs, outputs,
                new ItemStack(ModRegistries.PROXY_CRAFTER_ITEM.get()), null));
        return new Solution(request, CraftStatus.READY, MapMerger.merge(leafInputs), keys, inputs, outputs, pattern);
    }

    /**
     * Rows are leaves and columns are crafts. Each cell is out minus in, so for craft 0 = A->B the
     * row A, column 0 cell is -1.
     */
    private static Fraction[][] matrix(List<CraftPattern> crafts, Set<String> leaves) {
        List<String> rows = new ArrayList<>(leaves);
        Fraction[][] matrix = new Fraction[rows.size()][crafts.size()];
        for (int row = 0; row < rows.size(); row++) {
            for (int column = 0; column < crafts.size(); column++) {
                CraftPattern craft = crafts.get(column);
                String id = rows.get(row);
                matrix[row][column] = Fraction.of(craft.amountOut(id) - craft.amountIn(id));
            }
        }
        return matrix;
    }

    /**
     * Examples with leaves {A,B}: net {C:+1} is PRODUCTIVE, {A:-1, C:+1} is LOSSY, {A:-1} is
     * SELF_DESTRUCTIVE, {D:-1} is PURE_CONSUMPTION, and an empty or all-zero map is ZERO_NET.
     */
    static ReactionClass classify(Map<String, Long> net, Set<String> leaves) {
        boolean above = false;
        boolean below = false;
        boolean leafBelow = false;
        for (Map.Entry<String, Long> entry : net.entrySet()) {
            above |= entry.getValue() > 0;
            below |= entry.getValue() < 0;
            leafBelow |= entry.getValue() < 0 && leaves.contains(entry.getKey());
        }
        if (!above && !below) {
            return ReactionClass.ZERO_NET;
        }
        if (leafBelow) {
            return above ? ReactionClass.LOSSY : ReactionClass.SELF_DESTRUCTIVE;
        }
        return above ? ReactionClass.PRODUCTIVE : ReactionClass.PURE_CONSUMPTION;
    }

    /**
     * Sums duplicate ids, so two inputs of the same item count once with their total.
     */
    private static Map<String, Long> toMap(List<NamedAmount> amounts) {
        Map<String, Long> map = new LinkedHashMap<>();
        amounts.forEach(amount -> map.merge(amount.id(), amount.amount(), Long::sum));
        return map;
    }

    public CraftStatus displayStatus() {
        // Formation is checked first, then patterns, so an unformed crafter reports FORMING even
        // with a ready solution.
        if (!formed) {
            return CraftStatus.FORMING;
        }
        if (!hasPatterns()) {
            return CraftStatus.EMPTY;
        }
        return isSolveComplete() ? solution.status() : CraftStatus.SOLVING;
    }

    public boolean isSolveComplete() {
        // Complete means no result is waiting and the applied solution answers the latest request.
        return finished == null && solution.request() == requested;
    }

    // ── server tick ──────────────────────────────────────────────────────────

    public void serverTick() {
        if (recheckDue) {
            recheckDue = false;
            recheckFormation();
        }
        // A result for an older request is cleared but not applied, and the next check starts a
        // solve for the current request.
        Solution done = finished;
        if (done != null) {
            finished = null;
            if (done.request() == requested) {
                solution = done;
                generation++;
                revision++;
            }
        }
        // Since && binds before ||, a solve starts when the request moved and no result is
        // waiting, or when the recipe index changed after a complete solve. In the second case
        // requested is bumped, so only the new result is accepted.
        if (started != requested && finished == null || PatternPrewarmer.version() != prewarmVersion && isSolveComplete()) {
            if (started == requested) {
                requested++;
            }
            startSolve();
        }
        IGrid grid = getMainNode().getGrid();
        boolean activity = false;
        // Storage and power work waits for a complete solve, so seeds always follow the applied
        // solution.
        if (grid != null && isSolveComplete()) {
            moveSeeds(grid.getStorageService());
            activity = payDebt(grid);
            // Outputs are held back while any debt remains, so unpaid crafts are not delivered.
            if (!isPowerWaiting()) {
                activity |= deliver(grid.getStorageService());
            }
            if (RecursiveCrafterConfig.SKYMirrorCalculationMode()) {
                SkyMirrorChecker.force(grid, true);
            }
        }
        boolean active = getMainNode().isActive();
        if (active != lastActive) {
            lastActive = active;
            revision++;
        }
        // When the offer flips, AE2 is asked to update so it queries getAvailablePatterns again.
        boolean offer = formed && solution.status() == CraftStatus.READY && isSolveComplete() && seedsReady();
        if (offer != offered) {
            offered = offer;
            revision++;
            ICraftingProvider.requestUpdate(getMainNode());
        }
        watchdog(activity);
    }

    private void moveSeeds(IStorageService storage) {
        Map<String, Long> required = solution.seeds();
        for (Map.Entry<String, Long> entry : required.entrySet()) {
            seedKeys.putIfAbsent(entry.getKey(), solution.keys().get(entry.getKey()));
            // Pulls only while formed; when unformed, missing is 0. Example: required A=4, held 1,
            // so 3 are extracted.
            long missing = formed ? entry.getValue() - seeds.getInputs().getOrDefault(entry.getKey(), 0L) : 0;
            if (missing > 0) {
                long taken = storage.getInventory().extract(seedKeys.get(entry.getKey()), missing,
                        Actionable.MODULATE, IActionSource.empty());
                if (seeds.extractInput(entry.getKey(), taken, false) > 0) {
                    revision++;
                }
            }
        }
        // Returns anything above the requirement, including every held seed that the current
        // solution no longer needs. Held 6 with required 4 sends 2 back.
        for (Map.Entry<String, Long> held : seeds.getInputs().entrySet()) {
            long extra = held.getValue() - required.getOrDefault(held.getKey(), 0L);
            if (extra > 0) {
                long returned = storage.getInventory().insert(seedKeys.get(held.getKey()), extra,
                        Actionable.MODULATE, IActionSource.empty());
                if (seeds.drainInput(held.getKey(), returned, false) > 0) {
                    revision++;
                    m_6596_();
                }
            }
        }
    }

    public boolean seedsReady() {
        // Each seed must be held at the full amount the solution needs; a solution with no seeds
        // is ready as soon as it is READY.
        if (solution.status() != CraftStatus.READY) {
            return false;
        }
        Map<String, Long> held = seeds.getInputs();
        for (Map.Entry<String, Long> entry : solution.seeds().entrySet()) {
            if (held.getOrDefault(entry.getKey(), 0L) < entry.getValue()) {
                return false;
            }
        }
        return true;
    }

    private boolean payDebt(IGrid grid) {
        boolean paid = false;
        // Pays at most one craft's cost per step, trying AE first and then FE, and stops when
        // neither can pay. A debt of 30 AE with a craft cost of 10 takes three steps. If both
        // capped chunks are zero, the debt is cleared so the loop can end.
        while (isPowerWaiting()) {
            double ae = Math.min(debtAe, RecursiveCrafterConfig.craftPowerAe());
            long fe = Math.min(debtFe, RecursiveCrafterConfig.craftPowerFe());
            if (ae <= 0.0 && fe <= 0L) {
                debtAe = 0.0;
                debtFe = 0L;
            } else if (!payAe(grid, ae) && !payFe(fe)) {
                break;
            }
            debtAe = Math.max(0.0, debtAe - ae);
            debtFe = Math.max(0L, debtFe - fe);
            paid = true;
            m_6596_();
        }
        return paid;
    }

    private static boolean payAe(IGrid grid, double amount) {
        if (amount <= 0.0) {
            return true;
        }
        // Simulates first and accepts a shortfall of up to 0.001 AE. Only then does it extract for
        // real, so a failed check takes nothing.
        if (grid == null
                || grid.getEnergyService().extractAEPower(amount, Actionable.SIMULATE, PowerMultiplier.CONFIG) < amount - 0.001) {
            return false;
        }
        grid.getEnergyService().extractAEPower(amount, Actionable.MODULATE, PowerMultiplier.CONFIG);
        return true;
    }

    private boolean payFe(long amount) {
        if (amount <= 0L) {
            return true;
        }
        // Pays only from the crafter's own buffer and only the whole amount; a partial buffer pays
        // nothing.
        if (energy.getEnergyStored() < amount) {
            return false;
        }
        energy.extractEnergy((int) amount, false);
        return true;
    }

    private boolean deliver(IStorageService storage) {
        boolean delivered = false;
        // Iterates over a copy because entries are updated or removed during the loop; a partial
        // insert keeps the remainder for later ticks.
        for (Map.Entry<AEKey, Long> entry : new ArrayList<>(pendingOutputs.entrySet())) {
            long inserted = storage.getInventory().insert(entry.getKey(), entry.getValue(), Actionable.MODULATE,
                    IActionSource.empty());
            if (inserted > 0) {
                delivered = true;
                long left = entry.getValue() - inserted;
                if (left > 0) {
                    pendingOutputs.put(entry.getKey(), left);
                } else {
                    pendingOutputs.remove(entry.getKey());
                }
            }
        }
        if (delivered) {
            m_6596_();
        }
        return delivered;
    }

    private void watchdog(boolean activity) {
        // The idle count advances only while outputs or debt are pending. CANCEL drops both after
        // the configured idle ticks, and any other decision resets the count.
        boolean armed = !pendingOutputs.isEmpty() || isPowerWaiting();
        switch (WatchdogConfig.decideAction(armed, idleTicks, activity, WatchdogConfig.readTicksProperty())) {
            case WAITING -> idleTicks++;
            case CANCEL -> {
                VallaRia.LOGGER.warn("[VallaRia][watchdog] crafter at {} idle for {} ticks: dropping {} pending outputs and debt {} AE / {} FE",
                        m_58899_(), idleTicks, pendingOutputs.size(), debtAe, debtFe);
                pendingOutputs.clear();
                debtAe = 0.0;
                debtFe = 0L;
                idleTicks = 0;
                revision++;
                m_6596_();
            }
            default -> idleTicks = 0;
        }
    }

    // ── AE2 crafting provider ────────────────────────────────────────────────

    @Override
    public List<IPatternDetails> getAvailablePatterns() {
        // Offers the single net pattern only while offered is set; otherwise AE2 sees no patterns.
        return offered && solution.pattern() != null ? List.of(solution.pattern()) : List.of();
    }

    @Override
    public boolean isBusy() {
        return isPowerWaiting();
    }

    @Override
    public boolean pushPattern(IPatternDetails details, KeyCounter[] inputs) {
        // Accepts only the exact pattern currently offered, and only while no debt is pending.
        if (!offered || isBusy() || solution.pattern() == null || !solution.pattern().equals(details)) {
            return false;
        }
        IGrid grid = getMainNode().getGrid();
        // One craft by default. A committed SkyMirror batch sets the count to its remaining value,
        // so remaining 5 means 5 crafts.
        long crafts = 1;
        if (RecursiveCrafterConfig.SKYMirrorCalculationMode()) {
            SkyMirrorChecker.PatternBatch batch = SkyMirrorChecker.resolve(grid, details);
            if (batch != null && batch.extract(m_58904_())) {
                batch.commit();
                crafts += batch.remaining() - 1;
            }
        }
        // Each craft is paid separately; one that cannot be paid adds a full craft's cost to both
        // debt counters.
        for (long craft = 0; craft < crafts; craft++) {
            if (!payAe(grid, RecursiveCrafterConfig.craftPowerAe()) && !payFe(RecursiveCrafterConfig.craftPowerFe())) {
                debtAe += RecursiveCrafterConfig.craftPowerAe();
                debtFe += RecursiveCrafterConfig.craftPowerFe();
            }
        }
        // Outputs are queued in the batch amount and delivered on later ticks.
        for (GenericStack output : details.getOutputs()) {
            pendingOutputs.merge(output.what(), output.amount() * crafts, Long::sum);
        }
        revision++;
        m_6596_();
        return true;
    }

    public boolean isPowerWaiting() {
        return debtAe > 0.0 || debtFe > 0L;
    }

    public Map<AEKey, Long> pendingOutputsSnapshot() {
        return Map.copyOf(pendingOutputs);
    }

    public double pendingCraftDebtAe() {
        return debtAe;
    }

    public long pendingCraftDebtFe() {
        return debtFe;
    }

    @Override
    public <T> LazyOptional<T> getCapability(Capability<T> capability, @Nullable Direction side) {
        return capability == ForgeCapabilities.ENERGY ? energyCapability.cast() : super.getCapability(capability, side);
    }

    // ── menu ─────────────────────────────────────────────────────────────────

    public void writeClientMenuData(FriendlyByteBuf buffer) {
        // Writes the position, then the slot count, in the order ProxyMenu's buffer constructor
        // reads them.
        buffer.m_130064_(m_58899_());
        buffer.m_130130_(patterns.m_6643_());
    }

    @Override
    public AbstractContainerMenu m_7208_(int containerId, Inventory inventory, Player player) {
        return new ProxyMenu(containerId, inventory, this);
    }

    @Override
    public Component m_5446_() {
        return Component.m_237115_("block.vallaria.recursive_proxy_crafter");
    }

    public int generation() {
        return generation;
    }

    public int revision() {
        return revision;
    }

    public boolean isActive() {
        return offered && getMainNode().isActive();
    }

    public List<ProxyMenu.RequirementEntry> requirements() {
        List<ProxyMenu.RequirementEntry> entries = new ArrayList<>();
        Map<String, Long> held = seeds.getInputs();
        // Pairs each required seed with the amount currently held; a seed with nothing held shows
        // 0.
        solution.seeds().forEach((id, required) -> entries.add(
                new ProxyMenu.RequirementEntry(solution.keys().get(id), required, held.getOrDefault(id, 0L))));
        return entries;
    }

    public List<ProxyMenu.AmountEntry> netInputs() {
        return amounts(solution.inputs());
    }

    public List<ProxyMenu.AmountEntry> netOutputs() {
        return amounts(solution.outputs());
    }

    private static List<ProxyMenu.AmountEntry> amounts(List<GenericStack> stacks) {
        List<ProxyMenu.AmountEntry> entries = new ArrayList<>();
        stacks.forEach(stack -> entries.add(new ProxyMenu.AmountEntry(stack.what(), stack.amount())));
        return entries;
    }

    // ── save, load and settings ──────────────────────────────────────────────

    @Override
    protected void m_183515_(CompoundTag tag) {
        super.m_183515_(tag);
        tag.m_128365_("patterns", writePatterns());
        ListTag seedList = new ListTag();
        // Seeds are saved as stacks through seedKeys, so each held id needs its key recorded.
        seeds.getInputs().forEach((id, amount) -> seedList.add(GenericStack.writeTag(new GenericStack(seedKeys.get(id), amount))));
        tag.m_128365_("seeds", seedList);
        ListTag pendingList = new ListTag();
        pendingOutputs.forEach((key, amount) -> pendingList.add(GenericStack.writeTag(new GenericStack(key, amount))));
        tag.m_128365_("pending", pendingList);
        tag.m_128347_("debtAe", debtAe);
        tag.m_128356_("debtFe", debtFe);
        tag.m_128405_("energy", energy.getEnergyStored());
    }

    @Override
    public void m_142466_(CompoundTag tag) {
        super.m_142466_(tag);
        // List type 10 reads compound entries. Saved seeds and pending outputs are added to the
        // current state, not replacing it.
        readPatterns(tag.m_128437_("patterns", 10));
        ListTag seedList = tag.m_128437_("seeds", 10);
        for (int i = 0; i < seedList.size(); i++) {
            GenericStack stack = GenericStack.readTag(seedList.m_128728_(i));
            if (stack != null) {
                seedKeys.put(KeyIdentifiers.id(stack.what()), stack.what());
                seeds.extractInput(KeyIdentifiers.id(stack.what()), stack.amount(), false);
            }
        }
        ListTag pendingList = tag.m_128437_("pending", 10);
        for (int i = 0; i < pendingList.size(); i++) {
            GenericStack stack = GenericStack.readTag(pendingList.m_128728_(i));
            if (stack != null) {
                pendingOutputs.merge(stack.what(), stack.amount(), Long::sum);
            }
        }
        debtAe = tag.m_128459_("debtAe");
        debtFe = tag.m_128454_("debtFe");
        // Adds the saved amount minus what is already stored; receiveEnergy applies the buffer's
        // own limits.
        energy.receiveEnergy(tag.m_128451_("energy") - energy.getEnergyStored(), false);
        // Formation is re-read on the next tick, since the loaded data holds no formed flag.
        recheckDue = true;
    }

    @Override
    public void exportSettings(SettingsFrom mode, CompoundTag output, @Nullable Player player) {
        super.exportSettings(mode, output, player);
        // Patterns are exported only when the block is dismantled into an item.
        if (mode == SettingsFrom.DISMANTLE_ITEM) {
            output.m_128365_("patterns", writePatterns());
        }
    }

    @Override
    public void importSettings(SettingsFrom mode, CompoundTag input, @Nullable Player player) {
        super.importSettings(mode, input, player);
        // Type 9 checks that "patterns" is a list before reading it.
        if (mode == SettingsFrom.DISMANTLE_ITEM && input.m_128425_("patterns", 9)) {
            readPatterns(input.m_128437_("patterns", 10));
        }
    }

    private ListTag writePatterns() {
        ListTag list = new ListTag();
        for (int slot = 0; slot < patterns.m_6643_(); slot++) {
            ItemStack stack = patterns.m_8020_(slot);
            if (!stack.m_41619_()) {
                CompoundTag entry = stack.m_41739_(new CompoundTag());
                // Each entry records its slot index so readPatterns can restore the layout.
                entry.m_128405_("Slot", slot);
                list.add(entry);
            }
        }
        return list;
    }

    private void readPatterns(ListTag list) {
        for (int i = 0; i < list.size(); i++) {
            CompoundTag entry = list.m_128728_(i);
            int slot = entry.m_128451_("Slot");
            // Slot indices outside the container are skipped.
            if (slot >= 0 && slot < patterns.m_6643_()) {
                patterns.m_6836_(slot, ItemStack.m_41712_(entry));
            }
        }
    }
}
