package pl.zenteno.kurswalut;

/**
 * Comparison, equality and argument check helpers.
 */
public final class CommonUtils {
    /**
     * Shared single instance; IdentityFunction declares no members of its own.
     */
    public static final PairFunction<Object, Object> IDENTITY =
            new IdentityFunction();

    public static final
    class IdentityFunction implements PairFunction<Object, Object> {
    }

    /**
     * Compares two longs.
     *
     * @param x the first long
     * @param y the second long
     * @return {@literal 1 if x > y,0 if x == y, and -1 if x < y}
     */
    static public int compareLongs(long x, long y) {
        // Uses explicit comparisons instead of x - y, which can overflow into the wrong sign. For
        // example, Long.MIN_VALUE against 1 gives -1.
        return (x < y) ? -1 : ((x == y) ? 0 : 1);
    }

    /**
     * Compares two integers.
     *
     * @param x the first integer
     * @param y the second integer
     * @return {@literal 1 if x > y, 0 if x == y, and -1 if x < y}
     */
    static public int compareInts(int x, int y) {
        // Uses explicit comparisons instead of x - y, which can overflow into the wrong sign.
        return (x < y) ? -1 : ((x == y) ? 0 : 1);
    }

    /**
     * Utility method to check if the given two objects are equal.
     * <p>
     * If they are the same object, returns immediately.
     * <p>
     * Otherwise compare their {@link #equals(Object)} values.
     *
     * @param a the first object
     * @param b the second object
     * @return true if the given objects are equal
     */
    static public boolean equalObjects(Object a, Object b) {
        // a == b covers two nulls. A null a with a non-null b returns false without calling
        // equals.
        return a == b || (a != null && a.equals(b));
    }

    /**
     * Check whether the given message object is null and throw a {@link NullPointerException} if it is.
     *
     * @param t       the object to check for nullness
     * @param message the exception message if the {@code t} is null
     * @return the original {@code t} object
     * @throws NullPointerException if {@code t} is null
     */
    static public <T> T requireNonNull(final T t, final String message) {
        if (t == null) {
            throw new NullPointerException(message);
        }
        return t;
    }

    /**
     * Check if the given int value is positive and throw a {@link IllegalArgumentException} if it isn't.
     *
     * @param v the int value to check
     * @param message the exception message if the {@code v} is not positive
     * @return the original {@code v} value
     * @throws IllegalArgumentException if the {@code v} value is not positive
     */
    static public int checkPositive(final int v, final String message) {
        // Zero is rejected as not positive. For example, checkPositive(0, "count") throws "count >
        // 0 required but it was 0".
        if (v <= 0) {
            throw new IllegalArgumentException(message + " > 0 required but it was " + v);
        }
        return v;
    }
}
