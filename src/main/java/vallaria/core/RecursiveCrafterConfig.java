/*
 * Declares the crafter's common config (power draw, slot count, extra per-craft costs and two
 * switches) in a static initializer and exposes it through static accessors. register() attaches
 * SPEC through the mod loading context. Each accessor catches any failure while reading its value
 * and returns the same default the spec declares. extraCosts() turns the raw string list into item
 * stacks once and caches the result until register() runs again.
 */
package vallaria.core;

import appeng.api.stacks.AEItemKey;
import appeng.api.stacks.GenericStack;

import com.vallaria.VallaRia;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraftforge.common.ForgeConfigSpec;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.registries.ForgeRegistries;

public final class RecursiveCrafterConfig {
    public static final ForgeConfigSpec SPEC;
    public static final ForgeConfigSpec.DoubleValue idlePowerAe;
    public static final ForgeConfigSpec.IntValue patternSlots;
    /**
     * Holds the raw "namespace:item_id=amount" strings, which are read through extraCosts(); that
     * method parses and caches them.
     */
    public static final ForgeConfigSpec.ConfigValue<List<? extends String>> extraCosts;
    public static final ForgeConfigSpec.DoubleValue craftPowerAe;
    public static final ForgeConfigSpec.IntValue craftPowerFe;
    public static final ForgeConfigSpec.BooleanValue allowMeNetworkFe;
    public static final ForgeConfigSpec.BooleanValue skyMirrorCalculationMode;
    // Parsed lazily; cleared again whenever the config is registered.
    private static volatile List<GenericStack> cachedExtraCosts;

    private RecursiveCrafterConfig() {
    }

    static {
        ForgeConfigSpec.Builder builder = new ForgeConfigSpec.Builder();
        // push and pop place every key defined between them in the "recursive_proxy_crafter"
        // section of the file.
        builder.push("recursive_proxy_crafter");
        idlePowerAe = builder
                .comment("Idle power usage of the Recursive Proxy Crafter, in AE/t.",
                        "Default 1024 AE/t. Lower in config for small ME grids.",
                        "递归代理合成器被动耗能（AE/t）。",
                        "默认 1024 AE/t。小电网请自行下调。")
                .defineInRange("idlePowerAe", 1024.0, 0.0, 1_000_000.0);
        patternSlots = builder
                .comment("Number of recursive-pattern slots on the crafter (1–16).",
                        "Applied when the BlockEntity is constructed.",
                        "样板槽位数量（1–16）。方块实体构造时读取。")
                .defineInRange("patternSlots", 9, 1, 16);
        // The validator only requires a string containing '='. parseExtraCost applies stricter
        // checks, so an entry accepted here may still be dropped when it is parsed.
        extraCosts = builder
                .comment("Extra cost per black-box craft, added on top of net pattern inputs.",
                        "Format: \"namespace:item_id=amount\"  (items only, list)",
                        "递归合成额外代价：每次黑盒合成在净消耗之上额外抽取。",
                        "格式: \"namespace:物品ID=数量\"（仅物品，列表）")
                .defineListAllowEmpty("extraCosts", List.of(), o -> o instanceof String s && s.contains("="));
        craftPowerAe = builder
                .comment("AE consumed per accepted black-box craft (default×1000).",
                        "每次黑盒合成消耗的 AE（默认×1000）。")
                .defineInRange("craftPowerAe", 256_000.0, 0.0, 1_000_000.0);
        craftPowerFe = builder
                .comment("FE consumed per craft when FE payment is allowed (default×1000).",
                        "每次允许 FE 支付时，一次合成扣除的 FE（默认×1000）。")
                .defineInRange("craftPowerFe", 512_000, 0, 10_000_000);
        allowMeNetworkFe = builder
                .comment("Allow paying craft cost with FE from the ME network.",
                        "Applied Flux has no 1.20.1 jar — this flag has no ME-FE effect.",
                        "是否允许使用 ME 网络中的 FE。",
                        "1.20.1 无 Applied Flux，该开关不影响 ME-FE；机器 FE 仓路径仍可用。")
                .define("allowMeNetworkFe", false);
        skyMirrorCalculationMode = builder
                .comment("SKYMirrorCalculation mode (天玑演算模式). Disabled by default.",
                        "When enabled, the patterns in the Recursive Proxy Crafter are consumed",
                        "and produced for the entire order in one go! No more parallel dispatch!",
                        "The Lord has arrived.",
                        "天玑演算模式（默认关闭）。",
                        "开启后机器递归代理合成器里的样板：整个订单一次性输入并产出！不再按并行发配！主已然到来！")
                .define("SKYMirrorCalculationMode", false);
        builder.pop();
        SPEC = builder.build();
    }

