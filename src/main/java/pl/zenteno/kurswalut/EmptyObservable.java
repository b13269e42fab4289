package pl.zenteno.kurswalut;

import io.reactivex.internal.subscriptions.EmptySubscription;

/**
 * A singleton source that completes immediately without emitting any item.
 */
public final class EmptyObservable extends FlowableBase<Object> implements ScalarSupplier<Object> {

    /** A single empty instance. */
    public static final FlowableBase<Object> INSTANCE = new EmptyObservable();

    /**
     * Completes the subscriber straight away, so it never sees an item or an error.
     */
    @Override
    public void subscribeActual(FlowSubscriber<? super Object> s) {
        EmptySubscription.complete(s);
    }

    @Override
    public Object call() {
        // null stands for no scalar value.
        return null; // no scalar value
    }
}
