/*
 * Shows a home-screen block that lists consultations. It inflates its layout and keeps the list
 * container. On each setInfo it clears the container and adds one QaListItemView per entry, up to
 * three. Each row is built with its Contents first, so it inflates the right layout, and is then
 * filled with setInfo.
 */
package jp.lanmezo.android.prcm.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import jp.lanmezo.android.prcm.R;
import jp.lanmezo.android.prcm.activity.basic.PrcmDisplay;
import jp.lanmezo.android.prcm.api.QaApi;

/**
 * 相談一覧(コーデ相談)
 * 
 */
public class QaView extends RelativeLayout {
	/** 表示するリストアイテムの最大数 */
	private static final int MAX_LIST_ITEM_NUM = 3;
	private ImageView mImageView;

	/**
	 * The container is found by id after inflation, and all rows are added to it.
	 */
	private LinearLayout mList = null;

	private QaApi.GetConsultationsResult mGetConsultationsResult = null;

	public QaView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.init();
	}

	public QaView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.init();
	}

	public QaView(Context context) {
		super(context);
		this.init();
	}

	protected int getViewLayout() {
		return R.layout.view_qa_layout;
	}

	protected void init() {
		LayoutInflater layoutInflater = (LayoutInflater) this.getContext().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
		layoutInflater.inflate(this.getViewLayout(), this);

		mList = (LinearLayout) findViewById(R.id.LinearLayout1);
		PrcmDisplay.getRelativeDensity(this.getContext());
	}

	public void setInfo(QaApi.GetConsultationsResult result) {
		mGetConsultationsResult = result;
		
		// Clearing first means repeated calls replace the rows instead of appending to them.
		if (mList.getChildCount() > 0) {
			mList.removeAllViews();
		}

		if (result != null) {
			// Example: five entries give three rows, while zero entries or a null result leave the
			// list empty.
			int num = Math.min(result.getEntryCount(), MAX_LIST_ITEM_NUM);

			if (num != 0) {
				PrcmDisplay.getRelativeDensity(this.getContext());

				for (int idx = 0; idx < num; idx++) {
					QaApi.Contents info = result.getEntry(idx);
					// The Contents constructor sets the type before inflating, and setInfo then
					// fills in the texts.
					QaListItemView qaListItemView = new QaListItemView(this.getContext(), info);
					qaListItemView.setInfo(info);
					mList.addView(qaListItemView);
				}
			}
		}

	}
}
