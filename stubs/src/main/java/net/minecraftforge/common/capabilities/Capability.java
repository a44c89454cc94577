// Stand-in for Forge 1.20.1 (net.minecraftforge.common.capabilities): names one kind of capability (compared by identity).
package net.minecraftforge.common.capabilities;

public final class Capability<T> {
    private final String name;

    public Capability(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        return "Capability[" + name + "]";
    }
}
