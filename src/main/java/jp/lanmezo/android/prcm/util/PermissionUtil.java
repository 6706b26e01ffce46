/*
 * Checks a runtime permission for an activity or a fragment and requests it when it is missing.
 * When the system says a rationale is due, the caller's explanation is shown in a confirm dialog
 * first. A false return means no grant yet; any request's outcome reaches the caller's
 * permission-result handler with the given requestCode.
 */
package jp.lanmezo.android.prcm.util;

import android.Manifest;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

public class PermissionUtil {
	/**
	 * From Android 13 (TIRAMISU), image access is requested as READ_MEDIA_IMAGES instead of
	 * READ_EXTERNAL_STORAGE.
	 */
	public static String getReadStoragePermissionString() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			return Manifest.permission.READ_MEDIA_IMAGES;
		} else {
			return Manifest.permission.READ_EXTERNAL_STORAGE;
		}
	}

	/**
	 * Returns true only if the permission is already granted. Otherwise the request is made
	 * directly, or only after the user taps "Ok" in the rationale dialog, and the method returns
	 * false. Tapping "Cancel" requests nothing.
	 */
	public static boolean checkPermission(final FragmentActivity activity, @NonNull final String permission, String why, @NonNull final int requestCode) {
		boolean granted = ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED;

		if (granted) {
			return true;
		}

		if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {

			DialogInterface.OnClickListener keyOnClickListener = new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					requestPermission(activity, permission, requestCode);
				}
			};

			DialogUtils.showConfirmDialog(activity, null, why, "Ok", "Cancel", keyOnClickListener, null, false, null);
		} else {
			requestPermission(activity, permission, requestCode);
		}

		return false;
	}

	/**
	 * Runtime permission requests exist only from API 23. Below that, no request is made.
	 */
	private static void requestPermission(final FragmentActivity activity, @NonNull final String permission, @NonNull final int requestCode) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			activity.requestPermissions(new String[] { permission }, requestCode);
		}
	}

	private static void requestPermission(final Fragment fragment, @NonNull final String permission, @NonNull final int requestCode) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			fragment.requestPermissions(new String[] { permission }, requestCode);
		}
	}

	/**
	 * Same flow as the activity version, but the request goes through the fragment and its result
	 * is delivered to the fragment. The rationale check uses the host activity.
	 */
	public static boolean checkPermission(final Fragment fragment, @NonNull final String permission, String why, @NonNull final int requestCode) {
		boolean granted = ContextCompat.checkSelfPermission(fragment.getContext(), permission) == PackageManager.PERMISSION_GRANTED;

		if (granted) {
			return true;
		}

		if (ActivityCompat.shouldShowRequestPermissionRationale(fragment.getActivity(), permission)) {

			DialogInterface.OnClickListener keyOnClickListener = new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					requestPermission(fragment, permission, requestCode);
				}
			};

			DialogUtils.showConfirmDialog(fragment.getContext(), null, why, "Ok", "Cancel", keyOnClickListener, null, false, null);
		} else {
			requestPermission(fragment, permission, requestCode);
		}

		return false;
	}
}
