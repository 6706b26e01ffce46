/*
 * Runs ChannelTask requests on fixed pools of worker threads; four shared channels are built and
 * started when the class loads. Callers add tasks with putRequest or putDelayedRequest, and each
 * worker loops on takeRequest and execute. A daemon Timer for each channel moves due delayed items
 * into the main queue every 200 ms and ends a timed pause. Pausing swaps in a one-count latch that
 * takeRequest waits on before it reads the queue. A task equal to one running on another worker of
 * the same channel is held back, so equal tasks do not run in parallel on one channel.
 */
package jp.lanmezo.android.prcm.worker;

import java.util.ConcurrentModificationException;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CountDownLatch;

import jp.lanmezo.android.prcm.util.Log;

/**
 * 送られてきたリクエストをワーカーに割り当てるクラス
 *
 */
@SuppressWarnings("unchecked")
public final class Channel<T extends Channel.Thread, R extends ChannelTask<?>> {

	/**
	 * Extends Throwable, not Exception, so the catch-Exception blocks in ChannelTask.execute let
	 * it pass up to the worker. The worker then queues the task again at HIGH priority after
	 * getDelay() milliseconds.
	 */
	public static class RetryTaskDelayedSignal extends Throwable {

		private static final long serialVersionUID = 6128078590846241353L;

		private long delay;

		public RetryTaskDelayedSignal(long delay) {
			this.delay = delay;
		}

		public long getDelay() {
			return this.delay;
		}
	}

	/** タスクの優先度 */
	public enum Priority {HIGH, LOW};

	/** デフォルトのチャンネル */
	private static final Channel<Thread, ChannelTask<?>> instance;

	/** 画像を表示するためのチャンネル */
	private static final Channel<Thread, ChannelTask<?>> prcmImageViewChannel;

	/** 検索履歴保存用のチャンネル */
	private static final Channel<Thread, ChannelTask<?>> searchHistorySaveChannel;

	/** API実行用のチャンネル **/
	private static final Channel<Thread, ChannelTask<?>> apiRequestChannel;

	public final class DelayedQueueItem {

		public DelayedQueueItem(long delayed, R request, Priority priority) {
			super();
			this.delayed = delayed;
			this.request = request;
			this.priority = priority;
		}

		/**
		 * Absolute due time in epoch milliseconds. With a 3000 ms delay put at time t, the item
		 * moves once the clock passes t + 3000, on the next 200 ms tick.
		 */
		long delayed;

		R request;

		Priority priority;

		public long getDelayed() {
			return delayed;
		}

		public Priority getPriority() {
			return priority;
		}

		public R getRequest() {
			return request;
		}
	}

	public class DelayQueueRequestTimerTask extends TimerTask {

		private DelayQueueRequestTimerTask() {}

		@Override
		public synchronized void run() {
			// A timed pause ends on the first tick after its deadline. A deadline of 0 means an
			// open-ended pause, which only resumeRequest ends.
			if (pauseRequestUntil != 0 && pauseRequestUntil < System.currentTimeMillis()) {
				resumeRequest();
			}
			processDelayedQueue();
		}
	}

	static {
		instance = new Channel<Thread, ChannelTask<?>>("default", Thread.class, 5);
		instance.startWorkers();

		prcmImageViewChannel = new Channel<Thread, ChannelTask<?>>("prcmImageView", Thread.class, 10);
		prcmImageViewChannel.startWorkers();

		searchHistorySaveChannel = new Channel<Thread, ChannelTask<?>>("searchHistorySave", Thread.class, 1);
		searchHistorySaveChannel.startWorkers();

		apiRequestChannel = new Channel<Thread, ChannelTask<?>>("apiRequest", Thread.class, 5);
		apiRequestChannel.startWorkers();
	}

	public static Channel<Thread, ChannelTask<?>> getApiRequestChannel() {
		return apiRequestChannel;
	}

	public static Channel<Thread, ChannelTask<?>> getInstance() {
		return instance;
	}

