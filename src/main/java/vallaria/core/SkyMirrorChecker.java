/*
 * Reads and writes AE2 crafting CPU internals through reflection, for two purposes: overwriting
 * the first three usedOps slots of CPUs that are running this mod's patterns, and settling every
 * remaining run of one pattern task in a single step. ensureBridgeReady resolves fields in three
 * tiers (cluster and usedOps, then job, tasks and task value, then inventory, waitingFor,
 * timeTracker and addMaxItems). Each tier is tried only if the one before it succeeded, and the
 * result is recorded in flags that force and resolve read. Both of those return early when the
 * config mode is off or the parallel-pattern bridge is available. A PatternBatch from resolve must
 * be driven as extract, then commit or rollback.
 */
package vallaria.core;

import appeng.api.config.Actionable;
import appeng.api.crafting.IPatternDetails;
import appeng.api.networking.IGrid;
import appeng.api.networking.crafting.ICraftingCPU;
import appeng.api.stacks.AEKey;
import appeng.api.stacks.GenericStack;
import appeng.api.stacks.KeyCounter;
import appeng.crafting.inv.ICraftingInventory;
import appeng.crafting.inv.ListCraftingInventory;

import com.vallaria.VallaRia;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Map;

import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

import vallaria.internal.ThrottledLogger;

/**
 * 天玑（SKYMirrorCalculation）：通过反射读写 AE2 合成 CPU 的内部状态。
 * <p>
 * {@link #force} 为电网内的合成 CPU 预置 {@code CraftingCpuLogic.usedOps} 以放行；
 * {@link #resolve} 为同一样板剩余多次的任务提供整单一次发配句柄 {@link PatternBatch}。
 */
public final class SkyMirrorChecker {

    private static final int MAX_CAPACITY = 4096;

    /** 写入 usedOps 各槽的放行值 */
    private static final int POISON_VALUE = -1365;

    /**
     * Set last, inside the lock, so a thread that reads it as true also sees the reflective fields
     * stored before it.
     */
    private static volatile boolean initialized;
    private static volatile boolean bridgeUsable;

    /**
     * Written only in ensureBridgeReady, before initialized is set, and shared by every grid.
     */
    private static Class<?> cpuClass;
    private static Field craftingLogicField;
    private static Field usedOpsField;

    /** 精粒度判定：CraftingCpuLogic.job、ExecutingCraftingJob.tasks、TaskProgress.value */
    private static Field jobField;
    private static Field tasksField;
    /**
     * Package-visible because PatternBatch reads and writes it as well as this class.
     */
    static Field taskValueField;
    private static volatile boolean jobFieldsReady;

    /** 整单一次发配：CPU 仓、job 的 waitingFor / timeTracker 与 ElapsedTimeTracker#addMaxItems */
    private static Field inventoryField;
    static Field waitingForField;
    static Field timeTrackerField;
    static Method addMaxItemsMethod;
    private static volatile boolean storageReady;

    /** 仅用于调试日志去抖：上次强制放行的 CPU 数量，数量变化时才打一条 */
    private static int lastForcedCount = -1;

    private SkyMirrorChecker() {
    }

