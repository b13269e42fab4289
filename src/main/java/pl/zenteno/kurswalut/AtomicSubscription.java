package pl.zenteno.kurswalut;

import java.util.concurrent.atomic.AtomicReference;

import rx.Subscription;
import rx.functions.Action0;

/**
 * Utility class to atomically unsubscribe a reference.
 */
public final class AtomicSubscription implements Subscription {
    /**
     * Sentinel stored once the action has been taken. isUnsubscribed compares against it by
     * identity.
     */
    public static final Action0 NO_OP = new Action0() {

        @Override
        public void call() {
            // no-op
        }

    };
    public final AtomicReference<Action0> actionRef;

    public AtomicSubscription(Action0 action) {
        actionRef = new AtomicReference<Action0>(action);
    }

    /**
     * Returns a new {@code AtomicSubscription} that runs the given action once when it is unsubscribed.
     *
     * @param action the action to run on unsubscription
     * @return a new {@code AtomicSubscription} referring to the given action
     */
    public static AtomicSubscription of(Action0 action) {
        return new AtomicSubscription(action);
    }

    @Override
    public boolean isUnsubscribed() {
        return actionRef.get() == NO_OP;
    }

    /**
     * Atomically unsubscribes the underlying reference.
     * <p>
     * The action is {@linkplain Action0#call() called} if it was not called before.
     */
    @Override
    public void unsubscribe() {
        // A plain read first avoids a write when the subscription is already unsubscribed.
        if (actionRef.get() != NO_OP) {
            // getAndSet hands the action to only one of several racing callers, so it runs at most
            // once.
            Action0 action = actionRef.getAndSet(NO_OP);
            // A null action only marks the subscription as unsubscribed.
            if (action != null && action != NO_OP) {
                action.call();
            }
        }
    }

}
