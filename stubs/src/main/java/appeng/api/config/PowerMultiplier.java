// Stand-in for Applied Energistics 2 (appeng.api.config): factor applied to power amounts (CONFIG is AE2's configured usage factor, 1 by default).
package appeng.api.config;

public enum PowerMultiplier {
    ONE,
    CONFIG;

    public double multiplier = 1.0;

    public double multiply(double power) {
        return power * multiplier;
    }

    public double divide(double power) {
        return power / multiplier;
    }
}
