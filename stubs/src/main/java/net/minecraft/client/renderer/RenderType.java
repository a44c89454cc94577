// Stand-in for Minecraft 1.20.1 (net.minecraft.client.renderer): a named render layer, no GL state.
package net.minecraft.client.renderer;

public class RenderType {
    private static final RenderType SOLID = new RenderType("solid");

    private final String name;

    private RenderType(String name) {
        this.name = name;
    }

    public static RenderType m_110451_() {
        return SOLID;
    }

    @Override
    public String toString() {
        return "RenderType[" + name + "]";
    }
}
