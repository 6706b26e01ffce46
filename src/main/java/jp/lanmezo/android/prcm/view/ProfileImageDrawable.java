/*
 * Draws a user's profile picture as a circle with a white border. A loading placeholder shows
 * first; then a bitmap sized to the inner bounds is loaded on a worker channel and swapped in as a
 * RoundedDrawable. A bounds change computes a centred square inset by the border width, pushes the
 * state into the inner drawable and restarts loading. Alpha and color filter changes also pass
 * through updateDrawableState. A load retries up to LOAD_RETRY_LIMIT times, one second apart, and
 * stops early on a missing file. On failure it falls back to a default user icon. Results return
 * through a Handler, and a Listener hears about loads, errors and recycled bitmaps.
 */
package jp.lanmezo.android.prcm.view;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Handler;

import com.makeramen.RoundedDrawable;

import java.io.FileNotFoundException;

import jp.lanmezo.android.prcm.R;
import jp.lanmezo.android.prcm.activity.basic.PrcmDisplay;
import jp.lanmezo.android.prcm.json.PrcmResizedThumbnail;
import jp.lanmezo.android.prcm.json.PrcmThumbnail;
import jp.lanmezo.android.prcm.util.Log;
import jp.lanmezo.android.prcm.worker.Channel;
import jp.lanmezo.android.prcm.worker.ChannelTask;

public final class ProfileImageDrawable extends Drawable {

	/**
	 * Compared against loadRetryCount, which is reset to zero whenever a fresh load starts after a
	 * bounds change or a recycled bitmap.
	 */
	static final int LOAD_RETRY_LIMIT = 5;
	
	/**
	 * In dp. It is multiplied by the scaled density both for the inset in onBoundsChange and for
	 * the RoundedDrawable border.
	 */
	static final float BORDER_WIDTH = 1.5f;
	
	PrcmResizedThumbnail resizedThumbnail = null;
	Bitmap profileImage = null;
	Drawable profileDrawable;
	ColorFilter cf = null;
	
	// 以下の項目は、setterが呼ばれた際に、updateDrawableStateメソッドが呼ばれて、
	// Drawableに反映されます。
	private int alpha = 0xFF;

	private Rect innerBounds = new Rect();
	private LoadImageTask loadImageTask = null;
	private int loadRetryCount = 0;
	private Listener listener = null;
	private Resources resources;
	/**
	 * Created in the constructor, so posted work runs on the constructing thread's looper.
	 */
	final Handler handler;
	
	final PrcmThumbnail prcmThumbnail;

	public void setListener(Listener listener) {
		this.listener = listener;
	}
	
	public ProfileImageDrawable(Resources res) {
		this(res, null);
	}
	
	public ProfileImageDrawable(Resources res, PrcmThumbnail thumbnail) {
		// メインスレッドからのみ生成可能
		if (!"main".equals(Thread.currentThread().getName())) {
			throw new IllegalStateException();
		}
		
		this.resources = res;
		this.handler = new Handler();
		this.prcmThumbnail = thumbnail;
		this.profileDrawable = res.getDrawable(R.drawable.mypage_user_loading);
		this.loadRetryCount = 0;
		// innerBounds is still empty here, so this call returns before queuing a load. The real
		// load starts from onBoundsChange.
		this.reloadImage();
	}

	private void updateDrawableState() {
		if (profileDrawable != null) {

			float dip = PrcmDisplay.getScaledDensity(resources);
			
			profileDrawable.setBounds(innerBounds);
			profileDrawable.setAlpha(alpha);
			profileDrawable.setColorFilter(cf);
			if (profileDrawable instanceof RoundedDrawable) {
				RoundedDrawable rd = (RoundedDrawable) profileDrawable;
				rd.setBorderWidth((int) (BORDER_WIDTH * dip));
				rd.setBorderColor(Color.WHITE);
				// Half the width makes the corners meet, giving a circle on the square inner rect.
				rd.setCornerRadius(innerBounds.width() / 2.0f);
			}

			invalidateSelf();
		}
	}

	@Override
	public void draw(Canvas canvas) {
		if (profileDrawable != null) {
			if (profileImage != null) {
				// Holds the same bitmap lock that reloadImage takes before recycling, so drawing
				// and recycling do not overlap.
				synchronized (profileImage) {
					if (profileImage.isRecycled()) {
						// A recycled bitmap is never drawn. Instead, a fresh load starts with the
						// retry counter cleared, and the listener is told.
						loadRetryCount = 0;
						reloadImage();
						if (listener != null) {
							listener.onBitmapRecycled(prcmThumbnail);
						}
					} else {
						profileDrawable.draw(canvas);
					}
				}
			} else {
				profileDrawable.draw(canvas);
			}
		}
	}

	@Override
	public void setAlpha(int alpha) {
		this.alpha = alpha;
		updateDrawableState();
	}

	@Override
	public void setColorFilter(ColorFilter cf) {
		this.cf = cf;
		updateDrawableState();
	}

	@Override
	protected void onBoundsChange(Rect bounds) {
		super.onBoundsChange(bounds);

		// 画像の拡縮は、Drawableで自動でやってくれます。
		if (bounds != null) {
			float dip = PrcmDisplay.getScaledDensity(resources);

			// Example: bounds of 100x80 at density 2 give size 80, l=10, r=90, t=0 and b=80. diff
			// is then 3, so innerBounds becomes (13,3,87,77), a 74x74 square.
			float size = Math.min(bounds.width(), bounds.height());
			float l = (bounds.width() - size) / 2;
			float r = l + size;
			float t = (bounds.height() - size) / 2;
			float b = t + size;

			// Capped at half the side, so a very small square shrinks to nothing instead of
			// turning inside out.
			float diff = Math.min(BORDER_WIDTH * dip, size / 2);
			l += diff;
			r -= diff;
			t += diff;
			b -= diff;

			// Rounding each edge inward keeps the integer rect inside the computed inset.
			int intLeft = (int) Math.ceil(l);
			int intTop = (int) Math.ceil(t);
			int intRight = (int) Math.floor(r);
			int intBottom = (int) Math.floor(b);

			innerBounds = new Rect(intLeft, intTop, intRight, intBottom);
			updateDrawableState();

			// A new size needs a bitmap at that size, so loading restarts with a fresh retry
			// count.
			loadRetryCount = 0;
			this.reloadImage();
		} else {
			innerBounds = new Rect();
			updateDrawableState();
		}

	}

