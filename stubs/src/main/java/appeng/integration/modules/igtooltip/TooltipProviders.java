// Stand-in for Applied Energistics 2 (appeng.integration.modules.igtooltip): loads every TooltipProvider with ServiceLoader,
// runs their registrations and builds a block entity's tooltip (server data first, then the body lines).
package appeng.integration.modules.igtooltip;

import appeng.api.integrations.igtooltip.BaseClassRegistration;
import appeng.api.integrations.igtooltip.ClientRegistration;
import appeng.api.integrations.igtooltip.CommonRegistration;
import appeng.api.integrations.igtooltip.TooltipContext;
import appeng.api.integrations.igtooltip.TooltipProvider;
import appeng.api.integrations.igtooltip.providers.BodyProvider;
import appeng.api.integrations.igtooltip.providers.ServerDataProvider;

import java.util.ArrayList;
import java.util.List;
import java.util.ServiceLoader;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;

import org.jetbrains.annotations.Nullable;

public final class TooltipProviders implements BaseClassRegistration, CommonRegistration, ClientRegistration {
    private record BaseClass(Class<? extends BlockEntity> blockEntityClass, Class<? extends Block> blockClass) {
    }

    private record DataEntry(Class<?> blockEntityClass, ServerDataProvider<?> provider) {
    }

    private record BodyEntry(Class<?> blockEntityClass, Class<? extends Block> blockClass, ResourceLocation id,
                             BodyProvider<?> provider) {
    }

    private final List<TooltipProvider> providers = new ArrayList<>();
    private final List<BaseClass> baseClasses = new ArrayList<>();
    private final List<DataEntry> dataProviders = new ArrayList<>();
    private final List<BodyEntry> bodyProviders = new ArrayList<>();

    private TooltipProviders() {
    }

    /** Every TooltipProvider named in META-INF/services on the class path, registered. */
    public static TooltipProviders load() {
        return of(ServiceLoader.load(TooltipProvider.class));
    }

    public static TooltipProviders of(Iterable<? extends TooltipProvider> found) {
        TooltipProviders loaded = new TooltipProviders();
        for (TooltipProvider provider : found) {
            loaded.providers.add(provider);
            provider.registerBlockEntityBaseClasses(loaded);
            provider.registerCommon(loaded);
            provider.registerClient(loaded);
        }
        return loaded;
    }

    public List<TooltipProvider> getProviders() {
        return List.copyOf(providers);
    }

    @Override
    public void addBaseBlockEntity(Class<? extends BlockEntity> blockEntityClass, Class<? extends Block> blockClass) {
        baseClasses.add(new BaseClass(blockEntityClass, blockClass));
    }

    @Override
    public <T extends BlockEntity> void addBlockEntityData(Class<T> blockEntityClass, ServerDataProvider<? super T> provider) {
        dataProviders.add(new DataEntry(blockEntityClass, provider));
    }

    @Override
    public <T extends BlockEntity> void addBlockEntityBody(Class<T> blockEntityClass, Class<? extends Block> blockClass,
                                                          ResourceLocation id, BodyProvider<? super T> provider) {
        bodyProviders.add(new BodyEntry(blockEntityClass, blockClass, id, provider));
    }

    /** True when a registered base class pair covers the block entity and its block. */
    public boolean isSupported(BlockEntity blockEntity) {
        Block block = blockEntity.m_58900_().m_60734_();
        for (BaseClass base : baseClasses) {
            if (base.blockEntityClass().isInstance(blockEntity) && base.blockClass().isInstance(block)) {
                return true;
            }
        }
        return false;
    }

    /** Server side: the data every matching data provider writes for the block entity. */
    @SuppressWarnings("unchecked")
    public CompoundTag getServerData(BlockEntity blockEntity, @Nullable Player player) {
        CompoundTag data = new CompoundTag();
        if (!isSupported(blockEntity)) {
            return data;
        }
        for (DataEntry entry : dataProviders) {
            if (entry.blockEntityClass().isInstance(blockEntity)) {
                ((ServerDataProvider<Object>) entry.provider()).provideServerData(player, blockEntity, data);
            }
        }
        return data;
    }

    /** Client side: the lines of every matching body provider, given the server data. */
    @SuppressWarnings("unchecked")
    public List<Component> buildBody(BlockEntity blockEntity, CompoundTag serverData) {
        List<Component> lines = new ArrayList<>();
        if (!isSupported(blockEntity)) {
            return lines;
        }
        TooltipContext context = new TooltipContext(serverData);
        Block block = blockEntity.m_58900_().m_60734_();
        for (BodyEntry entry : bodyProviders) {
            if (entry.blockEntityClass().isInstance(blockEntity) && entry.blockClass().isInstance(block)) {
                ((BodyProvider<Object>) entry.provider()).buildTooltip(blockEntity, context, lines::add);
            }
        }
        return lines;
    }

    /** Both halves: server data, then the body lines. */
    public List<Component> buildTooltip(BlockEntity blockEntity, @Nullable Player player) {
        return buildBody(blockEntity, getServerData(blockEntity, player));
    }
}