	public static Channel<Thread, ChannelTask<?>> getPrcmImageViewChannel() {
		return prcmImageViewChannel;
	}

	public static Channel<Thread, ChannelTask<?>> getSearchHistorySaveChannel() {
		return searchHistorySaveChannel;
	}

	private final LinkedList<R> requestQueue = new LinkedList<R>();

	private CountDownLatch pauseLatch = new CountDownLatch(0);

	private long pauseRequestUntil = 0;

	private LinkedList<DelayedQueueItem> delayedQueue = new LinkedList<DelayedQueueItem>();

	private final Thread[] threadPool;

	private Channel(String channelName, Class<T> threadClass, int threadPoolSize) {
		super();
		String threadNameBase = "Channel-" + channelName;
		threadPool = new Thread[threadPoolSize];
		for (int i = 0; i < threadPool.length; i++) {
			try {
				// threadClass needs a public (String, Channel) constructor. A failure here is
				// rethrown unchecked, which inside the static block fails initialization of
				// Channel. Example name:
				// "Channel-default-Worker-jp.lanmezo.android.prcm.worker.Channel$Thread-0".
				threadPool[i] = threadClass.getConstructor(String.class, Channel.class).newInstance(
						threadNameBase + "-Worker-" + threadClass.getName() + "-" + i, this);
			}
			catch (Exception e) {
				throw new RuntimeException(e);
			}
		}
	}

	/**
	 * Clearing the deadline keeps the timer from resuming. A call while already paused keeps the
	 * same latch, so one resumeRequest releases every waiter. Workers already past the latch go on
	 * with their current task.
	 */
	public void pauseRequest() {
		pauseRequestUntil = 0;
		if (pauseLatch.getCount() > 0) {
			// すでにポーズしているので何もしない
			return;
		}
		Log.d("Channel paused");
		pauseLatch = new CountDownLatch(1);
	}

	/**
	 * If the channel is already paused, only the deadline changes.
	 */
	public void pauseRequestUntil(long until) {
		pauseRequestUntil = until;
		if (pauseLatch.getCount() > 0) {
			// すでにポーズしているので何もしない
			return;
		}
		Log.d("Channel paused");
		pauseLatch = new CountDownLatch(1);
	}

	/**
	 * Due items go to the main queue in list order through putRequest, so each one gets onQueued;
	 * the rest keep their order.
	 */
	public void processDelayedQueue() {
		synchronized (delayedQueue) {
			try {
				if (delayedQueue == null || delayedQueue.isEmpty()) {
					return;
				}
				LinkedList<DelayedQueueItem> tempQueue = new LinkedList<DelayedQueueItem>();
				for (DelayedQueueItem item : delayedQueue) {
					if (item != null && item.delayed < System.currentTimeMillis()) {
						putRequest(item.request, item.priority);
					}
					else {
						tempQueue.addLast(item);
					}
				}
				// Refilled in place, not replaced: putDelayedRequest locks this same list.
				delayedQueue.clear();
				delayedQueue.addAll(tempQueue);
			}
			catch (NullPointerException e) {
				// reset Queue
				Log.printStackTrace(e);
				delayedQueue.clear();
			}
			catch (ConcurrentModificationException e) {
				// reset Queue
				Log.printStackTrace(e);
				delayedQueue.clear();
			}
		}
	}

	public void putDelayedRequest(R request, Priority priority, long delayMillisec) {
		if (request == null) {
			return;
		}
		long delayed = System.currentTimeMillis() + delayMillisec;
		DelayedQueueItem item = new DelayedQueueItem(delayed, request, priority);
		synchronized (delayedQueue) {
			delayedQueue.addLast(item);
		}
	}

	/**
	 * HIGH goes to the head, so the latest HIGH request runs first; LOW goes to the tail. notify
	 * wakes one waiting worker, and onQueued runs after the lock is released.
	 */
	public void putRequest(R request, Priority priority) {
		if (request == null) {
			return;
		}
		synchronized (requestQueue) {
			if (priority == Priority.HIGH) {
				requestQueue.addFirst(request);
			}
			else {
				requestQueue.addLast(request);
			}
			requestQueue.notify();
		}
		request.onQueued();
	}

