// Stand-in for Applied Energistics 2 (appeng.util): where exported/imported block entity settings come from.
package appeng.util;

public enum SettingsFrom {
    MEMORY_CARD,
    DISMANTLE_ITEM
}
