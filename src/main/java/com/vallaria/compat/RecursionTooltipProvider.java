/*
 * Adds in-game tooltip lines for the recursive proxy crafter through AE2's tooltip integration
 * API. On the server, a data provider packs the grid node state, the craft status ordinal, several
 * flags and a capped summary of stranded outputs into a CompoundTag. On the client, a body
 * provider reads the same keys back to build status and stranded-item lines. Both sides must agree
 * on key names, tag types, state bytes and enum order. The client checks tag types before reading,
 * so a key that was never written simply suppresses its line.
 */
package com.vallaria.compat;

import vallaria.core.CraftStatuses.CraftStatus;
import vallaria.core.KeyIdentifiers;
import vallaria.core.ProxyCrafterBlock;
import vallaria.core.RainbowComponent;
import vallaria.core.RecursiveCrafterConfig;
import vallaria.core.RecursiveProxyBlockEntity;

import appeng.api.integrations.igtooltip.BaseClassRegistration;
import appeng.api.integrations.igtooltip.ClientRegistration;
import appeng.api.integrations.igtooltip.CommonRegistration;
import appeng.api.integrations.igtooltip.TooltipBuilder;
import appeng.api.integrations.igtooltip.TooltipContext;
import appeng.api.integrations.igtooltip.TooltipProvider;
import appeng.api.integrations.igtooltip.providers.ServerDataProvider;
import appeng.api.networking.IGridNode;
import appeng.api.stacks.AEKey;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.minecraft.ChatFormatting;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

public class RecursionTooltipProvider implements TooltipProvider {
    /**
     * These bytes are written by nodeStateOf and decoded by the client switch. Any other byte
     * falls to the default branch and shows as online.
     */
    private static final byte STATE_OFFLINE = 0;
    private static final byte STATE_BOOTING = 1;
    private static final byte STATE_NO_CHANNEL = 2;
    private static final byte STATE_ONLINE = 3;
    /**
     * The cap is applied both when writing and when reading, so at most 8 item lines appear, plus
     * one "more" line.
     */
    private static final int MAX_STRANDED_LINES = 8;
    private static final String KEY_STRANDED_ITEMS = "strandedItems";
    private static final String KEY_STRANDED_KINDS = "strandedKinds";
    private static final String KEY_STRANDED_TOTAL = "strandedTotal";
    private static final String KEY_STRANDED_DEBT_AE = "strandedDebtAe";
    private static final String KEY_STRANDED_DEBT_FE = "strandedDebtFe";
    private static final String KEY_SKY_MIRROR = "skyMirror";

    @Override
    public void registerBlockEntityBaseClasses(BaseClassRegistration registration) {
        // Pairs the block entity class with ProxyCrafterBlock as a base class, so the providers
        // registered below are matched for this block.
        registration.addBaseBlockEntity(
            RecursiveProxyBlockEntity.class,
            ProxyCrafterBlock.class
        );
    }

    @Override
    public void registerCommon(CommonRegistration registration) {
        registration.addBlockEntityData(RecursiveProxyBlockEntity.class, new ServerDataProvider<RecursiveProxyBlockEntity>() {
            @Override
            public void provideServerData(Player player, RecursiveProxyBlockEntity blockEntity, CompoundTag serverData) {
                // Craft status travels as an ordinal, so CraftStatus must have the same order on
                // server and client. The client maps out-of-range ordinals to EMPTY.
                serverData.m_128344_("gridNodeState", nodeStateOf(blockEntity.getActionableNode()));
                serverData.m_128405_("craftStatus", blockEntity.displayStatus().ordinal());
                serverData.m_128379_("seedsReady", blockEntity.seedsReady());
                serverData.m_128379_("lowPower", blockEntity.isPowerWaiting());
                // The sky mirror flag is read from the server's config on every request, so the
                // client shows the server's setting rather than its own.
                serverData.m_128379_(KEY_SKY_MIRROR, RecursiveCrafterConfig.SKYMirrorCalculationMode());
                // Stranded keys are written only when there is pending output or debt. Otherwise
                // they stay absent and the client skips that section.
                writeStrandedData(serverData, blockEntity);
            }
        });
    }

    @Override
    public void registerClient(ClientRegistration registration) {
        registration.addBlockEntityBody(
            RecursiveProxyBlockEntity.class,
            ProxyCrafterBlock.class,
            new ResourceLocation("vallaria", "proxy"),
            (be, context, builder) -> addTooltipLines(builder, context)
        );
    }

    /**
     * The checks run in order, so the first failing one wins. An unpowered node reports offline
     * even if its grid has booted, and a booting grid reports booting even without a channel.
     */
    static byte nodeStateOf(IGridNode node) {
        if (node == null || !node.isPowered()) {
            return STATE_OFFLINE;
        }
        if (!node.hasGridBooted()) {
            return STATE_BOOTING;
        }
        if (!node.meetsChannelRequirements()) {
            return STATE_NO_CHANNEL;
        }
        return STATE_ONLINE;
    }