    /**
     * Runs the lookups once per JVM; later calls return at once even after a failure, so a tier
     * that failed stays off.
     */
    private static void ensureBridgeReady() {
        if (initialized) {
            return;
        }
        synchronized (SkyMirrorChecker.class) {
            if (initialized) {
                return;
            }
            try {
                Class<?> clusterClass = Class.forName("appeng.me.cluster.implementations.CraftingCPUCluster");
                // getField finds only public fields; usedOps and every later field use
                // getDeclaredField with setAccessible.
                Field craftingLogic = clusterClass.getField("craftingLogic");
                Field usedOps = Class.forName("appeng.crafting.execution.CraftingCpuLogic")
                        .getDeclaredField("usedOps");
                usedOps.setAccessible(true);

                // Assigned only after every lookup in the tier succeeds, so a partial failure
                // leaves these null and bridgeUsable false.
                cpuClass = clusterClass;
                craftingLogicField = craftingLogic;
                usedOpsField = usedOps;
                bridgeUsable = true;
            } catch (Throwable e) {
                bridgeUsable = false;
                VallaRia.LOGGER.debug("[VallaRia][SKYMirrorCalculation] AE2 CPU 预算桥不可用，天玑按未开启处理", e);
            }
            // The job tier is tried only with a working first tier; if it fails, force falls back
            // to the allowTickGranularity decision.
            if (bridgeUsable) {
                try {
                    Field job = Class.forName("appeng.crafting.execution.CraftingCpuLogic")
                            .getDeclaredField("job");
                    job.setAccessible(true);
                    Field tasks = Class.forName("appeng.crafting.execution.ExecutingCraftingJob")
                            .getDeclaredField("tasks");
                    tasks.setAccessible(true);
                    Field value = Class.forName("appeng.crafting.execution.ExecutingCraftingJob$TaskProgress")
                            .getDeclaredField("value");
                    value.setAccessible(true);
                    jobField = job;
                    tasksField = tasks;
                    taskValueField = value;
                    jobFieldsReady = true;
                } catch (Throwable e) {
                    jobFieldsReady = false;
                    VallaRia.LOGGER.debug(
                            "[VallaRia][SKYMirrorCalculation] 读不到 AE2 合成 job，退回「被推过才放行」的粗粒度判定", e);
                }
            }
            // The storage tier needs jobFieldsReady because resolve reads jobField and tasksField
            // before it touches the inventory.
            if (jobFieldsReady) {
                try {
                    Class<?> logicClass = Class.forName("appeng.crafting.execution.CraftingCpuLogic");
                    Class<?> jobClass = Class.forName("appeng.crafting.execution.ExecutingCraftingJob");
                    Field inventory = logicClass.getDeclaredField("inventory");
                    inventory.setAccessible(true);
                    Field waitingFor = jobClass.getDeclaredField("waitingFor");
                    waitingFor.setAccessible(true);
                    Field timeTracker = jobClass.getDeclaredField("timeTracker");
                    timeTracker.setAccessible(true);
                    // Resolved by its exact (long, AEKeyType) signature; addTrackerItems invokes
                    // it during commit.
                    Method addMaxItems = Class.forName("appeng.crafting.execution.ElapsedTimeTracker")
                            .getDeclaredMethod("addMaxItems", long.class,
                                    Class.forName("appeng.api.stacks.AEKeyType"));
                    addMaxItems.setAccessible(true);
                    inventoryField = inventory;
                    waitingForField = waitingFor;
                    timeTrackerField = timeTracker;
                    addMaxItemsMethod = addMaxItems;
                    storageReady = true;
                } catch (Throwable e) {
                    storageReady = false;
                    VallaRia.LOGGER.debug(
                            "[VallaRia][SKYMirrorCalculation] 读不到 AE2 CPU 仓，整单一次发配不可用，只剩逐次发配", e);
                }
            }
            if (bridgeUsable) {
                VallaRia.LOGGER.info("[VallaRia][SKYMirrorCalculation] 非 GTO 派单加速桥已挂上（粒度：{}）",
                        jobFieldsReady ? "仅本机所在的合成 job" : "被推过的 tick");
            }
            // Set even when a tier failed, so nothing is looked up again.
            initialized = true;
        }
    }

    /** 预算桥是否可用 */
    public static boolean isUsable() {
        // Reports only the first tier; resolve also needs storageReady.
        ensureBridgeReady();
        return bridgeUsable;
    }

