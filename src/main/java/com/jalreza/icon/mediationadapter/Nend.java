/*
 * Mediation adapter that shows a horizontal row of icon ads from the nend icon loader. `fetch`
 * reads "params" and "style" from the adapter's JSON parameters, builds `count` icon views sized
 * in dp, registers each with one loader, and starts loading. `getAdView` returns the row.
 * `destroy` pauses the loader and drops both references, so `getAdView` returns null afterwards.
 * Any JSONException while reading the parameters is logged and reported through `onFailed`.
 */
package com.jalreza.icon.mediationadapter;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.jalreza.common.Dip;
import com.jalreza.common.Log;

import net.nend.android.NendAdIconLoader;
import net.nend.android.NendAdIconView;
import net.nend.android.NendIconError;

import org.json.JSONException;
import org.json.JSONObject;

public class Nend extends AdapterBase {
    private NendAdIconLoader mIconLoader;
    private LinearLayout iconLayout;
    public Nend(JSONObject med) throws JSONException {
        super(med);
    }

    @Override
    protected void fetch(final Activity activity, int count) {
        try {
            JSONObject param = getParameters().getJSONObject("params");
            JSONObject style = getParameters().getJSONObject("style");

            // Style sizes are read as doubles and truncated to whole dp values.
            final int imgSize = (int) style.getJSONObject("img").getDouble("size");
            final int boxWidth = (int) style.getJSONObject("box").getDouble("width");
            final int boxHeight = (int) style.getJSONObject("box").getDouble("height");
            final boolean txtShow = style.getJSONObject("txt").getBoolean("show");
            final String txtColor = style.getJSONObject("txt").getString("color");

            String apiKey = param.getString("apiKey");
            int spotID = Integer.parseInt(param.getString("spotID"));

            iconLayout = new LinearLayout(activity);
            iconLayout.setOrientation(LinearLayout.HORIZONTAL);
            // The row is sized to hold every icon side by side; e.g. boxWidth 60 and count 4 give
            // 240 dp wide.
            iconLayout.setLayoutParams(new ViewGroup.LayoutParams(Dip.dipToPx(activity, boxWidth * count), Dip.dipToPx(activity, boxHeight)));

            mIconLoader = new NendAdIconLoader(activity, spotID, apiKey);

            for(int i = 0; i < count; i++) {
                NendAdIconView iconLayout1 = new NendAdIconView(activity);
                iconLayout1.setLayoutParams(new LinearLayout.LayoutParams(Dip.dipToPx(activity, boxWidth), Dip.dipToPx(activity, boxHeight)));
                // Titles appear only when enabled and the image is shorter than the box, leaving
                // vertical room for text.
                iconLayout1.setTitleVisible(txtShow && imgSize < boxHeight);
                iconLayout1.setTitleColor(Color.parseColor(txtColor));
                // Icon spacing is enabled only when the image is smaller than the box in both
                // directions.
                iconLayout1.setIconSpaceEnabled(imgSize < boxWidth && imgSize < boxHeight);
                // Each view is registered with the loader and added to the row in the same order,
                // so loaded icons appear left to right.
                mIconLoader.addIconView(iconLayout1);
                iconLayout.addView(iconLayout1);
            }
            mIconLoader.setOnReceiveLisner(new NendAdIconLoader.OnReceiveListner() {
                @Override
                public void onReceiveAd(NendAdIconView iconView) {
                    Log.d("NendAdIconLayout onReceiveAd");
                }
            });

            mIconLoader.setOnFailedListner(new NendAdIconLoader.OnFailedListner() {
                @Override
                public void onFailedToReceiveAd(NendIconError iconError) {
                    // Only an error not tied to a particular icon view fails the whole adapter;
                    // failures of single icons are just logged.
                    if (iconError.getIconView() == null) {
                        onFailed();
                    }
                    Log.d("NendAdIconLayout onFailedToReceiveAd " + iconLayout.toString());
                }
            });
            // Loading starts after both listeners are set.
            mIconLoader.loadAd();
        } catch (JSONException e) {
            e.printStackTrace();
            onFailed();
        }
    }

    @Override
    protected void destroy() {
        if(mIconLoader != null) {
            mIconLoader.pause();
        }
        mIconLoader = null;
        iconLayout = null;
    }

    @Override
    public View getAdView() {
        return iconLayout;
    }
}
