package pl.zenteno.kurswalut;

/**
 * Subscribes Subscribers to the Observable on another scheduler.
 *
 * @param <T> the value type of the normal path
 */
public final class SubscribeOnAction<T> implements ObservableStream.SubscribeHandler<T> {

    public final TaskScheduler scheduler;

    public final ObservableStream<T> source;

    public final boolean emitOnWorker;

    public SubscribeOnAction(ObservableStream<T> source, TaskScheduler  scheduler, boolean emitOnWorker) {
        this.scheduler = scheduler;
        this.source = source;
        this.emitOnWorker = emitOnWorker;
    }

    @Override
    public void call(ObservableSubscriber<? super T> child) {
        // sos and its worker are added to the child before scheduling, so unsubscribing the child
        // cancels the worker even if the subscription has not run yet.
        SubscribeOnSubscriber<T> sos = new SubscribeOnSubscriber<T>(child, emitOnWorker, scheduler.createWorker(), source);
        child.add(sos);
        child.add(sos.worker);
        sos.worker.schedule(sos);
    }

    public static final class SubscribeOnSubscriber<T> extends ObservableSubscriber<T> implements RunnableAction {
        public final ObservableSubscriber<? super T> child;
        public final TaskScheduler.Worker worker;
        public final boolean emitOnWorker;

        public ObservableStream<T> source;

        public Thread runningThread;

        public SubscribeOnSubscriber(ObservableSubscriber<? super T> child, boolean emitOnWorker,
                              TaskScheduler.Worker worker, ObservableStream<T> source) {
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
                // The worker is released after the terminal event even if the child throws.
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
            ObservableStream<T> src = source;
            // Cleared after one use, so the subscriber keeps no reference to the source.
            source = null;
            // Recorded before subscribing so request can recognise calls made on the worker thread
            // during subscription.
            runningThread = Thread.currentThread();
            src.subscribeDirect(this);
        }

        @Override
        public void setProducer(final RequestProducer producer) {
            child.setProducer(new RequestProducer() {
                @Override
                public void request(final long n) {
                    // Requests made on the subscribing thread, or any request when emitOnWorker is
                    // false, go straight through. Other requests are moved onto the worker so the
                    // producer is driven only from there.
                    if (runningThread == Thread.currentThread() || !emitOnWorker) {
                        producer.request(n);
                    } else {
                        worker.schedule(new RunnableAction() {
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