    public static void register() {
        try {
            // Tries an explicit file name first, then the default name. If both throw, only the
            // first failure is logged, at debug level, and start-up continues.
            ModLoadingContext.get().registerConfig(ModConfig.Type.COMMON, SPEC, "vallaria-common.toml");
        } catch (Throwable first) {
            try {
                ModLoadingContext.get().registerConfig(ModConfig.Type.COMMON, SPEC);
            } catch (Throwable second) {
                VallaRia.LOGGER.debug("[VallaRia] config register fallback", first);
            }
        }
        // Clearing the cache makes the next extraCosts() call re-read and re-parse the list.
        cachedExtraCosts = null;
    }

    public static double idlePowerAe() {
        return number(idlePowerAe, 1024.0);
    }

    public static int patternSlots() {
        return integer(patternSlots, 9);
    }

    public static double craftPowerAe() {
        return number(craftPowerAe, 256_000.0);
    }

    public static int craftPowerFe() {
        return integer(craftPowerFe, 512_000);
    }

    /**
     * Any failure while reading yields false, which matches the declared default.
     */
    public static boolean allowMeNetworkFe() {
        try {
            return allowMeNetworkFe.get();
        } catch (Throwable ex) {
            return false;
        }
    }

    public static boolean SKYMirrorCalculationMode() {
        try {
            return skyMirrorCalculationMode.get();
        } catch (Throwable ex) {
            return false;
        }
    }

    /**
     * Returns true unconditionally; no config entry feeds it.
     */
    public static boolean verifyRecipes() {
        return true;
    }

    /**
     * Returns the configured value, or the caller's fallback if get() throws for any reason.
     * Callers pass the same defaults the spec declares.
     */
    private static double number(ForgeConfigSpec.DoubleValue value, double fallback) {
        try {
            return value.get();
        } catch (Throwable ex) {
            return fallback;
        }
    }

    private static int integer(ForgeConfigSpec.IntValue value, int fallback) {
        try {
            return value.get();
        } catch (Throwable ex) {
            return fallback;
        }
    }

    public static List<GenericStack> extraCosts() {
        // Double-checked locking: the volatile read lets callers skip the lock once a parsed list
        // is cached. The re-check inside the lock stops two threads from both parsing.
        List<GenericStack> out = cachedExtraCosts;
        if (out != null) {
            return out;
        }
        synchronized (RecursiveCrafterConfig.class) {
            if (cachedExtraCosts != null) {
                return cachedExtraCosts;
            }
            List<GenericStack> parsed = new ArrayList<>();
            List<? extends String> rawList;
            // If the raw value cannot be read, an empty list is returned without being cached, so
            // a later call tries again.
            try {
                rawList = extraCosts.get();
            } catch (Throwable ex) {
                return List.of();
            }
            if (rawList != null) {
                for (String entry : rawList) {
                    GenericStack stack = parseExtraCost(entry);
                    if (stack != null) {
                        parsed.add(stack);
                    }
                }
            }
            // Entries that fail to parse are simply missing from this immutable list.
            cachedExtraCosts = List.copyOf(parsed);
            return cachedExtraCosts;
        }
    }

    private static GenericStack parseExtraCost(String entry) {
        if (entry == null) {
            return null;
        }
        String line = entry.trim();
        // The entry is split at the last '=', and both sides must be non-empty. So
        // "minecraft:diamond=4" gives the id minecraft:diamond and the amount 4, while
        // "minecraft:diamond=" or "=4" is rejected.
        int idx = line.lastIndexOf('=');
        if (idx <= 0 || idx >= line.length() - 1) {
            return null;
        }
        // The id part is trimmed and lower-cased with Locale.ROOT before m_135820_ parses it. A
        // null result rejects the entry.
        ResourceLocation id = ResourceLocation.m_135820_(line.substring(0, idx).trim().toLowerCase(Locale.ROOT));
        if (id == null) {
            return null;
        }
        long amt;
        try {
            // Non-numeric text, and amounts of zero or less, reject the entry without any log
            // message; only an unknown item is logged.
            amt = Long.parseLong(line.substring(idx + 1).trim());
        } catch (NumberFormatException ex) {
            return null;
        }
        if (amt <= 0) {
            return null;
        }
        Item item = ForgeRegistries.ITEMS.getValue(id);
        // The registry falls back to air for unknown ids; only an explicit "air" entry is accepted as air.
        if (item == null || (item == Items.f_41852_ && !new ResourceLocation("air").equals(id))) {
            VallaRia.LOGGER.warn("[VallaRia][config] extraCosts 无效物品: {}", entry);
            return null;
        }
        // The key is made from a one-item stack and the amount is carried by the GenericStack. So
        // an amount larger than a stack size is kept as written.
        return new GenericStack(AEItemKey.of(new ItemStack(item, 1)), amt);
    }
}