    /**
     * 为电网内的合成 CPU 预置 usedOps 以放行。
     * @param allowTickGranularity 读不到合成 job（只有 tick 粗粒度）时是否仍放行
     * @return 本次放行的 CPU 数量
     */
    public static int force(IGrid grid, boolean allowTickGranularity) {
        if (grid == null) {
            return 0;
        }
        // The config mode is checked before the bridge, so with the mode off no reflection happens
        // at all.
        if (!RecursiveCrafterConfig.SKYMirrorCalculationMode()) {
            return 0;
        }
        // 并行样板桥可用时不在此处放行
        if (PatternBridge.isAvailable()) {
            return 0;
        }
        ensureBridgeReady();
        if (!bridgeUsable) {
            return 0;
        }
        int count = 0;
        // 本机任务的剩余总量，仅用于日志
        long total = 0L;
        try {
            for (ICraftingCPU cpu : grid.getCraftingService().getCpus()) {
                // Only CPUs of the cluster class carry the craftingLogic field read below.
                if (!cpuClass.isInstance(cpu)) {
                    continue;
                }
                Object cpuLogic = craftingLogicField.get(cpu);
                if (cpuLogic == null) {
                    continue;
                }
                // -1 marks a count that was not read; Math.max at the total keeps it from lowering
                // the logged sum.
                long itemCount = -1L;
                // With job fields, a CPU is forced only if its job holds at least one
                // RecursivePatternDetails task. Without them, allowTickGranularity alone decides.
                if (jobFieldsReady) {
                    itemCount = sumTaskCounts(cpuLogic);
                    if (itemCount < 0L) {
                        // 本机没有可判定的合成任务，不放行
                        continue;
                    }
                } else if (!allowTickGranularity) {
                    // 只有 tick 粗粒度且调用方不允许时不放行
                    continue;
                }
                // The array is changed in place, so the CPU logic sees the new values without the
                // field being set back; arrays shorter than three are skipped to keep the writes
                // in bounds.
                int[] usedOps = (int[]) usedOpsField.get(cpuLogic);
                if (usedOps == null || usedOps.length < 3) {
                    continue;
                }
                usedOps[0] = POISON_VALUE;
                usedOps[1] = POISON_VALUE;
                usedOps[2] = POISON_VALUE;
                count++;
                total += Math.max(0L, itemCount);
            }
        } catch (Throwable e) {
            // Any failure turns force off for the rest of the run because initialized stays true;
            // slots already written in this loop keep their values, and 0 is returned.
            bridgeUsable = false;
            VallaRia.LOGGER.debug("[VallaRia][SKYMirrorCalculation] 放行 AE2 合成 CPU 失败，天玑按未开启处理", e);
            return 0;
        }
        // Activity is reported on each call that forces at least one CPU, even when no debug line
        // is written.
        if (count > 0) {
            ThrottledLogger.activity();
        }
        // 仅在数量变化时打一条调试日志，避免刷屏
        if (count > 0 && count != lastForcedCount) {
            lastForcedCount = count;
            ThrottledLogger.debug("force", "[VallaRia][SKYMirrorCalculation] 放行合成 CPU ×{}，本机任务剩余 {} 次", count, total);
        } else if (count == 0) {
            lastForcedCount = 0;
        }
        return count;
    }

    // =========================
    //  整单一次发配
    // =========================

    /**
     * 在电网的合成 CPU 中查找与给定样板相同、剩余次数大于 1 的任务，返回整单一次发配句柄；
     * 条件不满足时返回 null（由逐次发配处理）。
     */
    @Nullable
    public static PatternBatch resolve(IGrid grid, IPatternDetails details) {
        if (grid == null || details == null) {
            return null;
        }
        if (!RecursiveCrafterConfig.SKYMirrorCalculationMode()) {
            return null;
        }
        // 并行样板桥可用时不在此处发配
        if (PatternBridge.isAvailable()) {
            return null;
        }
        ensureBridgeReady();
        // storageReady implies the two earlier tiers, so cpuClass, jobField and tasksField are all
        // set here.
        if (!storageReady) {
            return null;
        }
        try {
            for (ICraftingCPU cpu : grid.getCraftingService().getCpus()) {
                if (!cpuClass.isInstance(cpu)) {
                    continue;
                }
                Object cpuLogic = craftingLogicField.get(cpu);
                if (cpuLogic == null) {
                    continue;
                }
                Object job = jobField.get(cpuLogic);
                if (job == null) {
                    continue;
                }
                if (!(tasksField.get(job) instanceof Map<?, ?> tasks) || tasks.isEmpty()) {
                    continue;
                }
                for (var entry : tasks.entrySet()) {
                    Object key = entry.getKey();
                    // Matches by identity or equals; the first match across all CPUs decides the
                    // result.
                    if (key != details && (key == null || !key.equals(details))) {
                        continue;
                    }
                    Object value = entry.getValue();
                    if (value == null || taskValueField == null) {
                        continue;
                    }
                    // A match with one run or fewer, or with an unreadable value, ends the search
                    // with null instead of trying other CPUs.
                    if (!(taskValueField.get(value) instanceof Number number) || number.longValue() <= 1L) {
                        return null;
                    }
                    Object inventory = inventoryField.get(cpuLogic);
                    if (inventory == null) {
                        return null;
                    }
                    // The run count is captured now; the handle does not read it again.
                    return new PatternBatch(job, value, inventory, details, number.longValue());
                }
            }
        } catch (Throwable e) {
            // Any reflective failure yields null, which leaves dispatch to the per-run path.
            VallaRia.LOGGER.debug("[VallaRia][SKYMirrorCalculation] 解析整单发配句柄失败，退回逐次发配", e);
        }
        return null;
    }

