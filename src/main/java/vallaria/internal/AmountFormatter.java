/*
 * Formats stack amounts for display. Item keys print as a plain "×n" count, and every other
 * non-null key type prints in buckets of 1000 units with up to three decimals.
 */
package vallaria.internal;

import appeng.api.stacks.AEKey;
import appeng.api.stacks.AEKeyType;
import appeng.api.stacks.GenericStack;

import java.util.Locale;

public final class AmountFormatter {

    public static final long BUCKET_SIZE = 1000L;

    private AmountFormatter() {
    }

    public static boolean usesBucketUnits(AEKey what) {
        if (what == null) {
            return false;
        }
        AEKeyType type = what.getType();
        // A key with a null type is treated like an item and shown as a count.
        return type != null && !type.equals(AEKeyType.items());
    }

    public static String format(AEKey what, long amount) {
        return format(usesBucketUnits(what), amount);
    }

    public static String format(GenericStack stack, long amount) {
        return format(stack != null && usesBucketUnits(stack.what()), amount);
    }

    public static String format(boolean bucketBased, long amount) {
        if (!bucketBased) {
            return "\u00D7" + amount;
        }
        // Whole buckets print as integers, e.g. 3000 becomes "3B".
        if (amount % BUCKET_SIZE == 0) {
            return (amount / BUCKET_SIZE) + "B";
        }
        String value = String.format(Locale.ROOT, "%.3f", amount / (double) BUCKET_SIZE);
        if (value.indexOf('.') >= 0) {
            // Trailing zeros are trimmed, then any bare dot, e.g. 1500 → "1.500" → "1.5B" and 1 →
            // "0.001B".
            value = value.replaceAll("0+$", "");
            if (value.endsWith(".")) {
                value = value.substring(0, value.length() - 1);
            }
        }
        return value + "B";
    }
}
