/*
 * Declares five reaction classes; only the constants are defined here.
 */
package vallaria.core;

public enum ReactionClass {
    PRODUCTIVE, ZERO_NET, PURE_CONSUMPTION, SELF_DESTRUCTIVE, LOSSY
}
