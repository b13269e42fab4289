package pl.zenteno.kurswalut;

import java.util.concurrent.TimeUnit;

/**
 * An interface representing a clock that reports time in nanoseconds.
 */
public interface MonotonicClock {

    /** An instance based on {@link System#currentTimeMillis()}. */
    MonotonicClock SYSTEM =
            new MonotonicClock() {
                @Override
                public long nanoTime() {
                    // Derived from wall-clock milliseconds, so values step by 1,000,000 ns and
                    // move backwards if the system clock is set back.
                    return TimeUnit.MILLISECONDS.toNanos(System.currentTimeMillis());
                }
            };

    /**
     * Returns the current time in nanoseconds.
     *
     * @return time in nanoseconds.
     */
    long nanoTime();
}
