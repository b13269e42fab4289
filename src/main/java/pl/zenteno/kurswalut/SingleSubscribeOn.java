/*
 * RxJava 2 Single operator that subscribes to its source on a given Scheduler. subscribeActual
 * first gives the downstream a SubscribeOnObserver, then schedules that observer as a Runnable
 * whose run subscribes to the source on the scheduler's thread. Success and error are forwarded on
 * whatever thread the source signals from, and disposing cancels both the scheduled task and the
 * source subscription.
 */
package pl.zenteno.kurswalut;

import io.reactivex.Scheduler;
import io.reactivex.Single;
import io.reactivex.SingleObserver;
import io.reactivex.SingleSource;
import io.reactivex.disposables.Disposable;
import io.reactivex.internal.disposables.DisposableHelper;
import io.reactivex.internal.disposables.SequentialDisposable;

import java.util.concurrent.atomic.AtomicReference;

public final class SingleSubscribeOn<T> extends Single<T> {

    public final SingleSource<? extends T> source;

    public final Scheduler scheduler;

    public SingleSubscribeOn(SingleSource<? extends T> source, Scheduler scheduler) {
        this.source = source;
        this.scheduler = scheduler;
    }

    @Override
    public void subscribeActual(final SingleObserver<? super T> observer) {

        final SubscribeOnObserver<T> parent = new SubscribeOnObserver<T>(observer, source);
        // onSubscribe runs before scheduling, so the downstream can dispose even before the task
        // starts.
        observer.onSubscribe(parent);

        Disposable disposable = scheduler.scheduleDirect(parent);

        // Keeps the scheduled task so dispose can cancel it. If the downstream already disposed,
        // replace disposes this task at once.
        parent.sequentialDisposable.replace(disposable);
    }

    /**
     * The AtomicReference itself holds the Disposable that the source passes to onSubscribe, while
     * sequentialDisposable holds the scheduled task.
     */
    public static final class SubscribeOnObserver<T> extends AtomicReference<Disposable> implements SingleObserver<T>, Disposable, Runnable {

        public final SingleObserver<? super T> downstream;

        public final SequentialDisposable sequentialDisposable;

        public final SingleSource<? extends T> source;

        public SubscribeOnObserver(SingleObserver<? super T> actual, SingleSource<? extends T> source) {
            this.downstream = actual;
            this.source = source;
            this.sequentialDisposable = new SequentialDisposable();
        }

        @Override
        public void dispose() {
            // Disposes the source subscription stored in this reference and the scheduled task.
            DisposableHelper.dispose(this);
            sequentialDisposable.dispose();
        }

        @Override
        public boolean isDisposed() {
            // Checks only the source-side reference, which dispose sets to the disposed marker.
            return DisposableHelper.isDisposed(get());
        }

        @Override
        public void onError(Throwable e) {
            downstream.onError(e);
        }

        @Override
        public void onSubscribe(Disposable d) {
            // setOnce accepts only the first Disposable. If this observer is already disposed, the
            // incoming one is disposed at once.
            DisposableHelper.setOnce(this, d);
        }

        @Override
        public void onSuccess(T t) {
            downstream.onSuccess(t);
        }

        @Override
        public void run() {
            source.subscribe(this);
        }
    }

}
