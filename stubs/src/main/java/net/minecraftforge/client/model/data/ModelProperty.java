// Stand-in for Forge 1.20.1 (net.minecraftforge.client.model.data): a key into ModelData (compared by identity).
package net.minecraftforge.client.model.data;

public class ModelProperty<T> {
}
