// Stand-in for Applied Energistics 2 (appeng.api.stacks): the kinds of keys (items, fluids), found by id.
package appeng.api.stacks;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;

import org.jetbrains.annotations.Nullable;

public abstract class AEKeyType {
    private static final AEKeyType ITEMS = new ItemKeyType();
    private static final AEKeyType FLUIDS = new FluidKeyType();
    private static final Map<ResourceLocation, AEKeyType> BY_ID = new LinkedHashMap<>();

    static {
        BY_ID.put(ITEMS.getId(), ITEMS);
        BY_ID.put(FLUIDS.getId(), FLUIDS);
    }

    private final ResourceLocation id;
    private final int amountPerUnit;

    protected AEKeyType(ResourceLocation id, int amountPerUnit) {
        this.id = id;
        this.amountPerUnit = amountPerUnit;
    }

    public static AEKeyType items() {
        return ITEMS;
    }

    public static AEKeyType fluids() {
        return FLUIDS;
    }

    @Nullable
    public static AEKeyType fromId(ResourceLocation id) {
        return BY_ID.get(id);
    }

    public ResourceLocation getId() {
        return id;
    }

    public int getAmountPerUnit() {
        return amountPerUnit;
    }

    /** Reads a key of this type from the key data written by {@link AEKey#toTag()}; null when invalid. */
    @Nullable
    public abstract AEKey loadKeyFromTag(CompoundTag tag);

    /** Reads a key of this type written by {@link AEKey#writeToPacket}. */
    public abstract AEKey readFromPacket(FriendlyByteBuf buf);

    @Override
    public String toString() {
        return id.toString();
    }

    private static final class ItemKeyType extends AEKeyType {
        ItemKeyType() {
            super(new ResourceLocation("ae2", "i"), 1);
        }

        @Override
        public AEKey loadKeyFromTag(CompoundTag tag) {
            return AEItemKey.fromTag(tag);
        }

        @Override
        public AEKey readFromPacket(FriendlyByteBuf buf) {
            return AEItemKey.fromPacket(buf);
        }
    }

    /** Fluids are counted in mB (1000 per bucket); the stand-in host has no fluids, so no fluid key can be made. */
    private static final class FluidKeyType extends AEKeyType {
        FluidKeyType() {
            super(new ResourceLocation("ae2", "f"), 1000);
        }

        @Override
        public AEKey loadKeyFromTag(CompoundTag tag) {
            return null;
        }

        @Override
        public AEKey readFromPacket(FriendlyByteBuf buf) {
            throw new IllegalStateException("no fluid keys in this host");
        }
    }
}
