/*
 * Uploads a batch of pictures for an album in the background, with one API call per id. Each id in
 * the gazo id list is paired with the picture at the same index of the parcelled params. That
 * picture is shrunk if it is larger than 2048 in either dimension, then posted. One ongoing
 * notification keyed by the album id's hash covers the batch and is replaced by a success notice
 * at the end. An authorization error stops the batch; any other error saves the item to an error
 * list and the loop moves on.
 */
package jp.lanmezo.android.prcm.service;

import android.app.IntentService;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import jp.lanmezo.android.prcm.PrcmApplication;
import jp.lanmezo.android.prcm.R;
import jp.lanmezo.android.prcm.activity.basic.PrcmActivityLauncher;
import jp.lanmezo.android.prcm.api.PictureApi;
import jp.lanmezo.android.prcm.api.data.ApiAccessKeyForAccount;
import jp.lanmezo.android.prcm.api.data.PictureMultiPostParams;
import jp.lanmezo.android.prcm.exception.AuthorizationRequiredException;
import jp.lanmezo.android.prcm.preferences.Preferences;
import jp.lanmezo.android.prcm.util.Log;
import jp.lanmezo.android.prcm.util.NotificationUtil;
import jp.lanmezo.android.prcm.util.StringUtils;

public class ImageUploadMultiService extends IntentService {
	public static final String INTENT_EXTRA_PICTURE_POST_GAZO_ID_LIST = "gazo_id_list";
	public static final String INTENT_EXTRA_PICTURE_MULTI_POST_PARAMS = "picture_multi_post_params";
	public static final String INTENT_EXTRA_TARGET_TALK = "target_talk";
	public static final String INTENT_EXTRA_TARGET_TALK_REF_ID = "target_talk_ref_id";

	/** 投稿画像の上限　2048 x 2048 */
	private static final int POST_IMAGE_MAX_WIDTH = 2048;
	private static final int POST_IMAGE_MAX_HEIGHT = 2048;


	public ImageUploadMultiService() {
		super("画像投稿サービス");
	}

