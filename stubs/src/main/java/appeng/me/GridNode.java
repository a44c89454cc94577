// Stand-in for Applied Energistics 2 (appeng.me): a grid node; active while on a powered grid (booting and channels are immediate).
package appeng.me;

import appeng.api.networking.IGrid;
import appeng.api.networking.IGridNode;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.world.level.ItemLike;

import org.jetbrains.annotations.Nullable;

public class GridNode implements IGridNode {
    private final Object owner;
    private final Map<Class<?>, Object> services = new LinkedHashMap<>();
    private double idlePowerUsage;
    private boolean inWorld;
    @Nullable
    private ItemLike visualRepresentation;
    @Nullable
    private String tagName;
    @Nullable
    private Grid grid;

    public GridNode(Object owner) {
        this.owner = owner;
    }

    @Override
    @Nullable
    public IGrid getGrid() {
        return grid;
    }

    void setGrid(@Nullable Grid grid) {
        this.grid = grid;
    }

    @Override
    public boolean isActive() {
        return isPowered() && hasGridBooted() && meetsChannelRequirements();
    }

    @Override
    public boolean isPowered() {
        return grid != null && grid.getEnergyService().isNetworkPowered();
    }

    @Override
    public boolean hasGridBooted() {
        // Any node on a grid counts as booted here. Applied Energistics 2 also asks the grid's
        // pathing service whether the network is still booting.
        return grid != null;
    }

    @Override
    public boolean meetsChannelRequirements() {
        return grid != null;
    }

    @Override
    @Nullable
    public <T> T getService(Class<T> serviceClass) {
        Object service = services.get(serviceClass);
        return service == null ? null : serviceClass.cast(service);
    }

    <T> void addService(Class<T> serviceClass, T service) {
        services.put(serviceClass, service);
    }

    @Override
    public Object getOwner() {
        return owner;
    }

    public double getIdlePowerUsage() {
        return idlePowerUsage;
    }

    void setIdlePowerUsage(double idlePowerUsage) {
        this.idlePowerUsage = idlePowerUsage;
    }

    public boolean isInWorld() {
        return inWorld;
    }

    void setInWorld(boolean inWorld) {
        this.inWorld = inWorld;
    }

    @Nullable
    public ItemLike getVisualRepresentation() {
        return visualRepresentation;
    }

    void setVisualRepresentation(@Nullable ItemLike visual) {
        this.visualRepresentation = visual;
    }

    @Nullable
    public String getTagName() {
        return tagName;
    }

    void setTagName(@Nullable String tagName) {
        this.tagName = tagName;
    }

    @Override
    public String toString() {
        return "GridNode[" + owner + "]";
    }
}