    /** 对 job 的 tasks 中本 mod 样板（{@link RecursivePatternDetails}）的剩余次数求和；
     *  没有 job、没有任务或没有本 mod 样板的任务时返回 -1。 */
    private static long sumTaskCounts(Object cpuLogic) throws IllegalAccessException {
        // Example: tasks RecursivePatternDetails=3, RecursivePatternDetails=0 and one AE2 pattern give 3. A
        // RecursivePatternDetails task with no readable value counts as 0 but still makes the result 0
        // rather than -1.
        Object job = jobField.get(cpuLogic);
        if (job == null) {
            return -1L;
        }
        if (!(tasksField.get(job) instanceof Map<?, ?> tasks) || tasks.isEmpty()) {
            return -1L;
        }
        // -1 means no task of this mod has been seen yet; the first such task lifts it to 0
        // through Math.max before adding.
        long total = -1L;
        for (var entry : tasks.entrySet()) {
            if (!(entry.getKey() instanceof RecursivePatternDetails)) {
                continue;
            }
            long value = 0L;
            Object progress = entry.getValue();
            if (progress != null && taskValueField != null && taskValueField.get(progress) instanceof Number tNum) {
                value = tNum.longValue();
            }
            total = Math.max(0L, total) + value;
        }
        return total;
    }

    /**
     * 整单一次发配句柄：持有合成 job、任务进度与 CPU 仓，一次抽出剩余各次的输入，
     * 之后由 {@link #commit()} 结算或由 {@link #rollback()} 归还。
     */
    public static final class PatternBatch {
        private final Object job;
        private final Object taskProgress;
        private final Object inventory;
        private final IPatternDetails details;
        /** 任务剩余执行次数 */
        private final long remainingCount;
        /** extract 从 CPU 仓抽出的输入；commit／rollback 后置 null */
        private KeyCounter[] reserved;
        /** commit 时插入 waitingFor 的产物 */
        private final KeyCounter outputs = new KeyCounter();
        /** 输入的余留物，commit 时插入 waitingFor 并补记到 timeTracker */
        private final KeyCounter leftovers = new KeyCounter();

        /**
         * resolve builds it with the job, the task's progress object, the CPU inventory and the
         * run count found at lookup.
         */
        PatternBatch(Object job, Object taskProgress, Object inventory, IPatternDetails details, long remain) {
            this.job = job;
            this.taskProgress = taskProgress;
            this.inventory = inventory;
            this.details = details;
            this.remainingCount = remain;
        }

        /** 任务剩余执行次数 */
        public long remaining() {
            return remainingCount;
        }

