// Stand-in for the Five "OEM" ad SDK (com.elvovia.oemad.WebViewRequestInterceptor): what
// OemFiveAd.registerWebView returns; with no ads served it intercepts nothing.
package com.elvovia.oemad;

public class WebViewRequestInterceptor {
}
