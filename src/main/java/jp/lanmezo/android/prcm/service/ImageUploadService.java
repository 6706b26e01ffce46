/*
 * Uploads one picture per intent on the IntentService worker thread, one intent after another.
 * onHandleIntent reads the post parameters, gazo id and optional talk target, and shows an ongoing
 * notification. It then shrinks the image to fit 2048x2048 with resizeLargeImage and posts it with
 * PictureApi.postPicturePhase2. An authorization failure yields a notification that leads to login
 * and then a re-upload. Any other failure yields a retry notification and a deletion of the gazoId
 * entry. A temporary resized file is deleted once the attempt ends.
 */
package jp.lanmezo.android.prcm.service;

import android.app.IntentService;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.os.Build;
import androidx.core.app.NotificationCompat;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import jp.lanmezo.android.prcm.PrcmApplication;
import jp.lanmezo.android.prcm.R;
import jp.lanmezo.android.prcm.activity.ImageUploadActivity;
import jp.lanmezo.android.prcm.activity.basic.PrcmActivityLauncher;
import jp.lanmezo.android.prcm.api.PictureApi;
import jp.lanmezo.android.prcm.api.data.ApiAccessKeyForAccount;
import jp.lanmezo.android.prcm.api.data.PicturePostParams;
import jp.lanmezo.android.prcm.api.data.TalkDetailResult;
import jp.lanmezo.android.prcm.exception.AuthorizationRequiredException;
import jp.lanmezo.android.prcm.preferences.Preferences;
import jp.lanmezo.android.prcm.util.AnalyticsUtils;
import jp.lanmezo.android.prcm.util.Log;
import jp.lanmezo.android.prcm.util.NotificationUtil;
import jp.lanmezo.android.prcm.util.StringUtils;

public class ImageUploadService extends IntentService {

	public ImageUploadService() {
		super("画像投稿サービス");
	}

	/**
	 * Extra keys read by onHandleIntent; the retry intents to ImageUploadActivity reuse them so it
	 * can rebuild the post.
	 */
	public static final String INTENT_EXTRA_PICTURE_POST_GAZO_ID = "gazo_id";
	public static final String INTENT_EXTRA_PICTURE_POST_PARAMS = "picture_post_params";
	public static final String INTENT_EXTRA_TARGET_TALK = "target_talk";
	public static final String INTENT_EXTRA_TARGET_TALK_REF_ID = "target_talk_ref_id";

	@Override
	protected void onHandleIntent(Intent requestIntent) {

		// Missing ids default to -1; the params extra must be present with a picture, since its
		// path is hashed at once.
		long gazoId = requestIntent.getLongExtra(INTENT_EXTRA_PICTURE_POST_GAZO_ID, -1L);
		PicturePostParams oParams = requestIntent.getParcelableExtra(INTENT_EXTRA_PICTURE_POST_PARAMS);
		TalkDetailResult targetTalk = requestIntent.getParcelableExtra(INTENT_EXTRA_TARGET_TALK);
		int targetTalkRefId = requestIntent.getIntExtra(INTENT_EXTRA_TARGET_TALK_REF_ID, -1);

		// The hash of the original path keys the start, auth-error and error notifications, so
		// each replaces the one before in place.
		int notificationKey = oParams.getPicture().getPath().hashCode();
		showStartNotification(oParams);

		// params starts as the original so the finally block sees equal pictures and deletes
		// nothing if resizing throws before assigning.
		PicturePostParams params = oParams;

		ApiAccessKeyForAccount apiKey = Preferences.getApiAccessKeyForAccount(getApplicationContext());

		try {
			// resizeLargeImage returns oParams itself when no resize is done, otherwise a copy
			// pointing at a temp JPEG.
			params = resizeLargeImage(oParams, POST_IMAGE_MAX_WIDTH, POST_IMAGE_MAX_HEIGHT);

			PictureApi.postPicturePhase2(apiKey, gazoId, params);
		} catch(AuthorizationRequiredException e) {
			// The retry intent carries oParams, not the resized copy, because the finally block
			// deletes the temp file.
			Log.printStackTrace(e);

			// 認証エラーが発生した場合、ログイン + 再アップロードを提案するIntentを生成する。
			Intent intent = new Intent(this, ImageUploadActivity.class);
			intent.putExtra(ImageUploadActivity.INTENT_EXTRA_SELECT_FROM, ImageUploadActivity.SELECT_FROM_PARAMS);

			intent.putExtra(ImageUploadService.INTENT_EXTRA_PICTURE_POST_PARAMS, oParams);

			if(targetTalk != null) {
				intent.putExtra(ImageUploadService.INTENT_EXTRA_TARGET_TALK, targetTalk);
				intent.putExtra(ImageUploadService.INTENT_EXTRA_TARGET_TALK_REF_ID, targetTalkRefId);
			}

			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);

			// ログイン処理が必要なので投稿画面へのIntentを引数で与える
			intent = PrcmActivityLauncher.generateLoginCheckActivityIntent(getApplicationContext(), true, intent);
			// FLAG_UPDATE_CURRENT overwrites the extras of an existing pending intent with request
			// code 0, so the latest failed upload's params are the ones offered.
			PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
			Notification notification = NotificationUtil.buildAlertNotification("認証エラーが発生しました。\n再度投稿を試してください。", pendingIntent, getApplicationContext());
			NotificationUtil.showNotification(notificationKey, notification);

			// Returning skips the success notice; the finally cleanup still runs first.
			return;
		} catch(Exception e) {
			Log.printStackTrace(e);
			showErrorNotification(oParams, targetTalk, targetTalkRefId, e);

			try {
				// The gazoId entry is deleted after a failed post; a failure of this deletion is
				// only logged.
				PictureApi.delete(apiKey, gazoId);
			} catch(Exception e2) {
				Log.printStackTrace(e2);
			}

			return;
		} finally {
			// File.equals compares paths, so only a temp file made by resizing is deleted and the
			// user's picture is left alone.
			if(!oParams.getPicture().equals(params.getPicture())) {
				params.getPicture().delete();
			}
		}

