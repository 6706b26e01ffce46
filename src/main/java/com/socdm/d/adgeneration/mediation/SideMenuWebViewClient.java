/*
 * Catches every link the side-menu web view tries to load and opens valid URLs in another
 * activity, reporting each one as a click.
 */
package com.socdm.d.adgeneration.mediation;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.webkit.URLUtil;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public final class SideMenuWebViewClient extends WebViewClient {
    public final SideMenuMediation mediation;

    public SideMenuWebViewClient(final SideMenuMediation mediation) {
        this.mediation = mediation;
    }

    @Override
    public boolean shouldOverrideUrlLoading(final WebView view, final String url) {
        if (URLUtil.isValidUrl(url)) {
            // The click is reported before launching, so it counts even when no activity can
            // handle the URL.
            mediation.listener.onClickAd();
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                mediation.ct.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
            }
        }
        // Returning true for every URL, valid or not, keeps the web view itself from navigating.
        return true;
    }
}
