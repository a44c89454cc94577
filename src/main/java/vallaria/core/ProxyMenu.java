/*
 * The crafter's menu: its pattern slots (encoded patterns only) above the player inventory. On the server it
 * sends the crafter's state to the player whenever the crafter's revision changes; on the client it keeps the
 * last snapshot for the screen.
 */
package vallaria.core;

import appeng.api.crafting.PatternDetailsHelper;
import appeng.api.stacks.AEKey;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

public class ProxyMenu extends AbstractContainerMenu {
    /**
     * Top of the player's three main inventory rows; the hotbar sits 58 pixels lower, at 198:
     * three rows of 18 make 54, plus a 4-pixel gap.
     */
    public static final int INVENTORY_Y = 140;

    public record RequirementEntry(AEKey key, long required, long have) {
    }

    public record AmountEntry(AEKey key, long amount) {
    }

    /**
     * Null on the client, because the buffer constructor passes null; every server-only path below
     * checks for null before using it.
     */
    private final RecursiveProxyBlockEntity proxy;
    private final Player player;
    private final BlockPos pos;
    private final int patternSlots;
    /**
     * Starts at Integer.MIN_VALUE so the first m_38946_ call sends a snapshot: the crafter's
     * revision starts at 0 and is only ever incremented.
     */
    private int sentRevision = Integer.MIN_VALUE;
    /**
     * This field and the ones below hold the last snapshot stored by applyClientSnapshot; until
     * then the screen sees empty lists and false flags.
     */
    private int generation;
    private boolean active;
    private List<RequirementEntry> requirements = List.of();
    private List<AmountEntry> inputs = List.of();
    private List<AmountEntry> outputs = List.of();
    private int revision;
    private boolean complete;

    public ProxyMenu(int containerId, Inventory inventory, RecursiveProxyBlockEntity proxy) {
        this(containerId, inventory, proxy, proxy.m_58899_(), proxy.patternInventory());
    }

    /**
     * Reads the position, then the slot count, in the same order
     * RecursiveProxyBlockEntity.writeClientMenuData writes them; the pattern container is a fresh
     * SimpleContainer of that size.
     */
    public ProxyMenu(int containerId, Inventory inventory, FriendlyByteBuf buffer) {
        this(containerId, inventory, null, buffer.m_130135_(), new SimpleContainer(buffer.m_130242_()));
    }

    private ProxyMenu(int containerId, Inventory inventory, RecursiveProxyBlockEntity proxy, BlockPos pos, Container patterns) {
        super(ModRegistries.PROXY_CRAFTER_MENU.get(), containerId);
        this.proxy = proxy;
        this.player = inventory.f_35978_;
        this.pos = pos;
        // Pattern slots take menu indices 0 to patternSlots-1, and the 36 player slots follow;
        // m_7648_ depends on this split.
        this.patternSlots = patterns.m_6643_();
        for (int slot = 0; slot < patternSlots; slot++) {
            // Nine pattern slots per row, 18 pixels apart. Slot 10, for example, lands at x = 8 +
            // 1*18 = 26 and y = 18 + 1*18 = 36.
            m_38897_(new Slot(patterns, slot, 8 + slot % 9 * 18, 18 + slot / 9 * 18) {
                @Override
                public boolean m_5857_(ItemStack stack) {
                    return PatternDetailsHelper.isEncodedPattern(stack);
                }
            });
        }
        // Main inventory indices 9 to 35; row 1, column 0 maps to inventory index 18.
        for (int row = 0; row < 3; row++) {
            for (int column = 0; column < 9; column++) {
                m_38897_(new Slot(inventory, column + row * 9 + 9, 8 + column * 18, INVENTORY_Y + row * 18));
            }
        }
        // Hotbar, inventory indices 0 to 8.
        for (int column = 0; column < 9; column++) {
            m_38897_(new Slot(inventory, column, 8 + column * 18, INVENTORY_Y + 58));
        }
    }

    @Override
    public ItemStack m_7648_(Player player, int index) {
        // A stack in a pattern slot goes to the player range [patternSlots, size), searched with
        // the last flag true. A player stack goes only into [0, patternSlots), and only if it is
        // an encoded pattern. If nothing moves, the method returns empty; otherwise it returns a
        // copy taken before the move.
        Slot slot = this.f_38839_.get(index);
        if (!slot.m_6657_()) {
            return ItemStack.f_41583_;
        }
        ItemStack stack = slot.m_7993_();
        ItemStack copy = stack.m_41777_();
        if (index < patternSlots) {
            if (!m_38903_(stack, patternSlots, this.f_38839_.size(), true)) {
                return ItemStack.f_41583_;
            }
        } else if (!PatternDetailsHelper.isEncodedPattern(stack) || !m_38903_(stack, 0, patternSlots, false)) {
            return ItemStack.f_41583_;
        }
        // A stack that moved completely leaves the slot holding the shared empty stack; a partial
        // move only marks the slot changed.
        if (stack.m_41619_()) {
            slot.m_5852_(ItemStack.f_41583_);
        } else {
            slot.m_6654_();
        }
        return copy;
    }

    @Override
    public boolean m_6875_(Player player) {
        // Because && binds tighter than ||, the client copy (proxy null) is always valid. On the
        // server the block entity must not be removed, and the player must be within a squared
        // distance of 64 (8 blocks) of the block centre.
        return proxy == null || !proxy.m_58901_()
                && player.m_20275_(pos.m_123341_() + 0.5, pos.m_123342_() + 0.5, pos.m_123343_() + 0.5) <= 64.0;
    }

    @Override
    public void m_38946_() {
        super.m_38946_();
        // Sends only when the crafter's revision has moved since the last send. The container id
        // in the packet identifies this menu.
        if (proxy != null && player instanceof ServerPlayer serverPlayer && proxy.revision() != sentRevision) {
            sentRevision = proxy.revision();
            ProxyNetwork.sendSnapshot(serverPlayer, new ProxySnapshotPacket(this.f_38840_, proxy.generation(), proxy.isActive(),
                    proxy.requirements(), proxy.netInputs(), proxy.netOutputs(), proxy.revision(), proxy.isSolveComplete()));
        }
    }

    /**
     * Stores the snapshot fields as given; the lists are kept by reference, not copied.
     */
    public void applyClientSnapshot(int generation, boolean active, List<RequirementEntry> requirements,
                                    List<AmountEntry> inputs, List<AmountEntry> outputs, int revision, boolean complete) {
        this.generation = generation;
        this.active = active;
        this.requirements = requirements;
        this.inputs = inputs;
        this.outputs = outputs;
        this.revision = revision;
        this.complete = complete;
    }

    public int patternSlots() {
        return patternSlots;
    }

    public boolean active() {
        return active;
    }

    public boolean complete() {
        return complete;
    }

    public List<RequirementEntry> requirements() {
        return requirements;
    }

    public List<AmountEntry> inputs() {
        return inputs;
    }

    public List<AmountEntry> outputs() {
        return outputs;
    }
}
