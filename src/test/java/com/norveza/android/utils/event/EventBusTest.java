/*
 * Checks the static event bus. register collects a subscriber's @Subscribe methods, and post
 * delivers an event to each of those whose parameter type accepts it, subtypes included. A post
 * from a worker thread is delivered later on the main looper. The shared subscriber is
 * unregistered after each test so the static registry carries nothing into the next test.
 */
package com.norveza.android.utils.event;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * Events reach the registered screens' onEventMainThread handlers, as the reader, browser and
 * message centre register for payment and account events.
 */
@RunWith(RobolectricTestRunner.class)
public class EventBusTest {

    /**
     * A subtype of EventMessage, used to show that delivery matches a handler declared for the
     * supertype.
     */
    static class ChildMessage extends EventMessage {
    }

    /**
     * received keeps every delivered object, and threads keeps the thread each annotated call ran
     * on.
     */
    public static class Subscriber {
        final List<Object> received = new ArrayList<Object>();
        final List<Thread> threads = new ArrayList<Thread>();

        @Subscribe
        public void onEventMainThread(EventMessage event) {
            received.add(event);
            threads.add(Thread.currentThread());
        }

        public void onEventMainThread(String notAnnotated) {
            received.add(notAnnotated);
        }
    }

    private final Subscriber subscriber = new Subscriber();

    @After
    public void tearDown() {
        EventBus.unregister(subscriber);
    }

    @Test
    public void deliversByParameterTypeOnlyToAnnotatedHandlersUntilUnregistered() {
        EventBus.register(subscriber);
        // Registering twice still yields one delivery per post, since received ends with size 1.
        EventBus.register(subscriber);
        ChildMessage child = new ChildMessage();
        EventBus.post(child);
        EventBus.post("reward_show");
        // No handler takes a String through @Subscribe or takes an Integer, so both posts are
        // dropped without error.
        EventBus.post(Integer.valueOf(1));
        assertEquals(1, subscriber.received.size());
        assertSame(child, subscriber.received.get(0));

        EventBus.unregister(subscriber);
        EventBus.post(new EventMessage());
        assertEquals(1, subscriber.received.size());
    }

    @Test
    public void postFromWorkerThreadArrivesOnMainThread() throws Exception {
        EventBus.register(subscriber);
        Thread worker = new Thread(new Runnable() {
            @Override
            public void run() {
                EventBus.post(new EventMessage());
            }
        });
        worker.start();
        worker.join();
        // After join the worker's post has finished, yet nothing has been delivered until the main
        // looper is drained.
        assertTrue(subscriber.received.isEmpty());

        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, subscriber.received.size());
        // The handler ran on the main looper's thread, not on the worker.
        assertSame(Looper.getMainLooper().getThread(), subscriber.threads.get(0));
    }
}