	/**
	 * Removes every queued task equal to request (same class and key) and cancels the queued
	 * instance rather than the argument. A task already taken by a worker is not touched.
	 */
	public void removeQueue(R request) {
		synchronized (requestQueue) {
			Iterator<R> it = requestQueue.iterator();
			while(it.hasNext()) {
				ChannelTask<?> task = it.next();
				if (task.equals(request)) {
					it.remove();
					task.cancel();
				}
			}
		}
	}

	/**
	 * Tasks are dropped without cancel, so their onCanceled is not called.
	 */
	public void removeQueueAll() {
		synchronized (requestQueue) {
			requestQueue.clear();
		}
	}

	public void resumeRequest() {
		pauseRequestUntil = 0;
		pauseLatch.countDown();
		Log.d("Channel resumed");
	}

	public void startWorkers() {
		for (Thread thread : threadPool) {
			thread.start();
		}
		// Daemon timer, so it does not keep the process alive; first tick after 200 ms, then every
		// 200 ms.
		new Timer(true).scheduleAtFixedRate(new DelayQueueRequestTimerTask(), 200, 200);
	}

	public void stopWorkers() {
		for (Thread thread : threadPool) {
			thread.interrupt();
		}
	}

	/**
	 * Worker用
	 */
	public R takeRequest() {
		try {
			// ポーズ中ならばここで停止
			pauseLatch.await();
		}
		catch (InterruptedException e) {}
		synchronized (requestQueue) {
			// A loop rather than a single wait, since another worker may empty the queue before
			// this one gets the lock.
			while (requestQueue.size() <= 0) {
				try {
					requestQueue.wait();
				}
				catch (InterruptedException e) {}
			}
			R result;
			// Polls at most about queue-size times, and a task equal to another worker's
			// executingRequest goes back to the tail. Example: with [A, B] and A running
			// elsewhere, A moves to the tail giving [B, A]; the count is 1 < 2, so B is returned.
			// With only [A], the loop stops after one try and null is returned, and the worker
			// simply calls again.
			int maxTrying = 0;
			do {
				maxTrying++;
				result = requestQueue.poll();
				if (result == null) {
					break;
				}
				for (Thread thread : threadPool) {
					if (result.equals(thread.executingRequest)) {
						requestQueue.addLast(result);
						result = null;
						break;
					}
				}
			} while (result == null && maxTrying < requestQueue.size());
			// キューの中にまだタスクがあるなら、ほかのWorkerも結果を取得できるように通知
			if (requestQueue.size() > 0) {
				requestQueue.notify();
			}
			return result;
		}
	}

	/**
	 * タスク実行のためのワーカー
	 */
	public static class Thread extends java.lang.Thread {

		private final Channel<?, ChannelTask<?>> channel;
		private ChannelTask<?> executingRequest = null;

		public Thread(String name, Channel<?, ChannelTask<?>> channel) {
			super(name);
			this.channel = channel;
		}

		public Channel<?, ChannelTask<?>> getChannel() {
			return channel;
		}

		public ChannelTask<?> getExecutingRequest() {
			return executingRequest;
		}

		@Override
		public final void run() {
			while (true) {
				// Set before execute so that other workers' takeRequest sees this task as running
				// and skips equal ones.
				executingRequest = getChannel().takeRequest();
				if (executingRequest != null) {
					try {
						executingRequest.execute();
					}
					catch (RetryTaskDelayedSignal e) {
						Log.printStackTrace(e);
						// Re-queued with the signal's delay; the finally then clears
						// executingRequest, so an equal queued task is no longer held back.
						getChannel().putDelayedRequest(executingRequest, Priority.HIGH, e.getDelay());
					}
					finally {
						executingRequest = null;
					}
				}
			}
		}
	}
}
