/*
 * Robolectric unit tests for small library classes. They cover validation and equality of button
 * models, comparison without overflow and argument checks, a one-shot unsubscribe, subscribeOn
 * operators for both the rx and io.reactivex APIs, an empty observable, a load-balancer forwarder,
 * the memory-calculator factory, a shared instance and the system clock. Each test builds its own
 * objects. The only state that outlives a test is the factory's static reference and the
 * provider's single instance.
 */
package pl.zenteno.kurswalut;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import io.grpc.LoadBalancer;
import io.grpc.Status;
import io.reactivex.Single;
import io.reactivex.internal.fuseable.ScalarCallable;
import io.reactivex.observers.TestObserver;
import io.reactivex.schedulers.TestScheduler;
import rx.Observable;
import rx.observers.TestSubscriber;
import rx.schedulers.Schedulers;

@RunWith(RobolectricTestRunner.class)
public class LibraryTest {

    /**
     * Wraps the text in a TextModel only when it is non-null, so a null text reaches the builder
     * as null and can trigger its missing-text check.
     */
    static ButtonModel button(String color, String text) {
        return ButtonModel.builder().setColor(color).setText(text == null ? null : new TextModel(text)).build();
    }

    @Test
    public void buttonModelNeedsAColourFirstThenTextAndEqualsByBoth() {
        // With both values missing, the message names the color, so the builder checks color
        // before text.
        assertEquals("Button model must have a color", assertThrows(IllegalArgumentException.class, () -> button(null, null)).getMessage());
        assertEquals("Button model must have text", assertThrows(IllegalArgumentException.class, () -> button("#fff", null)).getMessage());
        assertEquals(button("#fff", "OK"), button("#fff", "OK"));
        assertNotEquals(button("#fff", "OK"), button("#000", "OK"));
        assertNotEquals(button("#fff", "OK"), button("#fff", "Anuluj"));
    }

    @Test
    public void commonUtilsCompareWithoutOverflowAndCheckArguments() {
        // Computing Long.MIN_VALUE - 1 by subtraction would wrap to a large positive number, so
        // the expected -1 means the comparison goes by order, not by difference.
        assertEquals(-1, CommonUtils.compareLongs(Long.MIN_VALUE, 1));
        assertEquals(0, CommonUtils.compareLongs(5, 5));
        // Integer.MAX_VALUE - (-1) would likewise wrap to a negative number, yet the result must
        // be 1.
        assertEquals(1, CommonUtils.compareInts(Integer.MAX_VALUE, -1));
        assertTrue(CommonUtils.equalObjects(null, null));
        // new String gives a distinct instance, so equality must go through equals, not identity.
        assertTrue(CommonUtils.equalObjects("a", new String("a")));
        assertEquals(false, CommonUtils.equalObjects(null, "a"));
        assertEquals("source", assertThrows(NullPointerException.class, () -> CommonUtils.requireNonNull(null, "source")).getMessage());
        assertEquals(3, CommonUtils.checkPositive(3, "count"));
        // Zero is rejected, and the message has the form "<name> > 0 required but it was <value>".
        assertEquals("count > 0 required but it was 0",
                assertThrows(IllegalArgumentException.class, () -> CommonUtils.checkPositive(0, "count")).getMessage());
    }

    @Test
    public void atomicSubscriptionRunsItsActionOnceOnTheFirstUnsubscribe() {
        AtomicInteger calls = new AtomicInteger();
        AtomicSubscription subscription = AtomicSubscription.of(calls::incrementAndGet);
        subscription.unsubscribe();
        // The second unsubscribe must not run the action again; the counter stays at 1.
        subscription.unsubscribe();
        assertEquals(1, calls.get());
        assertTrue(subscription.isUnsubscribed());
    }

    /**
     * Runs SubscribeOnAction on a single named worker thread and records the thread on which the
     * subscribe and each request reach the source. The log is returned in call order.
     */
    static List<String> subscribeOnWorker(boolean emitOnWorker) throws Exception {
        ExecutorService worker = Executors.newSingleThreadExecutor(r -> new Thread(r, "worker"));
        List<String> seen = Collections.synchronizedList(new ArrayList<>());
        Observable<Integer> source = Observable.unsafeCreate(subscriber -> {
            seen.add("subscribe@" + Thread.currentThread().getName());
            subscriber.setProducer(n -> seen.add("request " + n + "@" + Thread.currentThread().getName()));
        });
        // An initial request of 0 makes the first producer call "request 0", so the later
        // requestMore(2) shows up as a separate entry.
        TestSubscriber<Integer> child = TestSubscriber.create(0L);
        Observable.unsafeCreate(new SubscribeOnAction<>(source, Schedulers.from(worker), emitOnWorker)).unsafeSubscribe(child);
        // Waiting on an empty task drains the single worker thread, so the scheduled subscription
        // has run before the child requests more.
        worker.submit(() -> { }).get();
        child.requestMore(2);
        // Drains the worker again, so a request that was moved onto it is logged before the list
        // is read.
        worker.submit(() -> { }).get();
        worker.shutdown();
        return seen;
    }

