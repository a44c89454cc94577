/*
 * Exact rational numbers held as a BigInteger numerator over a positive BigInteger denominator in
 * lowest terms. Every operation builds its result through the private constructor, which applies
 * this normalization. Field-wise equality and hashing are therefore value equality. BalanceSolver
 * relies on this when it checks that its cycle walk closes with a ratio equal to the starting one,
 * and it uses bitSize to cap how large the ratios grow.
 */
package vallaria.internal;

import java.math.BigInteger;

/**
 * Exact rational arithmetic over {@link BigInteger}. Always normalized
 * (gcd=1, denominator positive). Used by the nullspace solver —
 * IEEE-754 double would not be exact enough for integer nullspace bases.
 *
 * <p>Immutable; fields are final.
 */
public final class Fraction implements Comparable<Fraction> {

    /**
     * Shared constants; they are safe to reuse because instances never change after construction.
     */
    public static final Fraction ZERO = new Fraction(BigInteger.ZERO, BigInteger.ONE);
    public static final Fraction ONE = new Fraction(BigInteger.ONE, BigInteger.ONE);

    private final BigInteger numerator;
    private final BigInteger denominator;

    /**
     * Moves any sign onto the numerator, then divides both parts by their gcd. For example, 4/-6
     * becomes -4/6 and then -2/3. A zero numerator always ends up as 0/1, so every zero is equal
     * to ZERO.
     */
    private Fraction(BigInteger n, BigInteger d) {
        if (d.signum() == 0) {
            throw new ArithmeticException("denominator is zero");
        }
        if (d.signum() < 0) {
            n = n.negate();
            d = d.negate();
        }
        final BigInteger g = n.gcd(d);
        if (g.signum() != 0 && !g.equals(BigInteger.ONE)) {
            n = n.divide(g);
            d = d.divide(g);
        }
        if (n.signum() == 0) {
            d = BigInteger.ONE;
        }
        this.numerator = n;
        this.denominator = d;
    }

    /** Factory: {@code n/d}. */
    public static Fraction of(BigInteger numerator, BigInteger denominator) {
        return new Fraction(numerator, denominator);
    }

    public static Fraction of(long n, long d) {
        return new Fraction(BigInteger.valueOf(n), BigInteger.valueOf(d));
    }

    public static Fraction of(long n) {
        return new Fraction(BigInteger.valueOf(n), BigInteger.ONE);
    }

    public BigInteger numerator() {
        return numerator;
    }

    public BigInteger denominator() {
        return denominator;
    }

    public Fraction add(final Fraction o) {
        return new Fraction(
                numerator.multiply(o.denominator).add(o.numerator.multiply(denominator)),
                denominator.multiply(o.denominator));
    }

    public Fraction subtract(final Fraction o) {
        return new Fraction(
                numerator.multiply(o.denominator).subtract(o.numerator.multiply(denominator)),
                denominator.multiply(o.denominator));
    }

    public Fraction multiply(final Fraction o) {
        return new Fraction(
                numerator.multiply(o.numerator),
                denominator.multiply(o.denominator));
    }

    /**
     * The zero-divisor check comes first so the caller gets "division by zero" rather than the
     * constructor's zero-denominator message.
     */
    public Fraction divide(final Fraction o) {
        if (o.numerator.signum() == 0) {
            throw new ArithmeticException("division by zero");
        }
        return new Fraction(
                numerator.multiply(o.denominator),
                denominator.multiply(o.numerator));
    }

    public Fraction negate() {
        return new Fraction(numerator.negate(), denominator);
    }

    public int signum() {
        return numerator.signum();
    }

    public boolean isZero() {
        return numerator.signum() == 0;
    }

    public boolean isInteger() {
        return denominator.equals(BigInteger.ONE);
    }

    /**
     * This measures the larger of the two parts in bits, not the magnitude of the value; 1/255 and
     * 255 both have size 8.
     */
    public int bitSize() {
        return Math.max(numerator.bitLength(), denominator.bitLength());
    }

    /** True iff this is a non-negative integer. */
    public boolean isNonNegativeInteger() {
        return signum() >= 0 && isInteger();
    }

    /** Cast to {@code long}; throws if not an exact integer in long range. */
    public long longValueExact() {
        // Throws if the value is not whole, and throws again with this fraction in the message if
        // the quotient does not fit in a long.
        final BigInteger[] qr = numerator.divideAndRemainder(denominator);
        if (qr[1].signum() != 0) {
            throw new ArithmeticException("not an exact integer: " + this);
        }
        try {
            return qr[0].longValueExact();
        } catch (final ArithmeticException ex) {
            throw new ArithmeticException("value out of long range: " + this);
        }
    }

    public BigInteger ceil() {
        // divideAndRemainder truncates toward zero, and the remainder takes the numerator's sign.
        // Only a positive remainder needs rounding up: 7/2 gives q=3, r=1, so the result is 4. For
        // -7/2, q=-3 and r=-1, so -3 is already the ceiling.
        final BigInteger[] qr = numerator.divideAndRemainder(denominator);
        final BigInteger q = qr[0];
        if (qr[1].signum() <= 0) {
            return q;
        }
        return q.add(BigInteger.ONE);
    }

    public int compareValue(final Fraction o) {
        // Cross-multiplying keeps the order correct only because both denominators are positive.
        // For 1/3 against 2/5, it compares 5 with 6 and returns a negative value.
        return numerator.multiply(o.denominator).compareTo(
                o.numerator.multiply(denominator));
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) return true;
        if (!(o instanceof Fraction f)) return false;
        return numerator.equals(f.numerator) && denominator.equals(f.denominator);
    }

    @Override
    public int hashCode() {
        return 31 * numerator.hashCode() + denominator.hashCode();
    }

    @Override
    public String toString() {
        if (denominator.equals(BigInteger.ONE)) {
            return numerator.toString();
        }
        return numerator + "/" + denominator;
    }

    @Override
    public int compareTo(final Fraction o) {
        return compareValue(o);
    }
}
