/*
 * Returns the smaller of a full item stack and a fluid bucket amount, or 0 unless both flags are
 * set and both sizes are positive.
 */
package vallaria.core;

public final class TransferLimits {
    private TransferLimits() {
    }

    public static long limit(boolean oneFullStack, boolean oneFluidBucket, long fullItemStack, long fluidBucket) {
        if (!oneFullStack || !oneFluidBucket) {
            return 0;
        }
        return fullItemStack <= 0 || fluidBucket <= 0 ? 0 : Math.min(fullItemStack, fluidBucket);
    }
}
