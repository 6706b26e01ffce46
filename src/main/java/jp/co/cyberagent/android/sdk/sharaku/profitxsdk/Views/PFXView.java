/*
 * Layout base that holds a tag ID and can turn the attributes of an XML tag into a key-value map.
 */
package jp.co.cyberagent.android.sdk.sharaku.profitxsdk.Views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import jp.co.cyberagent.android.sdk.sharaku.profitxsdk.libraries.adtechstudio.HashMapEX;

public class PFXView extends LinearLayout {

	static final String SCHEMAS_ANDROID_COM = "http://schemas.android.com/apk/res/android";
	static final String PROFITX_TAGID = "profitx_tagid";

	String mTagId;

	public PFXView(Context context) {
		super(context);
	}

	public PFXView(Context context, AttributeSet attributeSet) {
		super(context, attributeSet);
	}

	static HashMapEX createMapFromAttributeSet(AttributeSet attrs) {
		if (attrs == null) {
			return null;
		}

		HashMapEX params = new HashMapEX();

		// Keeps only attributes that have no value under the android namespace, so a custom
		// profitx_tagid is kept while android:layout_width is dropped. A null set yields null, not
		// an empty map.
		for (int i = 0; i < attrs.getAttributeCount(); i++) {
			if (attrs.getAttributeValue(SCHEMAS_ANDROID_COM, attrs.getAttributeName(i)) == null) {
				params.put(attrs.getAttributeName(i), attrs.getAttributeValue(i));
			}
		}
		return params;
	}

}