		// The ongoing start notice is cancelled first; the success notice is keyed by the path in
		// params, which differs from notificationKey when a resized file was posted.
		NotificationUtil.cancel(notificationKey);
		showSuccessNotification(params);

	}

	private void showStartNotification(PicturePostParams params) {
		String barMessage = getString(R.string.upload_image_service_message);
		String mainMessage = getString(R.string.upload_image_service_message2);
		// getTitle must not be null here; a title that is blank after trimming falls back to the
		// service name.
		String title = params.getTitle().trim();

		if(!StringUtils.isNotEmpty(title)) {
			title = getString(R.string.service_name);
		}

		NotificationCompat.Builder builder = NotificationUtil.createDefaultNotificationBuilder(title, mainMessage, barMessage, null, getApplicationContext());

		Intent intent = new Intent();
		// The empty broadcast intent gives the notification a content intent that does nothing
		// when tapped; FLAG_IMMUTABLE is passed only on API 23 and up.
		PendingIntent pendingIntent = PendingIntent.getBroadcast(getApplicationContext(), 0, intent, Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0);
		builder.setContentIntent(pendingIntent);

		// Ongoing keeps it from being swiped away until the same id is replaced or cancelled.
		builder.setOngoing(true);

		NotificationUtil.showNotification(params.getPicture().getPath().hashCode(), builder);
	}

	private void showSuccessNotification(PicturePostParams params) {
		PrcmActivityLauncher prcmActivityLauncher = new PrcmActivityLauncher(getApplicationContext());

		Intent intent = prcmActivityLauncher.showMyAlbumDetailActivityIntent(params.getSysId());
		intent.putExtra("page", 1);

		Notification notification = null;
		// FLAG_ONE_SHOT lets the tap that opens the album detail fire only once.
		PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_ONE_SHOT | (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0));

		try {
			notification = NotificationUtil.buildInformationNotification(params.getTitle(), "投稿を受け付けました", "投稿を受け付けました", pendingIntent, getApplicationContext());
		} catch(Exception e) {
			Log.printStackTrace(e);
			// If building the information notice throws, an error notice with the same pending
			// intent is shown instead.
			notification = NotificationUtil.buildErrorAlertNotification(e, pendingIntent, getApplicationContext());
		}

		NotificationUtil.showNotification(params.getPicture().getPath().hashCode(), notification);
	}


	private void showErrorNotification(PicturePostParams params, TalkDetailResult targetTalk, int targetTalkRefId, Exception e) {

		// The exception text is sent as the analytics label of an error_imgpost event.
		AnalyticsUtils.getInstance(getApplicationContext()).trackEvent(this, null, "error", "error_imgpost", e.toString(), null);

		Intent intent = new Intent(this, ImageUploadActivity.class);
		intent.putExtra(ImageUploadActivity.INTENT_EXTRA_SELECT_FROM, ImageUploadActivity.SELECT_FROM_PARAMS);

		intent.putExtra(ImageUploadService.INTENT_EXTRA_PICTURE_POST_PARAMS, params);
		if(targetTalk != null) {
			intent.putExtra(ImageUploadService.INTENT_EXTRA_TARGET_TALK, targetTalk);
			intent.putExtra(ImageUploadService.INTENT_EXTRA_TARGET_TALK_REF_ID, targetTalkRefId);
		}

		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);

		PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_ONE_SHOT | (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0));
		Notification notification = NotificationUtil.buildErrorAlertNotification(e, pendingIntent, getApplicationContext());
		NotificationUtil.showNotification(params.getPicture().getPath().hashCode(), notification);
	}

	/**
	 * Posted images are scaled so both sides fit within these bounds, keeping the aspect ratio.
	 */
	private static final int POST_IMAGE_MAX_WIDTH = 2048;
	private static final int POST_IMAGE_MAX_HEIGHT = 2048;

	/**
	 * Returns oParams unchanged when the image already fits, its size can't be read, or a file
	 * step fails; otherwise returns a copy whose picture is a new JPEG in the cache directory,
	 * which the caller deletes.
	 */
	private PicturePostParams resizeLargeImage(PicturePostParams oParams, int tWidth, int tHeight) {
		// 画像サイズの調査
		FileInputStream in = null;
		File oImageFile = oParams.getPicture();
		BitmapFactory.Options options = new BitmapFactory.Options();
		// This first pass reads only the dimensions, so no pixel memory is allocated.
		options.inJustDecodeBounds = true;
		try {
			in = new FileInputStream(oImageFile);
			BitmapFactory.decodeStream(in, null, options);
		} catch(FileNotFoundException e) {
			Log.printStackTrace(e);
			return oParams;
		} finally {
			options.inJustDecodeBounds = false;
			if(in != null) {
				try {
					in.close();
					in = null;
				} catch(IOException e) {
					Log.printStackTrace(e);
				}
			}
		}

		int oWidth = options.outWidth;
		int oHeight = options.outHeight;
		// Nonpositive sizes mean the bounds pass could not decode the file, so the original is
		// posted as is.
		if(oWidth <= 0 || oHeight <= 0) {
			return oParams;
		}
		float rw = (float)tWidth / (float)oWidth;
		float rh = (float)tHeight / (float)oHeight;
		// r is the smaller ratio so both sides fit; a 4096x3072 image gives rw 0.5, rh about
		// 0.667, so r is 0.5.
		float r = rw > rh ? rh : rw;
		if(r >= 1) {
			// 指定のサイズ以下ならリサイズ不要
			return oParams;
		}

		// Power-of-two subsampling does the coarse cut while decoding and leaves r in [0.5, 1) for
		// the matrix. For 8000x6000, r is 0.256; one doubling gives inSampleSize 2 and r 0.512, so
		// about 4000x3000 is decoded and scaled to about 2048x1536.
		options.inSampleSize = 1;
		while(r < 0.5f) {
			options.inSampleSize *= 2;
			r *= 2;
		}

		Matrix matrix = new Matrix();
		matrix.postScale(r, r);

		Bitmap oBitmap;
		try {
			in = new FileInputStream(oImageFile);
			oBitmap = BitmapFactory.decodeStream(in, null, options);
		} catch(FileNotFoundException e) {
			Log.printStackTrace(e);
			return oParams;
		} finally {
			options.inJustDecodeBounds = false;
			if(in != null) {
				try {
					in.close();
				} catch(IOException e) {
					Log.printStackTrace(e);
				}
			}
		}

		// The matrix applies the leftover scale r, and filter true smooths the result.
		Bitmap dBitmap = Bitmap.createBitmap(oBitmap, 0, 0, oBitmap.getWidth(), oBitmap.getHeight(), matrix, true);

		// The decoded source is recycled before compression so both full bitmaps are not held
		// longer than needed.
		oBitmap.recycle();

		File dImageFile;
		FileOutputStream out = null;

		try {
			// deleteOnExit is only a fallback; onHandleIntent deletes this file after the post
			// attempt.
			dImageFile = File.createTempFile("prcm", ".jpg", PrcmApplication.getCacheDirectory(this));
			dImageFile.deleteOnExit();
		} catch(IOException e) {
			Log.printStackTrace(e);
			return oParams;
		}

		try {
			out = new FileOutputStream(dImageFile);
			// Quality 100 keeps JPEG loss low; compress writes no EXIF, so the tags are copied
			// below.
			dBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
		} catch(FileNotFoundException e) {
			Log.printStackTrace(e);
			return oParams;
		} finally {
			if(out != null) {
				try {
					out.close();
				} catch(IOException e) {
					Log.printStackTrace(e);
				}
			}
		}

		try {
			// Orientation is copied because the decoded pixels are not rotated to match it.
			ExifInterface oExif = new ExifInterface(oImageFile.getPath());
			ExifInterface dExif = new ExifInterface(dImageFile.getPath());

			// These tag constants are guarded by the API levels that the checks name.
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				if(oExif.getAttribute(ExifInterface.TAG_F_NUMBER) != null) {
					dExif.setAttribute(ExifInterface.TAG_F_NUMBER, oExif.getAttribute(ExifInterface.TAG_F_NUMBER));
				}
				if(oExif.getAttribute(ExifInterface.TAG_EXPOSURE_TIME) != null) {
					dExif.setAttribute(ExifInterface.TAG_EXPOSURE_TIME, oExif.getAttribute(ExifInterface.TAG_EXPOSURE_TIME));
				}
				if(oExif.getAttribute(ExifInterface.TAG_ISO) != null) {
					dExif.setAttribute(ExifInterface.TAG_ISO, oExif.getAttribute(ExifInterface.TAG_ISO));
				}
			}
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
				if(oExif.getAttribute(ExifInterface.TAG_FOCAL_LENGTH) != null) {
					dExif.setAttribute(ExifInterface.TAG_FOCAL_LENGTH, oExif.getAttribute(ExifInterface.TAG_FOCAL_LENGTH));
				}
			}
			if(oExif.getAttribute(ExifInterface.TAG_DATETIME) != null) {
				dExif.setAttribute(ExifInterface.TAG_DATETIME, oExif.getAttribute(ExifInterface.TAG_DATETIME));
			}
			if(oExif.getAttribute(ExifInterface.TAG_FLASH) != null) {
				dExif.setAttribute(ExifInterface.TAG_FLASH, oExif.getAttribute(ExifInterface.TAG_FLASH));
			}
			// The size tags are written from the scaled bitmap instead of copied, since the
			// dimensions changed.
			dExif.setAttribute(ExifInterface.TAG_IMAGE_LENGTH, String.valueOf(dBitmap.getHeight()));
			dExif.setAttribute(ExifInterface.TAG_IMAGE_WIDTH, String.valueOf(dBitmap.getWidth()));
			if(oExif.getAttribute(ExifInterface.TAG_MAKE) != null) {
				dExif.setAttribute(ExifInterface.TAG_MAKE, oExif.getAttribute(ExifInterface.TAG_MAKE));
			}
			if(oExif.getAttribute(ExifInterface.TAG_MODEL) != null) {
				dExif.setAttribute(ExifInterface.TAG_MODEL, oExif.getAttribute(ExifInterface.TAG_MODEL));
			}
			if(oExif.getAttribute(ExifInterface.TAG_ORIENTATION) != null) {
				dExif.setAttribute(ExifInterface.TAG_ORIENTATION, oExif.getAttribute(ExifInterface.TAG_ORIENTATION));
			}
			if(oExif.getAttribute(ExifInterface.TAG_WHITE_BALANCE) != null) {
				dExif.setAttribute(ExifInterface.TAG_WHITE_BALANCE, oExif.getAttribute(ExifInterface.TAG_WHITE_BALANCE));
			}
			dExif.saveAttributes();
		} catch(IOException e) {
			// An EXIF failure is only logged; the resized file is still posted, without the copied
			// tags.
			Log.printStackTrace(e);
		}

		dBitmap.recycle();

		// The copy keeps the other post fields from oParams; only the picture is swapped for the
		// resized file.
		PicturePostParams dParams = new PicturePostParams(oParams);
		dParams.setPicture(dImageFile);
		return dParams;
	}

}
