// Stand-in for Meta Audience Network (com.facebook.ads.MediaView): the view that shows a native
// ad's image or video; here a plain empty frame.
package com.facebook.ads;

import android.content.Context;
import android.widget.FrameLayout;

public class MediaView extends FrameLayout {

    public MediaView(Context context) {
        super(context);
    }
}