	@Override
	public int getOpacity() {
		return PixelFormat.TRANSLUCENT;
	}

	protected void reloadImage() {
		// Recycles the old bitmap under its lock and falls back to the loading placeholder before
		// any new load.
		if (profileImage != null) {
			synchronized (profileImage) {
				if (!profileImage.isRecycled()) {
					profileImage.recycle();
				}
			}
			this.profileImage = null;
			this.profileDrawable = resources.getDrawable(R.drawable.mypage_user_loading);
			updateDrawableState();
		}

		if (loadImageTask != null) {
			// Cancels any earlier task before a new one may be queued.
			loadImageTask.cancel();
		}

		if (innerBounds == null || innerBounds.isEmpty()) {
			// 表示するサイズが指定されてなければ、問答無用で無視。
			return;
		}

		if (prcmThumbnail == null) {
			profileImage = null;
		} else {
			// The requested size is the inner rect, so the bitmap matches the area that draw
			// fills.
			resizedThumbnail = new PrcmResizedThumbnail(prcmThumbnail, innerBounds.width(), innerBounds.height());

			// 画像読み込み開始
			loadImageTask = new LoadImageTask();
			Channel.getPrcmImageViewChannel().putRequest(loadImageTask, Channel.Priority.HIGH);
		}
	}

	/**
	 * Replaces the inner drawable at once. The bounds, alpha, filter and border are applied in the
	 * posted update.
	 */
	protected void setImageBitmap(Bitmap bitmap) {
		this.profileImage = bitmap;

		// 角丸表示用の Drawable へ変換
		this.profileDrawable = new RoundedDrawable(profileImage);

		handler.post(new Runnable() {
			@Override
			public void run() {
				updateDrawableState();
				invalidateSelf();
			}
		});
	}

	private class LoadImageTask extends ChannelTask<Bitmap> {

		@Override
		public String getKey() {
			// Keyed by the thumbnail URL. Tasks are only queued when prcmThumbnail is set.
			return "ProfileImageDrawable." + prcmThumbnail.getUrl();
		}

		@Override
		public Bitmap doTask() throws Channel.RetryTaskDelayedSignal, Exception {
			try {
				return resizedThumbnail.getBitmap();
			} catch (Exception e) {
				Exception ex = e;
				// Walks the cause chain. A FileNotFoundException anywhere raises the counter to
				// the limit, so the load fails now and that exception is the one rethrown.
				for (Throwable th = ex; th != null; th = th.getCause()) {
					if (th instanceof FileNotFoundException) {
						loadRetryCount = LOAD_RETRY_LIMIT;
						ex = (Exception) th;
						break;
					}
				}
				// Example: from a count of 0, failures one to five each raise the count and ask
				// for a retry after 1000 ms. The sixth failure finds the count at 5 and rethrows.
				if (loadRetryCount < LOAD_RETRY_LIMIT) {
					loadRetryCount++;
					// 1秒後にもう一回読む
					throw new Channel.RetryTaskDelayedSignal(1000);
				} else {
					throw ex;
				}
			}
		}

		@Override
		public void onFinish(final Bitmap data) throws Channel.RetryTaskDelayedSignal {
			// The listener call and the bitmap swap both run through the handler, listener first.
			handler.post(new Runnable() {
				@Override
				public void run() {
					// 画像読み込み完了
					if (listener != null) {
						listener.onLoad(prcmThumbnail, data);
					}
					setImageBitmap(data);
				}
			});
		}

		@Override
		public void onError(Exception e) {
			if (listener != null) {
				listener.onError(prcmThumbnail, e);
			}

			// A FileNotFoundException is reported to the listener but not logged.
			if (!(e instanceof FileNotFoundException)) {
				Log.printStackTrace(e);
			}

			// The default icon replaces the inner drawable on the task's thread. Bounds, alpha and
			// filter are applied to it in the posted update.
			ProfileImageDrawable.this.profileDrawable = resources
					.getDrawable(R.drawable.ic_user_default);

			handler.post(new Runnable() {
				@Override
				public void run() {
					updateDrawableState();
					invalidateSelf();
				}
			});
		}

	}

	/**
	 * Listener の単純な実装
	 */
	public static class SimpleListener implements ProfileImageDrawable.Listener {

		@Override
		public void onLoad(PrcmThumbnail prcmThumbnail, Bitmap data) {
			// Do nothing.
		}

		@Override
		public void onError(PrcmThumbnail prcmThumbnail, Exception e) {
			// Do nothing.
		}

		@Override
		public void onBitmapRecycled(PrcmThumbnail prcmThumbnail) {
			// Do nothing.
		}

	}

	/**
	 * ローディングやエラーのイベントをListenerで受け取れます。
	 */
	public interface Listener {

		public void onLoad(PrcmThumbnail prcmThumbnail, Bitmap data);

		public void onError(PrcmThumbnail prcmThumbnail, Exception e);

		public void onBitmapRecycled(PrcmThumbnail prcmThumbnail);

	}

}
