package pl.zenteno.kurswalut;

import io.reactivex.Flowable;
import io.reactivex.internal.fuseable.ScalarCallable;
import io.reactivex.internal.subscriptions.EmptySubscription;

import org.reactivestreams.Subscriber;

/**
 * A singleton source that completes immediately without emitting any item.
 */
public final class EmptyObservable extends Flowable<Object> implements ScalarCallable<Object> {

    /** A single empty instance. */
    public static final Flowable<Object> INSTANCE = new EmptyObservable();

    /**
     * Completes the subscriber straight away, so it never sees an item or an error.
     */
    @Override
    public void subscribeActual(Subscriber<? super Object> s) {
        EmptySubscription.complete(s);
    }

    @Override
    public Object call() {
        // null stands for no scalar value.
        return null; // no scalar value
    }
}
