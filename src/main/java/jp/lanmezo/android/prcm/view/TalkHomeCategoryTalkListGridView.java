/*
 * A grid cell showing one talk: a thumbnail with a spinner until it loads, the title, member count
 * and last comment time. setTalkDetail swaps in the cache's newer copy of the talk and registers
 * this view as a cache listener. Cache updates post updateTalkInfo through a Handler built in the
 * constructor. The image is a bundled placeholder when the thumbnail URL contains the default-icon
 * marker, otherwise the thumbnail URL itself, both loaded through Glide with one shared
 * RequestOptions.
 */
package jp.lanmezo.android.prcm.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.Target;

import com.bumptech.glide.load.DataSource;

import com.bumptech.glide.load.engine.GlideException;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jp.lanmezo.android.prcm.R;
import jp.lanmezo.android.prcm.activity.basic.PrcmContextWrapper;
import jp.lanmezo.android.prcm.api.data.TalkDetailResult;
import jp.lanmezo.android.prcm.cache.ApiResultCache;
import jp.lanmezo.android.prcm.exception.ApiResultReducedException;
import jp.lanmezo.android.prcm.util.DateUtil;
import jp.lanmezo.android.prcm.util.Log;

import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;

public class TalkHomeCategoryTalkListGridView extends RelativeLayout implements ApiResultCache.ApiResultCacheListener<TalkDetailResult> {

	@BindView(R.id.title)
	TextView title;

	@BindView(R.id.member_count)
	TextView memberCount;

	@BindView(R.id.timestamp)
	TextView timestamp;

	@BindView(R.id.icon_timestamp)
	ImageView iconTimestamp;

	@BindView(R.id.loading_progress)
	ProgressBar loadingProgress;

	@BindView(R.id.image)
	ImageView image;

	TalkDetailResult talk = null;

	/**
	 * autoClone makes any later change to this shared options object produce a copy, so the one
	 * instance can be applied to every request.
	 */
	private final RequestOptions requestOptions = (RequestOptions) new RequestOptions().autoClone();

	final PrcmContextWrapper contextWrapper;

	public TalkHomeCategoryTalkListGridView(Context context){
		super(context);
		contextWrapper = new PrcmContextWrapper(context);
		// new Handler() binds to the constructing thread's Looper, so the view must be built on a
		// thread that has one, and cache callbacks are replayed there.
		handler = new Handler();
		init();
	}

	private void init(){
		// inflate must run before ButterKnife.bind, because the bound fields are children of the
		// inflated layout.
		inflate();

		ButterKnife.bind(this, this);

		title.setIncludeFontPadding(false);
		memberCount.setIncludeFontPadding(false);
		timestamp.setIncludeFontPadding(false);

		setClickable(true);
	}

	public View inflate(){
		return inflate(new PrcmContextWrapper(getContext()), R.layout.v2_search_with_talk_category, this);
	}

	public TalkHomeCategoryTalkListGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		contextWrapper = new PrcmContextWrapper(context);
		handler = new Handler();
		init();
	}

	public TalkHomeCategoryTalkListGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		contextWrapper = new PrcmContextWrapper(context);
		handler = new Handler();
		init();
	}

	public void setTalkDetail(TalkDetailResult talk){
		// Setting a talk equal to the current one does nothing, so no reload or listener churn
		// happens when a cell is rebound to the same talk.
		if(this.talk == null || !this.talk.equals(talk)){
			ApiResultCache<TalkDetailResult> cache = TalkDetailResult.cache;
			cache.removeListener(this);
			// The parameter is replaced by the cache's copy, and that copy is both stored and used
			// as the listener key.
			talk = cache.getNewerNoCheck(talk);
			cache.addListener(talk, this);
			this.talk = talk;

			updateTalkInfo();
		}
	}

	/**
	 * ApiResultReducedException is logged and swallowed; the spinner is then hidden and the title
	 * and count show only this talk's values.
	 */
	public void updateTalkInfo(){
		try {
			updateTalkInfoInner();
		} catch (ApiResultReducedException e) {
			Log.printStackTrace(e);
			loadingProgress.setVisibility(View.GONE);
			title.setText(talk.getTitle());
			memberCount.setText(null);
		}
	}

	public void updateTalkInfoInner() throws ApiResultReducedException {
		// The spinner is shown and the old image cleared before each load; both Glide listeners
		// hide the spinner only in onResourceReady.
		loadingProgress.setVisibility(View.VISIBLE);
		image.setImageDrawable(null);
		// find() matches the marker anywhere in the URL, e.g. a URL ending in
		// prcm_talk-icon-default.png takes the placeholder branch.
		Pattern pattern = Pattern.compile("prcm_talk-icon-default");
		Matcher matcher = pattern.matcher(talk.getImageThumbnail().getUrl());
		boolean b = matcher.find();
		if (b) {
			Glide.with(getContext().getApplicationContext())
					.asBitmap()
					.load(R.drawable.talktop_noimage)
					.apply(requestOptions)
					.listener(new TalktopImageRequestListener())
					.into(image);
		} else
			Glide.with(getContext().getApplicationContext())
					.asBitmap()
					.load(talk.getImageThumbnail().getUrl())
					.apply(requestOptions)
					.listener(new TalkImageThumbnailRequestListener())
					.into(image);
		title.setText(talk.getTitle());
		// String.format with %d uses the default locale and no grouping, e.g. 1234 members shows
		// as "1234".
		memberCount.setText(String.format("%d", talk.getScores().getMember()));
		String lastCommentedAt = talk.getLastCommentedAt();
		// With no last comment time, both the clock icon and the text are removed from layout
		// instead of showing an empty label.
		if (lastCommentedAt != null) {
			iconTimestamp.setVisibility(View.VISIBLE);
			timestamp.setVisibility(View.VISIBLE);
			timestamp.setText(DateUtil.toScreen(lastCommentedAt,
					getContext()));
		} else {
			iconTimestamp.setVisibility(View.GONE);
			timestamp.setVisibility(View.GONE);
		}
	}


	public class TalktopImageRequestListener implements RequestListener<Bitmap> {
		private TalktopImageRequestListener() {
		}

		@Override
		public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
			// Returning false leaves Glide's own failure handling for the target in place.
			return false;
		}

		@Override
		public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
			// Returning false lets Glide still place the bitmap into the ImageView after the
			// spinner is hidden.
			loadingProgress.setVisibility(View.GONE);
			return false;
		}
	}

	public class TalkImageThumbnailRequestListener implements RequestListener<Bitmap> {
		private TalkImageThumbnailRequestListener() {
		}

		@Override
		public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
			return false;
		}

		@Override
		public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
			loadingProgress.setVisibility(View.GONE);
			return false;
		}
	}

	/**
	 * Declared here but assigned in each of the three constructors before init runs.
	 */
	private Handler handler;

	@Override
	public void onUpdateApiResultCache(TalkDetailResult data) {
		// Posting runs the refresh on the thread that built this view, whatever thread the cache
		// notifies on; the data argument is ignored and the refresh re-reads this.talk.
		handler.post(new Runnable(){

			@Override
			public void run() {
				updateTalkInfo();
			}

		});
	}
}