	/**
	 * 投稿した画像が基準サイズをこえていたら基準サイズまで縮小する
	 *
	 * @param params
	 *            投稿パラメータ
	 * @param maxWidth
	 *            基準幅
	 * @param maxHeight
	 *            基準高さ
	 * @return リサイズした投稿パラメータ
	 */
	private PictureMultiPostParams resizeLargeImage(
			PictureMultiPostParams params, final int maxWidth,
			final int maxHeight) {

		File srcFile = params.getPicture();
		Options options = new Options();
		// The first pass reads only the dimensions, so no pixel memory is allocated for it.
		options.inJustDecodeBounds = true;
		InputStream is = null;
		try {
			is = new FileInputStream(srcFile);
			BitmapFactory.decodeStream(is, null, options);
		} catch (FileNotFoundException e) {
			Log.printStackTrace(e);
			return params;
		} finally {
			options.inJustDecodeBounds = false;
			if (is != null) {
				try {
					is.close();
					is = null;
				} catch (IOException e) {
					Log.printStackTrace(e);
				}
			}
		}

		// A zero or negative size means the file did not decode as an image. As with every failure
		// in this method, the original params are returned unchanged.
		if (options.outWidth <= 0 || options.outHeight <= 0)
			return params;

		// Taking the smaller ratio makes both sides fit while keeping the aspect ratio. A factor
		// of 1 or more means the image already fits.
		float factor = Math.min(((float) maxWidth) / options.outWidth,
				((float) maxHeight) / options.outHeight);
		if (factor >= 1)
			return params;

		options.inSampleSize = 1;
		// Each halving is moved into inSampleSize, a cheap decoder subsample, until the remaining
		// factor lies between 0.5 and 1; the matrix applies that remainder. For 6000x4000: factor
		// = min(0.341, 0.512) = 0.341, giving inSampleSize 2 and factor 0.683, so the image
		// decodes at 3000x2000 and scales to about 2048x1365.
		while (factor < 0.5f) {
			options.inSampleSize *= 2;
			factor *= 2;
		}

		Matrix matrix = new Matrix();
		matrix.postScale(factor, factor);
		Bitmap b1 = null;
		try {
			is = new FileInputStream(srcFile);
			b1 = BitmapFactory.decodeStream(is, null, options);
		} catch (FileNotFoundException e) {
			Log.printStackTrace(e);
			return params;
		} finally {
			options.inJustDecodeBounds = false;
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					Log.printStackTrace(e);
				}
			}
		}

		if (b1 == null)
			return params;

		// 解像度変換
		Bitmap b2 = Bitmap.createBitmap(b1, 0, 0, b1.getWidth(),
				b1.getHeight(), matrix, true);
		// Once the scaled copy exists, b1 is recycled to free its pixels before the JPEG encode.
		b1.recycle();

		// キャッシュフォルダにリサイズ画像保存
		File tmpFile = null;
		try {
			tmpFile = File.createTempFile("prcm", ".jpg",
					PrcmApplication.getCacheDirectory(this));
			// The file is also marked for deletion at VM exit; onHandleIntent deletes it sooner,
			// once the post finishes.
			tmpFile.deleteOnExit();
		} catch (IOException e) {
			Log.printStackTrace(e);
			return params;
		}

		OutputStream out = null;
		try {
			out = new FileOutputStream(tmpFile);
			b2.compress(Bitmap.CompressFormat.JPEG, 100, out);
		} catch (FileNotFoundException e) {
			Log.printStackTrace(e);
			return params;
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					Log.printStackTrace(e);
				}
			}
		}

		try {
			// Exif情報を移植
			ExifInterface oldExif = new ExifInterface(srcFile.getPath());
			// The new JPEG carries no copied Exif, so selected tags are copied from the source
			// when present. Width and length are set to the new bitmap's size instead of being
			// copied. If this step fails, the resized file is kept without the tags.
			ExifInterface newExif = new ExifInterface(tmpFile.getPath());
			if (null != oldExif.getAttribute("FNumber"))
				newExif.setAttribute("FNumber",
						oldExif.getAttribute("FNumber"));
			if (null != oldExif.getAttribute("ExposureTime"))
				newExif.setAttribute("ExposureTime",
						oldExif.getAttribute("ExposureTime"));
			if (null != oldExif.getAttribute("ISOSpeedRatings"))
				newExif.setAttribute("ISOSpeedRatings",
						oldExif.getAttribute("ISOSpeedRatings"));
			if (null != oldExif.getAttribute("FocalLength"))
				newExif.setAttribute("FocalLength",
						oldExif.getAttribute("FocalLength"));
			if (null != oldExif.getAttribute("DateTime"))
				newExif.setAttribute("DateTime",
						oldExif.getAttribute("DateTime"));
			if (null != oldExif.getAttribute("Flash"))
				newExif.setAttribute("Flash", oldExif.getAttribute("Flash"));
			newExif.setAttribute("ImageLength",
					String.valueOf(b2.getHeight()));
			newExif.setAttribute("ImageWidth", String.valueOf(b2.getWidth()));
			if (null != oldExif.getAttribute("Make"))
				newExif.setAttribute("Make", oldExif.getAttribute("Make"));
			if (null != oldExif.getAttribute("Model"))
				newExif.setAttribute("Model", oldExif.getAttribute("Model"));
			if (null != oldExif.getAttribute("Orientation"))
				newExif.setAttribute("Orientation",
						oldExif.getAttribute("Orientation"));
			if (null != oldExif.getAttribute("WhiteBalance"))
				newExif.setAttribute("WhiteBalance",
						oldExif.getAttribute("WhiteBalance"));
			newExif.saveAttributes();
		} catch (IOException e) {
			Log.printStackTrace(e);
		}
		b2.recycle();

		// The returned copy points at the temp file while params still points at the source, which
		// lets onHandleIntent tell the two apart when cleaning up.
		PictureMultiPostParams newParams = new PictureMultiPostParams(params);
		newParams.setPicture(tmpFile);

		return newParams;
	}

	/**
	 * 開始を知らせる通知を表示する
	 */
	@SuppressWarnings("deprecation")
	private void showStartNotification(PictureMultiPostParams params) {
		String total = String.format("%s枚の", params.getPictureList().size());
		String progressString = total.concat(getString(R.string.upload_image_service_message));
		String startString = total.concat(getString(R.string.upload_image_service_message2));
		String contentTitle = params.getTitle().trim();
		// A title that is blank after trimming falls back to the service name.
		if (!StringUtils.isNotEmpty(contentTitle)) {
			contentTitle = getString(R.string.service_name);
		}

		Intent intent = new Intent();
		// FLAG_IMMUTABLE is added only on M and later; older versions get no flags.
		PendingIntent pendingIntent = PendingIntent.getBroadcast(getApplicationContext(), 0, intent, Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0);

		NotificationCompat.Builder builder = NotificationUtil.createDefaultNotificationBuilder(contentTitle, startString, progressString, null, getApplicationContext())
				.setContentIntent(pendingIntent);
		builder.setOngoing(true);
		// Using the album id's hash as the notification id lets the later error, cancel and
		// success calls replace this same notification.
		NotificationUtil.showNotification(params.getAlbumId().hashCode(), builder);
	}

	private void showSuccessNotification(PictureMultiPostParams params) {
		PrcmActivityLauncher launcher = new PrcmActivityLauncher(getApplicationContext());

		String total = String.format("%s枚の", params.getPictureList().size());

		int flags = 0;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			flags = PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE;
		} else {
			flags = PendingIntent.FLAG_ONE_SHOT;
		}
		PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, launcher.showMypageActivityIntent(), flags);

		Notification notification;
		try {
			notification = NotificationUtil.buildInformationNotification(params.getTitle(), total.concat("画像投稿を受け付けました"), total.concat("画像投稿を受け付けました"), pendingIntent, getApplicationContext());
		}catch (Exception e) {
			Log.printStackTrace(e);
			// If building the information notice throws, an error notice built from the exception
			// is shown under the same id instead.
			notification = NotificationUtil.buildErrorAlertNotification(e, pendingIntent, getApplicationContext());
		}
		NotificationUtil.showNotification(params.getAlbumId().hashCode(), notification);
	}



	@Override
	@SuppressWarnings("unchecked")
	public void onHandleIntent(Intent intent) {
		ArrayList<Long> gazoIdList = (ArrayList<Long>)intent.getSerializableExtra(INTENT_EXTRA_PICTURE_POST_GAZO_ID_LIST);
		PictureMultiPostParams params = intent.getParcelableExtra(INTENT_EXTRA_PICTURE_MULTI_POST_PARAMS);
		// The loop is bounded by the id list, so pictureList must hold at least that many entries,
		// matched to the ids by index.
		List<File> pictureList = params.getPictureList();

		showStartNotification(params);

		for (int i = 0; i < gazoIdList.size(); i++) {
			long gazoId = gazoIdList.get(i);
			// params itself is switched to the current picture, so both the resize and the
			// error-list copy see this iteration's file.
			params.setPicture(pictureList.get(i));
			ApiAccessKeyForAccount apiAccessKey = Preferences.getApiAccessKeyForAccount(getApplicationContext());
			PictureMultiPostParams newParams = null;
			try {
				// リサイズに失敗した場合は元の投稿パラメータを使う
				newParams = params;
				newParams = resizeLargeImage(params, POST_IMAGE_MAX_WIDTH, POST_IMAGE_MAX_HEIGHT);
				PictureApi.postPicturePhase2(apiAccessKey, gazoId, newParams);

			} catch (AuthorizationRequiredException e) {
				Log.printStackTrace(e);
				// The ongoing start notice is replaced by an auth error under the same id. The
				// method then returns, so the remaining pictures are not posted and no success
				// notice appears.
				NotificationCompat.Builder builder = NotificationUtil.createDefaultNotificationBuilder("認証エラーが発生しました。\n再度投稿を試してください。", null, getApplicationContext());
				Intent intents = new Intent();
				PendingIntent pendingIntent = PendingIntent.getBroadcast(getApplicationContext(), 0, intents, Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0);

				builder.setContentIntent(pendingIntent);
				builder.setOngoing(true);
				NotificationUtil.showNotification(newParams.getAlbumId().hashCode(), builder);
				return;
			} catch (Exception e) {
				Log.printStackTrace(e);
				// Stores a copy of params, which points at the original file rather than the
				// resized one, keyed by gazo id; the loop then continues.
				Preferences.setImageUploadErrorList(getApplicationContext(), gazoId, new PictureMultiPostParams(params));
			} finally {
				// A different file means resizeLargeImage made a temp copy, and that copy is
				// deleted whether or not the post succeeded.
				if (!params.getPicture().equals(newParams.getPicture())) {
					newParams.getPicture().delete();
				}
			}
		}
		// This is reached after every item, even if some were saved to the error list, so the
		// success notice is shown in that case too.
		NotificationUtil.cancel(params.getAlbumId().hashCode());
		showSuccessNotification(params);
	}
}
