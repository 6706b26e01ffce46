/*
 * Sizes a disk cache from the filesystem size under a directory, and numbers two device-info
 * kinds.
 */
package jp.co.cyberagent.android.sdk.sharaku.profitxsdk.common.utils;

import android.os.StatFs;

import java.io.File;

public class PFXDeviceUtil {

    private static final int MIN_DISK_CACHE_SIZE = 4 * 1024 * 1024;
    private static final int MAX_DISK_CACHE_SIZE = 10 * 1024 * 1024;

    public enum PFXDeviceInfo {
        IDFA (0),
        OPTOUT (1);

        private final int value;

        PFXDeviceInfo(int value) {
            this.value = value;
        }

        public  int value() {
            return value;
        }
    }

    public static long diskCacheSizeBytes(File dir, long minDiskCacheSize) {
        // The result is total bytes / 90, clamped between the minimum (4 MiB when 0 is passed) and
        // 10 MiB. For example, 64 GiB total gives about 763 MB, which is cut to 10 MiB; 180 MiB
        // gives 2 MiB, which is raised to 4 MiB. If StatFs rejects the path, size stays 0 and the
        // minimum is returned.
        minDiskCacheSize = minDiskCacheSize == 0 ? MIN_DISK_CACHE_SIZE : minDiskCacheSize;
        long size = 0;
        try {
            StatFs statFs = new StatFs(dir.getAbsolutePath());
            //noinspection deprecation
            @SuppressWarnings("all")
            long available = ((long) statFs.getBlockCount()) * statFs.getBlockSize();
            // Target 1/90 of the total space.
            size = available / 90;
        } catch (IllegalArgumentException ignored) {

        }
        // A minimum above 10 MiB wins, because the outer max is applied last.
        return Math.max(Math.min(size, MAX_DISK_CACHE_SIZE), minDiskCacheSize);
    }

}
