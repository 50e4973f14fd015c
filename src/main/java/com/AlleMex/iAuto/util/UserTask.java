/*
 * Runs doInBackground on a shared pool of daemon threads and returns the result to the main thread
 * through a Handler on the main looper. execute() may run only once per instance. cancel() marks
 * the task, cancels the FutureTask and posts onCancelled. Both posted callbacks set the status to
 * FINISHED, and a posted result is dropped if cancel() came first.
 */
package com.AlleMex.iAuto.util;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;
import java.util.concurrent.ThreadFactory;

/**
 * Like AsyncTask: doInBackground runs on a pool thread, onPreExecute on the caller's thread, and
 * either onPostExecute or (once cancelled) onCancelled on the main thread.
 */
public abstract class UserTask<Params, Progress, Result> {

	public enum Status {
		PENDING, RUNNING, FINISHED
	}

	/**
	 * Daemon threads do not keep the process alive for unfinished work, and the cached pool reuses
	 * idle threads.
	 */
	private static final ExecutorService sExecutor = Executors.newCachedThreadPool(new ThreadFactory() {
		public Thread newThread(Runnable r) {
			Thread t = new Thread(r, "UserTask");
			t.setDaemon(true);
			return t;
		}
	});

	private static final Handler sHandler = new Handler(Looper.getMainLooper());

	private volatile Status mStatus = Status.PENDING;
	private volatile boolean mCancelled = false;
	private FutureTask<Result> mFuture;

	public void onPreExecute() {
	}

	public abstract Result doInBackground(Params... params);

	public void onPostExecute(Result result) {
	}

	public void onCancelled() {
	}

	public final Status getStatus() {
		return mStatus;
	}

	public final boolean isCancelled() {
		return mCancelled;
	}

	public final UserTask<Params, Progress, Result> execute(final Params... params) {
		if (mStatus != Status.PENDING) {
			throw new IllegalStateException("任务只能执行一次");
		}
		mStatus = Status.RUNNING;
		onPreExecute();
		mFuture = new FutureTask<Result>(new Callable<Result>() {
			public Result call() {
				return doInBackground(params);
			}
		}) {
			@Override
			protected void done() {
				// 取消时由cancel()通知onCancelled
				if (isCancelled()) {
					return;
				}
				final Result result;
				try {
					result = get();
				} catch (InterruptedException e) {
					return;
				} catch (ExecutionException e) {
					// A failure in doInBackground is rethrown, wrapped, on the pool thread, so
					// neither onPostExecute nor onCancelled runs for it.
					throw new RuntimeException("doInBackground出错", e.getCause());
				}
				sHandler.post(new Runnable() {
					public void run() {
						// Checked again on the main thread because cancel() may arrive after the
						// work finished but before this runnable runs; in that case onCancelled
						// takes its place.
						if (!mCancelled) {
							mStatus = Status.FINISHED;
							onPostExecute(result);
						}
					}
				});
			}
		};
		sExecutor.execute(mFuture);
		return this;
	}

	/**
	 * onCancelled is posted to the main thread, so it never runs inside the caller's loop.
	 */
	public final boolean cancel(boolean mayInterruptIfRunning) {
		// A second cancel, or one made after onPostExecute set FINISHED, returns false and posts
		// nothing.
		if (mStatus == Status.FINISHED || mCancelled) {
			return false;
		}
		// Set before the future is cancelled, so a result runnable that was already posted sees
		// the flag and skips onPostExecute.
		mCancelled = true;
		if (mFuture != null) {
			mFuture.cancel(mayInterruptIfRunning);
		}
		sHandler.post(new Runnable() {
			public void run() {
				mStatus = Status.FINISHED;
				onCancelled();
			}
		});
		return true;
	}
}
