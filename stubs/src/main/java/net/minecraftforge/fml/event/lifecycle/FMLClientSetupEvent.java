// Stand-in for Forge 1.20.1 (net.minecraftforge.fml.event.lifecycle): client setup, posted on each mod bus.
package net.minecraftforge.fml.event.lifecycle;

public class FMLClientSetupEvent extends ParallelDispatchEvent {
}
