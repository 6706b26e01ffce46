/*
 * Builds the app object of a bid request as a JSON string with name, bundle and ver. Name and
 * bundle both take the package name of the given context, and ver takes that package's
 * versionCode.
 */
package jp.co.cyberagent.android.sdk.sharaku.profitxsdk.network.BidRequest;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public class PFXBidRequestApp {

    private static final String bidRequestAppString = "{\"name\":\"%s\",\"bundle\":\"%s\",\"ver\":\"%s\"}";

    public static String getParameter(Context context) {
        return String.format(bidRequestAppString, getName(context), getBundle(context), getVer(context));
    }

    private static String getName(Context context) {
        return getBundle(context);
    }

    private static String getBundle(Context context) {
        return context.getPackageName();
    }

    private static String getVer(Context context) {
        PackageManager pm = context.getPackageManager();
        int versionCode;
        try {
            PackageInfo packageInfo = pm.getPackageInfo(context.getPackageName(), 0);
            versionCode = packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // If the package manager cannot find this app's own package, ver becomes "0" instead
            // of failing the whole request.
            return String.valueOf(0);
        }
        return String.valueOf(versionCode);
    }

}
