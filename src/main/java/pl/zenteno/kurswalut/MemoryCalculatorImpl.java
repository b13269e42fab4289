package pl.zenteno.kurswalut;

import android.content.Context;

import java.util.concurrent.atomic.AtomicReference;

public class MemoryCalculatorImpl implements MemoryCalculator {
    public final Context context;
    public final Runtime runtime;
    public final DeviceInfoProvider deviceInfoProvider;
    public final AtomicReference sharedReference;

    public MemoryCalculatorImpl(Context context, Runtime runtime, DeviceInfoProvider deviceInfoProvider, AtomicReference sharedReference) {
        this.context = context;
        this.runtime = runtime;
        this.deviceInfoProvider = deviceInfoProvider;
        this.sharedReference = sharedReference;
    }
}
