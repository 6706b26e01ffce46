/*
 * Shows the detail card for a single consultation. It inflates a fixed layout, binds its four text
 * views with ButterKnife, scales their text by the relative display density, and fills them from a
 * QaApi.GetConsultationsResultSingle. A tap opens the web consultation screen for the stored
 * result and logs the same click event that the list rows use.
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

import butterknife.ButterKnife;
import butterknife.BindView;

import jp.lanmezo.android.prcm.PrcmApplication;
import jp.lanmezo.android.prcm.R;
import jp.lanmezo.android.prcm.activity.basic.PrcmActivityLauncher;
import jp.lanmezo.android.prcm.activity.basic.PrcmDisplay;
import jp.lanmezo.android.prcm.api.QaApi;
import jp.lanmezo.android.prcm.util.AnalyticsUtils;
import jp.lanmezo.android.prcm.util.DateUtil;

/**
 * 相談詳細(コーデ相談)
 * 
 */
public class QaSingleView extends RelativeLayout implements View.OnClickListener {
	/**
	 * Assigned by ButterKnife.bind in init, which runs after these null initialisers and replaces
	 * them.
	 */
	@BindView(R.id.created_at)
	TextView createdAt = null;
	@BindView(R.id.like_count)
	TextView likeCount = null;
	@BindView(R.id.comment_count)
	TextView commentCount = null;
	@BindView(R.id.description)
	TextView description = null;

	private QaApi.GetConsultationsResultSingle result = null;

	public QaSingleView(Context context) {
		super(context);
		this.init();
	}

	public QaSingleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.init();
	}

	public QaSingleView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.init();
	}

	protected int getViewLayout() {
		return R.layout.list_item_qa_layout_single;
	}

	protected void init() {
		LayoutInflater layoutInflater = (LayoutInflater) this.getContext().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
		layoutInflater.inflate(this.getViewLayout(), this);
		// Must come after the inflate, because binding looks the ids up among the inflated
		// children.
		ButterKnife.bind(this);

		float density = PrcmDisplay.getRelativeDensity(this.getContext());
		setOnClickListener(this);

		// Sizes are in pixels from the density: 9 for the date and counts and 13 for the
		// description, truncated to whole pixels.
		createdAt.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (9 * density));
		description.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (13 * density));
		likeCount.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (9 * density));
		commentCount.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (9 * density));
	}

	public void setInfo(QaApi.GetConsultationsResultSingle result) {
		this.result = result;
		// A null result is still stored, so a tap then does nothing, but the texts keep their old
		// values.
		if (result != null) {
			setCreatedAt(result.getCreatedAt());
			setLikeCount(result.getScores().getLikeCount());
			setCommentCount(result.getScores().getCommentCount());
			setDescription(result.getDescription());
		}
	}

	public void setCreatedAt(int createdAt) {
		if (!TextUtils.isEmpty(String.valueOf(createdAt))) {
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
		if (!TextUtils.isEmpty(description)) {
			this.description.setText(description);
		}
	}

	@Override
	public void onClick(View v) {
		if (this.result != null && !TextUtils.isEmpty(String.valueOf(this.result.getConsultationId()))) {
			PrcmActivityLauncher launcher = new PrcmActivityLauncher(this.getContext());
			Intent intent = null;

			int contentsId = this.result.getConsultationId();

			// Starts the web screen through this view's context.
			intent = launcher.showWebQaActivityIntent(contentsId);
			this.getContext().startActivity(intent);

			// Uses the same path format as the list row, so both views report the same event
			// shape.
			String path = "http://" + PrcmApplication.getWebHost() + "/qa/share/pre-gazo?mode=app&contents_id="
					+ contentsId;
			AnalyticsUtils.getInstance(this.getContext()).trackEvent(getContext(), null, "home", "click_qa", path, null);
		}

	}
}