        /**
         * 从 CPU 仓中抽出（剩余次数 − 1）次的输入，并记下对应的产物与余留物。
         * 之后应调用 commit 或 rollback。
         * @return 输入是否全部抽取成功
         */
        public boolean extract(Level level) {
            // With one run or fewer there is nothing to batch; reserved stays null, so a rollback
            // does nothing, and commit only writes 1 to the task value.
            if (remainingCount <= 1L) {
                return true;
            }
            if (inventory == null) {
                return false;
            }
            ICraftingInventory craftingInv = (ICraftingInventory) inventory;
            // One run is held back for normal dispatch, because commit sets the task value to 1.
            // Example: 5 runs left gives n = 4.
            long n = remainingCount - 1L;
            IPatternDetails.IInput[] inputs = details.getInputs();
            KeyCounter[] reserved = new KeyCounter[inputs == null ? 0 : inputs.length];
            // Stored before the loop so that rollback can return whatever earlier inputs took if a
            // later input fails.
            this.reserved = reserved;
            try {
                for (int i = 0; i < reserved.length; i++) {
                    IPatternDetails.IInput input = inputs[i];
                    KeyCounter bucket = new KeyCounter();
                    reserved[i] = bucket;
                    if (input == null) {
                        continue;
                    }
                    GenericStack[] options = input.getPossibleInputs();
                    if (options == null || options.length == 0) {
                        continue;
                    }
                    GenericStack chosen = null;
                    long chosenAmount = 0L;
                    for (GenericStack option : options) {
                        if (option == null || option.what() == null) {
                            continue;
                        }
                        // Example: multiplier 2, option amount 3 and n = 4 need 24. multiplyExact
                        // throws on overflow, which the catch below turns into a rollback and
                        // false.
                        long needed = Math.multiplyExact(
                                Math.multiplyExact(input.getMultiplier(), option.amount()), n);
                        if (needed <= 0L) {
                            continue;
                        }
                        // Options are tried in order; the first that can be extracted in full
                        // wins, and a partial amount is inserted back before the next option is
                        // tried.
                        long got = craftingInv.extract(option.what(), needed, Actionable.MODULATE);
                        if (got >= needed) {
                            chosen = option;
                            chosenAmount = needed;
                            bucket.add(option.what(), got);
                            break;
                        }
                        if (got > 0L) {
                            craftingInv.insert(option.what(), got, Actionable.MODULATE);
                        }
                    }
                    // No option was fully available, so everything taken for earlier inputs goes
                    // back to the CPU inventory.
                    if (chosen == null) {
                        rollback();
                        return false;
                    }
                    // 输入的余留物（如容器）记下，commit 时插入 job 的 waitingFor
                    AEKey remain = input.getRemainingKey(chosen.what());
                    if (remain != null) {
                        leftovers.add(remain, chosenAmount);
                    }
                }
                // 产物记下，commit 时整批插入 job 的 waitingFor
                GenericStack[] produced = details.getOutputs();
                if (produced != null) {
                    for (GenericStack stack : produced) {
                        if (stack != null && stack.what() != null && stack.amount() > 0L) {
                            outputs.add(stack.what(),
                                    Math.multiplyExact(stack.amount(), n));
                        }
                    }
                }
                return true;
            } catch (Throwable e) {
                rollback();
                VallaRia.LOGGER.error("[VallaRia][SKYMirrorCalculation] 整单发配抽输入时异常，退回逐次发配", e);
                return false;
            }
        }

        /** 将 extract 抽出的输入整笔插回 CPU 仓 */
        public void rollback() {
            // Null means nothing was extracted or the batch is already settled, so calling this
            // twice does nothing.
            if (reserved == null) {
                return;
            }
            try {
                ICraftingInventory craftingInv = (ICraftingInventory) inventory;
                for (KeyCounter bucket : reserved) {
                    if (bucket == null) {
                        continue;
                    }
                    for (var e : bucket) {
                        craftingInv.insert(e.getKey(), e.getLongValue(), Actionable.MODULATE);
                    }
                }
            } catch (Throwable e) {
                VallaRia.LOGGER.error("[VallaRia][SKYMirrorCalculation] 整单发配回滚失败", e);
            }
            // Cleared so that a later rollback or commit cannot insert the same inputs a second
            // time.
            reserved = null;
        }

        /**
         * 结算：产物与余留物插入 job 的 waitingFor，余留物补记到 timeTracker，
         * 任务剩余次数置为 1。
         */
        public void commit() {
            try {
                // waitingFor is cast to ListCraftingInventory; if the cast fails, the catch below
                // only logs.
                ListCraftingInventory target = (ListCraftingInventory) waitingForField.get(job);
                for (var e : outputs) {
                    target.insert(e.getKey(), e.getLongValue(), Actionable.MODULATE);
                }
                for (var e : leftovers) {
                    target.insert(e.getKey(), e.getLongValue(), Actionable.MODULATE);
                    addTrackerItems(e.getLongValue(), e.getKey());
                }
                // Leaves a single run for the normal per-run dispatch.
                taskValueField.set(taskProgress, 1L);
            } catch (Throwable e) {
                VallaRia.LOGGER.error("[VallaRia][SKYMirrorCalculation] 整单发配记账失败", e);
            }
            // Cleared whether or not the booking succeeded, so a rollback after commit returns
            // nothing.
            reserved = null;
        }

        /** 通过 ElapsedTimeTracker#addMaxItems 补记余留物数量 */
        private void addTrackerItems(long times, AEKey key) {
            // The tracker update is skipped quietly when either reflective handle is missing.
            if (timeTrackerField == null || addMaxItemsMethod == null) {
                return;
            }
            try {
                // The amount is passed as the times argument together with the key's type, and any
                // failure is ignored.
                addMaxItemsMethod.invoke(timeTrackerField.get(job), times, key.getType());
            } catch (Throwable ignored) {
            }
        }
    }
}
