// Stand-in for Forge 1.20.1 (net.minecraftforge.fml.event.lifecycle): common setup, posted on each mod bus.
package net.minecraftforge.fml.event.lifecycle;

public class FMLCommonSetupEvent extends ParallelDispatchEvent {
}