    private static void addTooltipLines(TooltipBuilder tooltip, TooltipContext context) {
        // Server data can be missing before the first response arrives, in which case no lines are
        // added.
        CompoundTag data = context.serverData();
        if (data == null) {
            return;
        }
        // The rainbow line is added first, so it sits above the status lines.
        if (data.m_128471_(KEY_SKY_MIRROR)) {
            tooltip.addLine(RainbowComponent.create());
        }
        addStatusLines(tooltip, data);
        addStrandedLines(tooltip, data);
    }

    private static void addStatusLines(TooltipBuilder tooltip, CompoundTag data) {
        // 1 = byte tag
        if (data.m_128425_("gridNodeState", 1)) {
            byte state = data.m_128445_("gridNodeState");
            String key = switch (state) {
                case STATE_OFFLINE -> "waila.ae2.DeviceOffline";
                case STATE_BOOTING -> "waila.ae2.NetworkBooting";
                case STATE_NO_CHANNEL -> "waila.ae2.DeviceMissingChannel";
                // The default covers STATE_ONLINE as well as any unexpected byte.
                default -> "waila.ae2.DeviceOnline";
            };
            tooltip.addLine(Component.m_237115_(key).m_130940_(ChatFormatting.GRAY));
        }
        if (data.m_128471_("lowPower")) {
            tooltip.addLine(Component.m_237115_("gui.vallaria.proxy.status.low_power")
                .m_130940_(ChatFormatting.GOLD));
            // Returning here hides the craft status line only. addTooltipLines still calls
            // addStrandedLines afterwards.
            return;
        }
        // 3 = int tag
        if (!data.m_128425_("craftStatus", 3)) {
            return;
        }
        int ordinal = data.m_128451_("craftStatus");
        // An ordinal outside the enum range becomes EMPTY. EMPTY is not one of the listed cases,
        // so it lands in the default branch and shows the empty key in dark gray.
        CraftStatus status = ordinal >= 0 && ordinal < CraftStatus.values().length
            ? CraftStatus.values()[ordinal]
            : CraftStatus.EMPTY;
        String key;
        ChatFormatting color;
        switch (status) {
            case READY -> {
                // A READY status is shown as ready only when seeds are also ready; otherwise it
                // asks for seeds in gold.
                if (data.m_128471_("seedsReady")) {
                    key = "gui.vallaria.proxy.status.ready";
                    color = ChatFormatting.GREEN;
                } else {
                    key = "gui.vallaria.proxy.status.need_seeds";
                    color = ChatFormatting.GOLD;
                }
            }
            case SOLVING -> {
                key = "gui.vallaria.proxy.status.solving";
                color = ChatFormatting.YELLOW;
            }
            case FORMING -> {
                key = "gui.vallaria.proxy.status.forming";
                color = ChatFormatting.RED;
            }
            case NO_CYCLE -> {
                key = "gui.vallaria.proxy.status.no_cycle";
                color = ChatFormatting.GOLD;
            }
            case MULTIPLE_CYCLES -> {
                key = "gui.vallaria.proxy.status.multiple";
                color = ChatFormatting.RED;
            }
            case NOT_PRODUCTIVE -> {
                key = "gui.vallaria.proxy.status.not_productive";
                color = ChatFormatting.RED;
            }
            default -> {
                key = "gui.vallaria.proxy.status.empty";
                color = ChatFormatting.DARK_GRAY;
            }
        }
        tooltip.addLine(Component.m_237115_(key).m_130940_(color));
    }

    private static void addStrandedLines(TooltipBuilder tooltip, CompoundTag data) {
        if (!data.m_128425_(KEY_STRANDED_KINDS, 3)) {
            return;
        }
        int kinds = data.m_128451_(KEY_STRANDED_KINDS);
        if (kinds <= 0) {
            return;
        }
        // The total is the saturated sum over every pending entry, not just the entries listed
        // below.
        long total = data.m_128454_(KEY_STRANDED_TOTAL);
        tooltip.addLine(Component.m_237110_("vallaria.jade.stranded", kinds, formatLong(total))
            .m_130940_(ChatFormatting.GOLD));
        // 10 = compound tag
        ListTag list = data.m_128437_(KEY_STRANDED_ITEMS, 10);
        // Kinds counts all pending entries, while the list holds at most the top 8 written by the
        // server.
        int shown = Math.min(list.size(), MAX_STRANDED_LINES);
        for (int i = 0; i < shown; i++) {
            CompoundTag entry = list.m_128728_(i);
            tooltip.addLine(Component.m_237110_(
                    "vallaria.jade.stranded_line",
                    toComponent(entry.m_128461_("id")),
                    formatLong(entry.m_128454_("amt")))
                .m_130940_(ChatFormatting.YELLOW));
        }
        // With 11 kinds and 8 lines shown, this adds a line reporting 3 more.
        if (kinds > shown) {
            tooltip.addLine(Component.m_237110_("vallaria.jade.stranded_more", kinds - shown)
                .m_130940_(ChatFormatting.YELLOW));
        }
        double debtAe = data.m_128459_(KEY_STRANDED_DEBT_AE);
        long debtFe = data.m_128454_(KEY_STRANDED_DEBT_FE);
        // Both debt values are always written together, and the line appears if either one is
        // positive.
        if (debtAe > 0.0 || debtFe > 0L) {
            tooltip.addLine(Component.m_237110_(
                    "vallaria.jade.stranded_debt",
                    formatDouble(debtAe),
                    formatLong(debtFe))
                .m_130940_(ChatFormatting.RED));
        }
    }

