/*
 * Shows one row of the consultation list. It inflates one of two layouts chosen by the
 * consultation type, scales its text sizes by the relative display density, and fills the text
 * views from a QaApi.Contents in setInfo. The type must be set before init runs, because init asks
 * getViewLayout which layout to inflate. Only the constructor that takes a Contents does that; the
 * XML constructors keep type 0 and get the plain layout. Tapping the row opens the web
 * consultation screen for the stored item and sends an analytics event.
 */
package jp.lanmezo.android.prcm.view;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import jp.lanmezo.android.prcm.PrcmApplication;
import jp.lanmezo.android.prcm.R;
import jp.lanmezo.android.prcm.activity.basic.PrcmActivityLauncher;
import jp.lanmezo.android.prcm.activity.basic.PrcmDisplay;
import jp.lanmezo.android.prcm.api.QaApi;
import jp.lanmezo.android.prcm.util.AnalyticsUtils;
import jp.lanmezo.android.prcm.util.DateUtil;

/**
 * 相談一覧(コーデ相談)
 * 
 */
public class QaListItemView extends RelativeLayout implements View.OnClickListener {

	/**
	 * Selects the layout: 2 picks the layout with two options, and any other value uses the plain
	 * one.
	 */
	private int type;
	private QaApi.Contents info = null;
	private TextView createdAt;
	private TextView likeCount;
	private TextView commentCount;
	private TextView description;
	private TextView dottiA;
	private TextView dottiB;

	public QaListItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.init();
	}

	public QaListItemView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.init();
	}

	public QaListItemView(Context context, QaApi.Contents info) {
		super(context);
		this.setType(info.getType());
		// Runs after setType so that the inflated layout matches the item.
		this.init();
	}

	protected int getViewLayout() {
		int resId = R.layout.list_item_qa_layout;
		if (type == 1) {
		} else if (type == 2) {
			resId = R.layout.list_item_qa_layout_dotti;
		}
		return resId;
	}
	
	protected void setType(int taype) {
		this.type = taype;
	}

	protected void init() {
		LayoutInflater layoutInflater = (LayoutInflater) this.getContext().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
		// The layout's views become direct children of this view.
		layoutInflater.inflate(this.getViewLayout(), this);

		createdAt = (TextView) this.findViewById(R.id.created_at);
		likeCount = (TextView) this.findViewById(R.id.like_count);
		commentCount = (TextView) this.findViewById(R.id.comment_count);
		description = (TextView) findViewById(R.id.description);
		// These two views are written only when the item's type is 2.
		dottiA = (TextView) this.findViewById(R.id.dotti_a);
		dottiB = (TextView) this.findViewById(R.id.dotti_b);
		this.setOnClickListener(this);

		float density = PrcmDisplay.getRelativeDensity(this.getContext());

		// Example: a density of 1.5 gives 13 px for the date and counts and 19 px for the
		// description, since 13.5 and 19.5 are truncated.
		createdAt.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (9 * density));
		description.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (13 * density));
		likeCount.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (9 * density));
		commentCount.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (9 * density));
	}

	public void setInfo(QaApi.Contents info) {
		this.info = info;
		setCreatedAt(info.getCreatedAt());
		setLikeCount(info.getScores().getLikeCount());
		setCommentCount(info.getScores().getCommentCount());
		setDescription(info.getDescription());

		// Entries 0 and 1 fill the two options, so a type 2 item must have at least two entries
		// here.
		if (info.getType() == 2) {
			setDottiA(info.getEntry(0).getDescription());
			setDottiB(info.getEntry(1).getDescription());
		}
	}

	public void setCreatedAt(int createdAt) {
		if (!TextUtils.isEmpty(String.valueOf(createdAt))) {
			// The integer date is turned into display text by DateUtil.
			this.createdAt.setText(DateUtil.toScreen(createdAt, getContext()));
		}
	}

	public void setLikeCount(int likeCount) {
		if (!TextUtils.isEmpty(String.valueOf(likeCount))) {
			this.likeCount.setText(String.valueOf(likeCount));
		}
	}

	public void setCommentCount(int commentCount) {
		if (!TextUtils.isEmpty(String.valueOf(commentCount))) {
			this.commentCount.setText(String.valueOf(commentCount));
		}
	}

	public void setDescription(String description) {
		// Empty or null text leaves the previous text in place.
		if (!TextUtils.isEmpty(description)) {
			this.description.setText(description);
		}
	}

	public void setDottiA(String text) {
		if (!TextUtils.isEmpty(text)) {
			this.dottiA.setText(text);
		}
	}

	public void setDottiB(String text) {
		if (!TextUtils.isEmpty(text)) {
			this.dottiB.setText(text);
		}
	}

	@Override
	public void onClick(View v) {
		if (this.info != null && !TextUtils.isEmpty(String.valueOf(this.info.getConsultationId()))) {
			PrcmActivityLauncher launcher = new PrcmActivityLauncher(this.getContext());
			Intent intent = null;
			
			// The consultation id both builds the activity intent and appears in the analytics
			// path.
			int contentsId = this.info.getConsultationId();
			intent = launcher.showWebQaActivityIntent(contentsId);
			this.getContext().startActivity(intent);

			// This path is logged with the click event, using the web host from the application.
			String path = "http://"+PrcmApplication.getWebHost()+"/qa/share/pre-gazo?mode=app&contents_id="+contentsId;
			
			AnalyticsUtils.getInstance(this.getContext()).trackEvent(getContext(), null, "home", "click_qa", path, null);
		}

	}
}
