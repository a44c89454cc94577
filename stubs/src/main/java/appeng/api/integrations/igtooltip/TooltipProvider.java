// Stand-in for Applied Energistics 2 (appeng.api.integrations.igtooltip): a plugin for AE2's in-game tooltips, found with ServiceLoader.
package appeng.api.integrations.igtooltip;

public interface TooltipProvider {
    default void registerBlockEntityBaseClasses(BaseClassRegistration registration) {
    }

    default void registerCommon(CommonRegistration registration) {
    }

    default void registerClient(ClientRegistration registration) {
    }
}
