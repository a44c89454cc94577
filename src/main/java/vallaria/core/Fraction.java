/*
 * Immutable exact rationals in which every factory and arithmetic method builds its result through
 * the private constructor. That constructor moves any sign onto the numerator and divides both
 * parts by their GCD, so each value has exactly one stored form. Because of this, equals, hashCode
 * and toString can work on the raw fields, and compareValue can cross-multiply without thinking
 * about sign.
 */
package vallaria.core;

import java.math.BigInteger;

/**
 * Exact rational on {@link BigInteger}s, normalised to lowest terms with
 * a positive denominator. Callers compare {@link #maxBitLength()} against
 * their own bit caps.
 */
public final class Fraction implements Comparable<Fraction> {

    public static final Fraction ZERO = new Fraction(BigInteger.ZERO, BigInteger.ONE);
    public static final Fraction ONE  = new Fraction(BigInteger.ONE,  BigInteger.ONE);

    private final BigInteger num;
    private final BigInteger den;

    private Fraction(BigInteger num, BigInteger den) {
        if (den.signum() == 0) throw new ArithmeticException("denominator is zero");
        // Negating both parts keeps the value and makes the denominator positive, which the later
        // comparisons and ceil depend on; for example 6/-4 becomes -6/4, then dividing by the GCD
        // 2 gives -3/2.
        if (den.signum() < 0) { num = num.negate(); den = den.negate(); }
        BigInteger g = num.gcd(den);
        if (g.signum() != 0 && !g.equals(BigInteger.ONE)) {
            num = num.divide(g);
            den = den.divide(g);
        }
        if (num.signum() == 0) den = BigInteger.ONE;
        this.num = num;
        this.den = den;
    }

    public static Fraction of(BigInteger num, BigInteger den) {
        return new Fraction(num, den);
    }

    public static Fraction of(long num, long den) {
        return new Fraction(BigInteger.valueOf(num), BigInteger.valueOf(den));
    }

    public static Fraction of(long integer) {
        return new Fraction(BigInteger.valueOf(integer), BigInteger.ONE);
    }

    public BigInteger numerator()   { return num; }
    public BigInteger denominator() { return den; }

    public Fraction add(Fraction o) {
        // The sum is formed over the product of the denominators and then reduced by the
        // constructor, so 1/6 + 1/3 gives 9/18 and is stored as 1/2.
        return new Fraction(num.multiply(o.den).add(o.num.multiply(den)), den.multiply(o.den));
    }

    public Fraction subtract(Fraction o) {
        return new Fraction(num.multiply(o.den).subtract(o.num.multiply(den)), den.multiply(o.den));
    }

    public Fraction multiply(Fraction o) {
        return new Fraction(num.multiply(o.num), den.multiply(o.den));
    }

    public Fraction divide(Fraction o) {
        if (o.num.signum() == 0) throw new ArithmeticException("division by zero");
        return new Fraction(num.multiply(o.den), den.multiply(o.num));
    }

    public Fraction negate() {
        return new Fraction(num.negate(), den);
    }

    public int signum()   { return num.signum(); }
    public boolean isZero() { return num.signum() == 0; }

    public boolean isInteger() { return den.equals(BigInteger.ONE); }

    /**
     * Gives the larger bit length of the two reduced parts, so 3/4 gives max(2, 3) = 3.
     */
    public int maxBitLength() {
        return Math.max(num.bitLength(), den.bitLength());
    }

    public boolean isNonNegativeInteger() {
        return signum() >= 0 && isInteger();
    }

    public long longValueExact() {
        // A non-integer is rejected before the range check, so 5/2 fails on its remainder of 1
        // even though it would fit in a long.
        BigInteger[] qr = num.divideAndRemainder(den);
        if (qr[1].signum() != 0)
            throw new ArithmeticException("not an exact integer: " + this);
        try {
            return qr[0].longValueExact();
        } catch (ArithmeticException overflow) {
            throw new ArithmeticException("value out of long range: " + this);
        }
    }

    /** Quotient truncated toward zero, plus one when there is a positive remainder. */
    public BigInteger ceil() {
        BigInteger[] qr = num.divideAndRemainder(den);
        BigInteger q = qr[0];
        // Since the denominator is positive, the remainder has the numerator's sign. For negative
        // values, truncation toward zero is already the ceiling: -7/2 gives q = -3 and r = -1, and
        // -3 is returned. For 7/2, q = 3 and r = 1, so the result is 4.
        if (qr[1].signum() <= 0) return q;
        return q.add(BigInteger.ONE);
    }

    public int compareValue(Fraction o) {
        // Cross-multiplying keeps the order only because both denominators are positive; for 1/3
        // against 1/2 this compares 2 with 3 and gives a negative result.
        return num.multiply(o.den).compareTo(o.num.multiply(den));
    }

    @Override public boolean equals(Object other) {
        if (this == other) return true;
        // Comparing the fields is enough because every instance is already reduced, so 2/4 and 1/2
        // are stored identically.
        return other instanceof Fraction f && num.equals(f.num) && den.equals(f.den);
    }

    @Override public int hashCode() {
        return 31 * num.hashCode() + den.hashCode();
    }

    @Override public String toString() {
        return den.equals(BigInteger.ONE) ? num.toString() : num + "/" + den;
    }

    @Override public int compareTo(Fraction o) { return compareValue(o); }
}
