/*
 * Checks that CallAsync.callAsync runs a callable on another thread and hands either its result or
 * its thrown exception to the listener on the main thread. It also checks that a null listener or
 * a null result causes no failure. Robolectric's main looper runs posted work only when idled, so
 * the test polls it.
 */
package si.cylelin.androidutils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CallAsyncTest {

	@Test
	public void outcomesReachTheListenerOnTheMainThread() throws Exception {
		final Thread main = Thread.currentThread();
		final List<Object> got = new ArrayList<>();
		final List<Thread> threads = new ArrayList<>();
		final Exception boom = new IllegalStateException("boom");
		CallAsync.DataObtainedListener<String> listener = new CallAsync.DataObtainedListener<String>() {
			public void gotData(String result) {
				got.add(result);
				threads.add(Thread.currentThread());
			}

			public void callFailed(Exception ex) {
				got.add(ex);
				threads.add(Thread.currentThread());
			}
		};
		// A one-element array lets the lambda record its thread, since captured locals must be
		// effectively final.
		final Thread[] worker = new Thread[1];
		CallAsync.callAsync(() -> {
			worker[0] = Thread.currentThread();
			return "data";
		}, listener);
		CallAsync.callAsync(() -> {
			throw boom;
		}, listener);
		// No listener: the outcome is dropped without a failure on the main thread.
		CallAsync.callAsync(() -> "dropped", null);
		// A null result is still a success (the program's Void calls).
		CallAsync.callAsync(() -> null, listener);
		// Up to 200 rounds of 25 ms, about five seconds, stopping once three outcomes have
		// arrived; the call with no listener adds none.
		for (int i = 0; i < 200 && got.size() < 3; i++) {
			Thread.sleep(25);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// Order is checked too, so outcomes must arrive in the order the calls were made.
		assertEquals(Arrays.asList("data", boom, null), got);
		assertNotSame(main, worker[0]);
		for (Thread t : threads) {
			assertSame(main, t);
		}
	}
}
