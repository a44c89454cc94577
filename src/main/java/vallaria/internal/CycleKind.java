package vallaria.internal;

/**
 * Classification of a reaction cycle.
 */
public enum CycleKind {
    /**
     * Declaration order fixes ordinal() and the compareTo order of these constants.
     */
    PRODUCTIVE,
    ZERO_NET,
    PURE_CONSUMPTION,
    SELF_DESTRUCTIVE,
    LOSSY
}