    /**
     * The summary comes from a snapshot of pending outputs and the block entity's two craft debt
     * values. Entries are sorted by amount, largest first, and the total saturates at
     * Long.MAX_VALUE. Only the top MAX_STRANDED_LINES entries are serialized, while kinds and
     * total cover every entry.
     */
    static void writeStrandedData(CompoundTag data, RecursiveProxyBlockEntity blockEntity) {
        Map<AEKey, Long> pending = blockEntity.pendingOutputsSnapshot();
        boolean hasDebt = blockEntity.pendingCraftDebtAe() > 0.0
            || blockEntity.pendingCraftDebtFe() > 0L;
        if (pending.isEmpty() && !hasDebt) {
            return;
        }
        // Largest pending amounts first
        List<Map.Entry<AEKey, Long>> sorted = new ArrayList<>(pending.entrySet());
        // Comparing right before left gives descending order. Because the comparison is unsigned,
        // a negative amount would sort ahead of every positive one.
        sorted.sort((left, right) -> Long.compareUnsigned(right.getValue(), left.getValue()));
        long total = 0L;
        for (Map.Entry<AEKey, Long> e : sorted) {
            // Overflow is capped rather than wrapped: Long.MAX_VALUE plus 5 stays Long.MAX_VALUE.
            total = addSaturated(total, e.getValue());
        }
        ListTag list = new ListTag();
        int shown = Math.min(sorted.size(), MAX_STRANDED_LINES);
        for (int i = 0; i < shown; i++) {
            Map.Entry<AEKey, Long> e = sorted.get(i);
            CompoundTag entry = new CompoundTag();
            entry.m_128359_("id", KeyIdentifiers.id(e.getKey()));
            entry.m_128356_("amt", e.getValue());
            list.add(entry);
        }
        data.m_128365_(KEY_STRANDED_ITEMS, list);
        // Kinds records the full entry count, and the client compares it with the list length to
        // build its "more" line.
        data.m_128405_(KEY_STRANDED_KINDS, sorted.size());
        data.m_128356_(KEY_STRANDED_TOTAL, total);
        data.m_128347_(KEY_STRANDED_DEBT_AE, blockEntity.pendingCraftDebtAe());
        data.m_128356_(KEY_STRANDED_DEBT_FE, blockEntity.pendingCraftDebtFe());
    }

    /**
     * Splits the id at its first colon and resolves it through the item registry only when the
     * namespace is "item". The rest of the id is parsed as a ResourceLocation, so
     * item:minecraft:stone looks up minecraft:stone. Any other namespace, an id with no colon, a
     * lookup that returns the excluded Items constant, or a parse that throws all fall back to the
     * raw id as literal text.
     */
    private static Component toComponent(String id) {
        int colon = id.indexOf(':');
        String namespace = colon < 0 ? "" : id.substring(0, colon);
        String path = colon < 0 ? id : id.substring(colon + 1);
        if ("item".equals(namespace)) {
            try {
                Item item = BuiltInRegistries.f_257033_.m_7745_(new ResourceLocation(path));
                if (item != null && item != Items.f_41852_) {
                    return new ItemStack(item).m_41611_();
                }
            } catch (Throwable ignored) {
            }
        }
        return Component.m_237113_(id);
    }

    private static String formatLong(long value) {
        // Locale.ROOT gives comma grouping whatever the client locale is, so 1234567 becomes
        // 1,234,567.
        return String.format(Locale.ROOT, "%,d", value);
    }

    private static String formatDouble(double value) {
        // No decimals are kept and the value is rounded, so 1234.6 becomes 1,235.
        return String.format(Locale.ROOT, "%,.0f", value);
    }

    private static long addSaturated(long a, long b) {
        try {
            return Math.addExact(a, b);
        } catch (ArithmeticException ignored) {
            // On overflow this returns Long.MAX_VALUE instead of throwing.
            return Long.MAX_VALUE;
        }
    }
}
