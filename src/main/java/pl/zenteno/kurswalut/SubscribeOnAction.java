/*
 * Moves subscription to the source onto a worker of the given scheduler. call wraps the child in a
 * SubscribeOnSubscriber, registers the wrapper and the worker with the child so that unsubscribing
 * the child cancels both, and schedules the wrapper. When it runs, it subscribes to the source on
 * the worker thread and forwards every event to the child; after a terminal event, the worker is
 * unsubscribed even if the child throws. Downstream requests go straight to the upstream producer
 * unless emitOnWorker is set and they come from another thread, in which case they are scheduled
 * on the worker.
 */
package pl.zenteno.kurswalut;

import rx.Observable;
import rx.Producer;
import rx.Scheduler;
import rx.Subscriber;
import rx.functions.Action0;

/**
 * Subscribes Subscribers to the Observable on another scheduler.
 *
 * @param <T> the value type of the normal path
 */
public final class SubscribeOnAction<T> implements Observable.OnSubscribe<T> {

    public final Scheduler scheduler;

    public final Observable<T> source;

    public final boolean emitOnWorker;

    public SubscribeOnAction(Observable<T> source, Scheduler  scheduler, boolean emitOnWorker) {
        this.scheduler = scheduler;
        this.source = source;
        this.emitOnWorker = emitOnWorker;
    }

    @Override
    public void call(Subscriber<? super T> child) {
        SubscribeOnSubscriber<T> sos = new SubscribeOnSubscriber<T>(child, emitOnWorker, scheduler.createWorker(), source);
        child.add(sos);
        child.add(sos.worker);
        // Registration comes before scheduling, so an unsubscribe that arrives before the worker
        // runs still cancels the pending subscription.
        sos.worker.schedule(sos);
    }

    public static final class SubscribeOnSubscriber<T> extends Subscriber<T> implements Action0 {
        public final Subscriber<? super T> child;
        public final Scheduler.Worker worker;
        public final boolean emitOnWorker;

        public Observable<T> source;

        public Thread runningThread;

        public SubscribeOnSubscriber(Subscriber<? super T> child, boolean emitOnWorker,
                              Scheduler.Worker worker, Observable<T> source) {
            this.child = child;
            this.emitOnWorker = emitOnWorker;
            this.worker = worker;
            this.source = source;
        }

        @Override
        public void onNext(T t) {
            child.onNext(t);
        }

        @Override
        public void onError(Throwable e) {
            try {
                child.onError(e);
            } finally {
                worker.unsubscribe();
            }
        }

        @Override
        public void onCompleted() {
            try {
                child.onCompleted();
            } finally {
                worker.unsubscribe();
            }
        }

        @Override
        public void call() {
            Observable<T> src = source;
            // Clears the source before subscribing, so the wrapper does not keep it referenced
            // afterwards.
            source = null;
            // Recorded before subscribing, so requests the source makes synchronously during
            // subscription run directly instead of being rescheduled.
            runningThread = Thread.currentThread();
            src.unsafeSubscribe(this);
        }

        @Override
        public void setProducer(final Producer producer) {
            child.setProducer(new Producer() {
                @Override
                public void request(final long n) {
                    // Calls on the worker thread, or any call when emitOnWorker is false, request
                    // directly; other threads hop to the worker so requests reach the producer on
                    // the thread that subscribed.
                    if (runningThread == Thread.currentThread() || !emitOnWorker) {
                        producer.request(n);
                    } else {
                        worker.schedule(new Action0() {
                            @Override
                            public void call() {
                                producer.request(n);
                            }
                        });
                    }
                }

            });
        }
    }

}
