/*
 * Deprecated factory that builds a MemoryCalculatorImpl from the context, the runtime, a
 * DeviceInfoProvider and one static AtomicReference that starts as null. Every calculator it
 * creates shares that same reference.
 */
package pl.zenteno.kurswalut;

import android.content.Context;

import java.util.concurrent.atomic.AtomicReference;

@Deprecated
public final class MemoryCalculatorFactory {
    public static final AtomicReference sharedCalculatorRef = new AtomicReference<>(null);

    @Deprecated
    public static MemoryCalculator createMemoryCalculator(final Context context) {
        return new MemoryCalculatorImpl(
                context,
                Runtime.getRuntime(),
                new DeviceInfoProvider(context, context.getPackageManager()),
                sharedCalculatorRef);
    }
}
