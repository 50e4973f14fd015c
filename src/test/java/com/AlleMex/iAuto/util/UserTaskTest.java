/*
 * Exercises UserTask with a Task whose background work blocks on a latch. That way each test can
 * watch the task while it runs and then either release it or cancel it. The worker thread, the
 * threads the callbacks ran on and the interrupt flag are stored in fields, and the tests poll
 * them through TestHost.waitFor.
 */
package com.AlleMex.iAuto.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import com.AlleMex.iAuto.TestHost;

import java.util.concurrent.CountDownLatch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UserTaskTest {

	private static class Task extends UserTask<String, Void, String> {
		/**
		 * Count 1: a single countDown releases doInBackground.
		 */
		final CountDownLatch mRelease = new CountDownLatch(1);
		/**
		 * Written on the worker thread and read by the test thread, hence volatile.
		 */
		volatile Thread mWorker;
		volatile boolean mInterrupted;
		String mResult;
		Thread mPostThread;
		Thread mCancelThread;

		@Override
		public String doInBackground(String... params) {
			mWorker = Thread.currentThread();
			try {
				mRelease.await();
			} catch (InterruptedException e) {
				mInterrupted = true;
			}
			return params[0] + "!";
		}

		@Override
		public void onPostExecute(String result) {
			mResult = result;
			mPostThread = Thread.currentThread();
		}

		@Override
		public void onCancelled() {
			mCancelThread = Thread.currentThread();
		}
	}

	@Test
	public void resultArrivesOnTheMainThread() throws Exception {
		final Task task = new Task();
		task.execute("ok");
		assertTrue(TestHost.waitFor(() -> task.mWorker != null));
		// The background work must not run on the main looper's thread.
		assertFalse(task.mWorker == Looper.getMainLooper().getThread());
		assertEquals(UserTask.Status.RUNNING, task.getStatus());
		task.mRelease.countDown();
		assertTrue(TestHost.waitFor(() -> task.getStatus() == UserTask.Status.FINISHED));
		assertEquals("ok!", task.mResult);
		assertEquals(Looper.getMainLooper().getThread(), task.mPostThread);
		assertNull(task.mCancelThread);
		// Once FINISHED, cancel returns false.
		assertFalse(task.cancel(true));
	}

	@Test
	public void cancelInterruptsAndCallsOnCancelledInsteadOfPostExecute() throws Exception {
		final Task task = new Task();
		task.execute("ok");
		assertTrue(TestHost.waitFor(() -> task.mWorker != null));
		// Cancelling while the worker is blocked returns true and interrupts it.
		assertTrue(task.cancel(true));
		assertTrue(task.isCancelled());
		assertTrue(TestHost.waitFor(() -> task.mCancelThread != null && task.mInterrupted));
		assertEquals(Looper.getMainLooper().getThread(), task.mCancelThread);
		assertEquals(UserTask.Status.FINISHED, task.getStatus());
		assertFalse(task.cancel(true));
		// After a cancel, onCancelled runs instead of onPostExecute, so no post thread is
		// recorded.
		assertNull(task.mPostThread);
	}
}
