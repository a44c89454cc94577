// Stand-in for Minecraft 1.20.1 (net.minecraft.core.RegistryAccess): access to the registries of a level or server.
package net.minecraft.core;

public interface RegistryAccess {
    RegistryAccess f_243945_ = new RegistryAccess() {
        @Override
        public String toString() {
            return "RegistryAccess.EMPTY";
        }
    };
}