    @Test
    public void subscribeOnActionSubscribesOnTheWorkerAndMovesRequestsThereWhenAsked() throws Exception {
        String caller = Thread.currentThread().getName();
        // With the flag set, later requests hop to the worker. Without it, they stay on the
        // caller's thread. The subscribe and the initial request happen on the worker in both
        // cases.
        assertEquals(Arrays.asList("subscribe@worker", "request 0@worker", "request 2@worker"), subscribeOnWorker(true));
        assertEquals(Arrays.asList("subscribe@worker", "request 0@worker", "request 2@" + caller), subscribeOnWorker(false));
    }

    @Test
    public void singleSubscribeOnSubscribesOnTheSchedulerUnlessDisposedFirst() {
        TestScheduler scheduler = new TestScheduler();
        AtomicInteger subscriptions = new AtomicInteger();
        Single<Integer> source = Single.fromCallable(subscriptions::incrementAndGet);

        // test() subscribes at once, but the source is only subscribed when triggerActions runs
        // the scheduled task.
        TestObserver<Integer> observer = new SingleSubscribeOn<>(source, scheduler).test();
        observer.assertSubscribed().assertNoValues();
        scheduler.triggerActions();
        observer.assertValue(1);

        TestObserver<Integer> disposed = new SingleSubscribeOn<>(source, scheduler).test();
        // Disposing before triggerActions cancels the pending subscription. The counter stays at
        // 1, which proves the second source was never called.
        disposed.dispose();
        scheduler.triggerActions();
        disposed.assertNoValues();
        assertEquals(1, subscriptions.get());
    }

    @Test
    public void emptyObservableCompletesAtOnceWithNoItem() throws Exception {
        EmptyObservable.INSTANCE.test().assertNoValues().assertNoErrors().assertComplete();
        // The scalar value of the empty observable is null.
        assertNull(((ScalarCallable<?>) EmptyObservable.INSTANCE).call());
    }

    @Test
    public void forwardingDelegateForwardsEachCallAndNamesItsDelegate() {
        List<String> calls = new ArrayList<>();
        LoadBalancer target = new LoadBalancer() {
            @Override public boolean canHandleEmptyAddressListFromNameResolution() { calls.add("canHandleEmpty"); return true; }
            @Override public void handleNameResolutionError(Status status) { calls.add("error " + status.getCode()); }
            @Override public void handleResolvedAddresses(ResolvedAddresses resolvedAddresses) { calls.add("addresses"); }
            @Override public void shutdown() { }
            @Override public String toString() { return "target"; }
        };
        // Only delegate and shutdown are overridden, so the three logged calls must come from
        // ForwardingDelegate passing each call on to the target.
        ForwardingDelegate forwarding = new ForwardingDelegate() {
            @Override public LoadBalancer delegate() { return target; }
            @Override public void shutdown() { }
        };
        assertTrue(forwarding.canHandleEmptyAddressListFromNameResolution());
        forwarding.handleNameResolutionError(Status.CANCELLED);
        forwarding.handleResolvedAddresses(LoadBalancer.ResolvedAddresses.newBuilder().setAddresses(Collections.emptyList()).build());
        assertEquals(Arrays.asList("canHandleEmpty", "error CANCELLED", "addresses"), calls);
        // toString ends with the delegate's own toString in braces.
        assertTrue(forwarding.toString().endsWith("{delegate=target}"));
    }

    @Test
    public void memoryCalculatorsAreNewEachCallAndShareOneReference() {
        // The cast requires the factory to return a MemoryCalculatorImpl.
        MemoryCalculatorImpl first = (MemoryCalculatorImpl) MemoryCalculatorFactory.createMemoryCalculator(RuntimeEnvironment.getApplication());
        MemoryCalculatorImpl second = (MemoryCalculatorImpl) MemoryCalculatorFactory.createMemoryCalculator(RuntimeEnvironment.getApplication());
        assertNotSame(first, second);
        // Each new calculator holds the factory's static sharedCalculatorRef, not a copy of its
        // own.
        assertSame(MemoryCalculatorFactory.sharedCalculatorRef, first.sharedReference);
        assertSame(first.sharedReference, second.sharedReference);
    }

    @Test
    public void instanceProviderSharesOneInstanceAndTheClockCountsWallClockNanos() {
        assertSame(InstanceProvider.getInstance(), InstanceProvider.getInstance());
        long before = System.currentTimeMillis();
        long nanos = MonotonicClock.SYSTEM.nanoTime();
        long after = System.currentTimeMillis();
        // The clock must read wall-clock time scaled to nanoseconds with whole-millisecond
        // precision. For example, 5 ms becomes 5,000,000 ns, so the value lies between the two
        // readings times 1,000,000 and leaves remainder 0.
        assertTrue(nanos >= before * 1000000L && nanos <= after * 1000000L);
        assertEquals(0, nanos % 1000000L);
    }
}
