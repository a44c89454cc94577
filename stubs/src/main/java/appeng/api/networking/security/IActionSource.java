// Stand-in for Applied Energistics 2 (appeng.api.networking.security): who performs a storage operation.
package appeng.api.networking.security;

public interface IActionSource {
    /** A source with no player and no machine behind it. */
    static IActionSource empty() {
        return EmptyActionSource.INSTANCE;
    }
}

final class EmptyActionSource implements IActionSource {
    static final EmptyActionSource INSTANCE = new EmptyActionSource();

    private EmptyActionSource() {
    }
}
