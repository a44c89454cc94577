package vallaria.core;

/** Holds the crafter's status values. */
public final class CraftStatuses {
    public enum CraftStatus { EMPTY, READY, SOLVING, FORMING, NO_CYCLE, MULTIPLE_CYCLES, NOT_PRODUCTIVE }

    private CraftStatuses() {
    }
}
