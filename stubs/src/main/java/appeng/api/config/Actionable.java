// Stand-in for Applied Energistics 2 (appeng.api.config): whether an operation really happens or is only tried.
package appeng.api.config;

public enum Actionable {
    MODULATE,
    SIMULATE;

    public boolean isSimulate() {
        return this == SIMULATE;
    }
}
