/*
 * Base class for work run by a Channel worker, or directly through executeImmediately. execute
 * moves the status from WAIT to EXECUTING to FINISH, skips canceled tasks and calls doTask. It
 * hands the result to onFinish, or the failure to onError, posting through finishHandler when one
 * was given and otherwise running on the calling thread. Two instances count as equal when their
 * class names and keys match, and Channel relies on this to tell tasks apart.
 */
package jp.lanmezo.android.prcm.worker;

import org.greenrobot.eventbus.EventBus;

import android.os.Handler;

import jp.lanmezo.android.prcm.activity.basic.PrcmActivityV2;
import jp.lanmezo.android.prcm.exception.LineV2Exception;
import jp.lanmezo.android.prcm.exception.MaintenanceException;
import jp.lanmezo.android.prcm.util.Log;

/**
 * 非同期で実行するタスクの基本クラス
 *
 */
public abstract class ChannelTask<R> {

	/**
	 * このタスクのステータス
	 *
	 */
	public enum Status {
		WAIT, EXECUTING, FINISH, CANCELED
	};

	private Status status = Status.WAIT;

	private final Handler finishHandler;

	public ChannelTask(Handler finishHandler) {
		this.finishHandler = finishHandler;
	}

	public ChannelTask() {
		this.finishHandler = null;
	}

	/**
	 * このタスクをキャンセルする
	 */
	public final void cancel() {
		// Sets CANCELED whatever the current state, even FINISH, and passes the previous state to
		// onCanceled.
		Status prevStatus = getStatus();
		setStatus(Status.CANCELED);
		onCanceled(prevStatus);
	}

	/**
	 * このタスクが同一性を持つか
	 */
	@Override
	public boolean equals(Object o) {
		if (o instanceof ChannelTask) {
			ChannelTask<?> task = (ChannelTask<?>) o;
			if (!this.getClass().getName().equals(o.getClass().getName())) {
				return false;
			}
			return getKey().equals(task.getKey());
		}
		else {
			return false;
		}
	}

	/**
	 * タスクを実施し、結果をonFinishに渡す。
	 *
	 * @throws Channel.RetryTaskDelayedSignal
	 */
	public final void execute() throws Channel.RetryTaskDelayedSignal {
		if (getStatus() == Status.CANCELED) {
			return;
		}
		try {
			// A false return or an Exception ends the run quietly with no callback; a
			// RetryTaskDelayedSignal propagates to the worker.
			if (!beforeExecute()) {
				return;
			}
		}
		catch (Exception e) {
			Log.printStackTrace(e);
			return;
		}
		// The check and the set run under the same monitor as setStatus, so a concurrent cancel
		// cannot slip between them.
		synchronized (this) {
			if (getStatus() == Status.CANCELED) {
				return;
			}
			setStatus(Status.EXECUTING);
		}

		R result;
		try {
			result = doTask();
		}
		catch (MaintenanceException e) {
			EventBus.getDefault().post(new PrcmActivityV2.MaintenanceEvent(e.getMessage()));
			return;
		}
		catch (LineV2Exception e) {
			EventBus.getDefault().post(new PrcmActivityV2.LineV2ErrorEvent());
			return;
		}
		catch (final Exception e) {
			if (finishHandler != null) {
				finishHandler.post(new Runnable() {
					@Override
					public void run() {
						try {
							onError(e);
						}
						catch (Exception e) {
							Log.printStackTrace(e);
						}
					}
				});
			}
			else {
				try {
					onError(e);
				}
				catch (Exception e2) {
					Log.printStackTrace(e2);
				}
			}
			return;
		}
		// If the task was canceled during doTask, the result is dropped and onFinish is not
		// called.
		if (getStatus() == Status.CANCELED) {
			return;
		}
		setStatus(Status.FINISH);
		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				try {
					onFinish(result);
				}
				catch (Exception e) {
					Log.printStackTrace(e);
				}
				catch (Channel.RetryTaskDelayedSignal e) {
					Log.printStackTrace(e);
				}
			}
		};
		if(finishHandler != null){
			finishHandler.post(runnable);
		}
		else {
			runnable.run();
		}
	}

	@SuppressWarnings("unused")
	public boolean beforeExecute() throws Channel.RetryTaskDelayedSignal {
		return true;
	}

	public abstract R doTask() throws Channel.RetryTaskDelayedSignal, Exception;

	/**
	 * Runs on the caller's thread. A retry signal is not rescheduled; it is wrapped in a
	 * RuntimeException and passed to onError.
	 */
	public final void executeImmediately() {
		try {
			execute();
		}
		catch (Channel.RetryTaskDelayedSignal e) {
			onError(new RuntimeException(e));
		}
	}

	/**
	 * タスクのキー
	 */
	public abstract String getKey();

	public synchronized Status getStatus() {
		return status;
	}

	@SuppressWarnings("unused")
	public void onCanceled(Status status) {};

	@SuppressWarnings("unused")
	public void onError(Exception e) {
		Log.printStackTrace(e);
	};

	@SuppressWarnings("unused")
	public void onFinish(R result) throws Channel.RetryTaskDelayedSignal {};

	@SuppressWarnings("unused")
	public void onQueued() {}

	public synchronized void setStatus(Status status) {
		this.status = status;
	}

	/**
	 * キャンセルされているか
	 */
	public final boolean isCanceled() {
		return getStatus() == Status.CANCELED;
	}
}
