/*
 * Advances a progress value on a timer, apart from the search itself: searchDuration × 90 steps of
 * about 11 ms, each posting a value that climbs linearly toward 1000. With searchDuration 10 there
 * are 900 steps of about 1.11 each, and truncation puts the last one at or just under 1000. A zero
 * or negative duration posts nothing.
 */
package ru.cyvatix.core.search.searching;

import android.os.Handler;

class UpdateProgressRunnable implements Runnable {

	private int searchDuration = 0;
	private volatile boolean cancelled = false;
	private CyvatixInnerSearchListener listener;
	private Handler updateHandler;

	public UpdateProgressRunnable(int searchDuration, CyvatixInnerSearchListener  listener, Handler updateHandler) {
		this.searchDuration = searchDuration;
		this.listener = listener;
		this.updateHandler = updateHandler;
	}

	@Override
	public void run() {
		try {
			for (int i = 0; i < searchDuration * 90 && !cancelled; i++) {
				Thread.sleep(11);
				int progress = (int) ((1000d / searchDuration / 90) * (i + 1));
				updateHandler.post(new OnUpdateRunnable(progress));
			}
		} catch (InterruptedException e) {

		}
	}

	/**
	 * Stops the loop at its next check and nulls the listener so updates already posted are
	 * dropped.
	 */
	public void cancel() {
		cancelled = true;
		listener = null;
	}

	public class OnUpdateRunnable implements Runnable {

		private int progress;

		public OnUpdateRunnable(int progress) {
			this.progress = progress;
		}

		@Override
		public void run() {
			if (listener != null) {
				listener.onProgressUpdate(progress);
			}
		}
	}
}
