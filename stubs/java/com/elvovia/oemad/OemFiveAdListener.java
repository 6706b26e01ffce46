// Stand-in for the Five "OEM" ad SDK (com.elvovia.oemad.OemFiveAdListener): the callbacks the app
// implements; the stand-in slot only ever calls onOemFiveAdError.
package com.elvovia.oemad;

public interface OemFiveAdListener {

    void onOemFiveAdLoad(OemFiveAdInterface ad);

    void onOemFiveAdError(OemFiveAdInterface ad, ErrorCode errorCode);

    void onOemFiveAdClick(OemFiveAdInterface ad);

    void onOemFiveAdClose(OemFiveAdInterface ad);

    void onOemFiveAdStart(OemFiveAdInterface ad);

    void onOemFiveAdPause(OemFiveAdInterface ad);

    void onOemFiveAdResume(OemFiveAdInterface ad);

    void onOemFiveAdViewThrough(OemFiveAdInterface ad);

    void onOemFiveAdReplay(OemFiveAdInterface ad);

    enum ErrorCode {
        /** The slot has no ad to deliver. */
        NO_FILL
    }
}
