/*
 * A dialog button listener holding a client, a WebView and a URL. On a click it opens the URL
 * through the client's openUrl, which records the ad click before launching.
 */
package ad.ui;

import android.content.DialogInterface;
import android.webkit.WebView;

public final class UrlConfirmListener implements DialogInterface.OnClickListener {
    public final AdWebViewClient client;
    public final WebView webView;
    public final String url;

    public UrlConfirmListener(AdWebViewClient client, WebView webView, String url) {
        super();
        this.client = client;
        this.webView = webView;
        this.url = url;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        this.client.openUrl(this.url);
    }
}
