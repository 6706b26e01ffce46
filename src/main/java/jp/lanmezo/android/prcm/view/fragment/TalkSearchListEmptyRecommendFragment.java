/*
 * Shows what a talk search with no hits falls back to: recommended words, recommended talks and a
 * create-talk button, all in one inflated layout wrapped as the single row of a RecyclerView.
 * onCreateView stores that layout in a field, then queues two API tasks on the request channel.
 * Each task's callbacks change only its own part of that layout, so the field must be set before
 * the tasks are queued. The word task sends the keyword argument and the talk task sends recent
 * search-history words. Either task, on failure, hides its loading view and adds an error text in
 * its place.
 */
package jp.lanmezo.android.prcm.view.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import jp.lanmezo.android.prcm.R;
import jp.lanmezo.android.prcm.activity.basic.PrcmActivityLauncher;
import jp.lanmezo.android.prcm.activity.basic.PrcmActivityV2;
import jp.lanmezo.android.prcm.api.TalkApi;
import jp.lanmezo.android.prcm.api.data.ApiAccessKey;
import jp.lanmezo.android.prcm.api.WordApi;
import jp.lanmezo.android.prcm.api.data.TalkDetailResult;
import jp.lanmezo.android.prcm.api.data.list.TalkList;
import jp.lanmezo.android.prcm.exception.AuthorizationRequiredException;
import jp.lanmezo.android.prcm.exception.PrcmException;
import jp.lanmezo.android.prcm.util.AnalyticsUtils;
import jp.lanmezo.android.prcm.util.FirebaseUtils;
import jp.lanmezo.android.prcm.util.SearchHistoryUtil;
import jp.lanmezo.android.prcm.view.DetailTagsLayout;
import jp.lanmezo.android.prcm.view.HorizonalWrapLayout;
import jp.lanmezo.android.prcm.view.LookTalkTopView;
import jp.lanmezo.android.prcm.view.TalkListGridView;
import jp.lanmezo.android.prcm.view.fragment.util.PrcmFragment;
import jp.lanmezo.android.prcm.worker.ApiChannelTask;
import jp.lanmezo.android.prcm.worker.Channel;

public class TalkSearchListEmptyRecommendFragment extends PrcmFragment {
	public static final String ARG_KEY_KEYWORD = "keyword";
	/**
	 * Handed to both tasks through their ApiChannelTask constructors; a no-argument Handler binds
	 * to the looper of the thread that creates the fragment.
	 */
	private final Handler handler = new Handler();
	/**
	 * Root of the inflated layout, assigned in onCreateView; every task callback finds its views
	 * through it, so it must be set before any task result arrives.
	 */
	private View layout;
	/**
	 * Wraps the given view as the only row of a vertical list, so the whole layout scrolls as one
	 * item; onCreateViewHolder hands back that same view, which works because getItemCount is
	 * fixed at 1.
	 */
	private RecyclerView createRecycleView(final View emptyView) {

		RecyclerView rc = new RecyclerView(getPrcmContext());
		rc.setLayoutManager(new LinearLayoutManager(getPrcmContext()));
		rc.setAdapter(new RecyclerView.Adapter<ViewHolder>() {
			@Override
			public ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
				return new ViewHolder(emptyView);
			}

			@Override
			public void onBindViewHolder(final ViewHolder holder, final int position) {

			}

			@Override
			public int getItemCount() {
				return 1;
			}
		});
		return rc;
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		layout = inflater.inflate(R.layout.v2_search_with_talk_empty, container, false);

		View talkCreateBtn = layout.findViewById(R.id.button_talk_create);
		talkCreateBtn.setOnClickListener(new TalkCreateBtnOnClickListener());
		// Runs after layout is assigned, because the task callbacks read layout.
		fetchRecommend();

		// The wrapping RecyclerView, not layout itself, becomes the fragment's view.
		return createRecycleView(layout);
	}

	private void fetchRecommend() {

		Channel channel = Channel.getApiRequestChannel();

		{
			// ワード推奨
			RecommendWordChannelTask task = new RecommendWordChannelTask();
			// The two requests do not depend on each other; each fills only its own section.
			channel.putRequest(task, Channel.Priority.HIGH);
		}

		{
			// オススメのトーク
			TalkRecommendListApiChannelTask task = new TalkRecommendListApiChannelTask();
			Channel.getApiRequestChannel().putRequest(task, Channel.Priority.HIGH);
		}

	}

	public String getKeywordArgument() {
		// The keyword lives in the fragment arguments; TalkSearchedListFragment sets it before
		// committing this fragment.
		return getStringArgument(ARG_KEY_KEYWORD);
	}

	public void setKeywordArgument(final String keyword) {
		setStringArgument(ARG_KEY_KEYWORD, keyword);
	}

	/**
	 * Fetches recommended words for the keyword and shows each one as a tappable tag in
	 * tags_layout.
	 */
	public class RecommendWordChannelTask extends ApiChannelTask<List<String>> {

		public RecommendWordChannelTask() {
			super(TalkSearchListEmptyRecommendFragment.this.handler);
		}

		@Override
		public void onAuthorizationRequired(final AuthorizationRequiredException e) {
			// An authorization failure is shown like any other error.
			onException(e);
		}

		@Override
		public void onException(final Exception e) {
			View tagsLoadingView = layout.findViewById(R.id.tags_loading);
			tagsLoadingView.setVisibility(View.GONE);

			// ProgressBarの所と入れ替える
			TextView errorTextView = new TextView(getPrcmContext());
			errorTextView.setId(R.id.error_text);
			// A PrcmException shows its own message; any other exception falls back to the generic
			// network_error string.
			if (e instanceof PrcmException) {
				errorTextView.setText(e.getMessage());
			} else {
				errorTextView.setText(R.string.network_error);
			}

			DetailTagsLayout.LayoutParams layoutParams = new DetailTagsLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);

			DetailTagsLayout tagsLayout = (DetailTagsLayout) layout.findViewById(R.id.tags_layout);
			// The error text goes into tags_layout at full width, where the loading view was.
			tagsLayout.addView(errorTextView, layoutParams);
		}

		@Override
		public List<String> doTask() throws Channel.RetryTaskDelayedSignal, Exception {

			ApiAccessKey apiAccessKey = getApiAccessKey();

			String keyword = getKeywordArgument();

			// Runs the request with the current access key and the keyword from the arguments.
			return WordApi.wordRecommend(apiAccessKey, keyword);
		}

		@Override
		public void onFinish(final List<String> result) throws Channel.RetryTaskDelayedSignal {
			super.onFinish(result);

			View tagsLoadingView = layout.findViewById(R.id.tags_loading);
			tagsLoadingView.setVisibility(View.GONE);

			// An empty list hides the title, its divider line and the tag area, so the whole word
			// section disappears instead of showing an empty box.
			if (result.size() > 0) {
				DetailTagsLayout tagsLayout = (DetailTagsLayout) layout.findViewById(R.id.tags_layout);
				for (String s : result) {
					// Each tag gets its own listener holding its word.
					tagsLayout.addTag(s, new TagOnClickListener(s));
				}
			} else {
				// オススメワードがなければ、空っぽにする。
				View tagsTitle = layout.findViewById(R.id.tags_title);
				tagsTitle.setVisibility(View.GONE);
				View tagsTitleLine = layout.findViewById(R.id.tags_title_line);
				tagsTitleLine.setVisibility(View.GONE);
				View tagsLayout = layout.findViewById(R.id.tags_layout);
				tagsLayout.setVisibility(View.GONE);
			}
		}

		@Override
		public String getKey() {
			// Key under which the channel tracks this request; the talk task uses a different one.
			return "TalkSearchListEmptyRecommendFragment:onCreateView:wordRecommend";
		}
		/**
		 * Opens the talk search grid for the tapped word, then logs a Firebase event and an
		 * analytics event with the word as the label.
		 */
		public class TagOnClickListener implements View.OnClickListener {
			private final String tag;
			public TagOnClickListener(String tag) {
				this.tag = tag;
			}
			@Override
			public void onClick(View v) {
				PrcmActivityLauncher activityLauncher = new PrcmActivityLauncher(getPrcmContext());
				Intent intent = activityLauncher.showSearchTalkGridActivityIntent(this.tag, true);
				getPrcmContext().startActivity(intent);

				FirebaseUtils.logEvent(getPrcmContext(), "talk_click_recommend");
				AnalyticsUtils.getInstance(getPrcmContext()).trackEvent(
						v.getContext(),
						null,
						"talk",
						"click_recommend",
						this.tag,
						null
				);
			}
		}
	}

	/**
	 * Fetches recommended talks from search history and lays them out two per row, followed by a
	 * link to the talk top.
	 */
	public class TalkRecommendListApiChannelTask extends ApiChannelTask<TalkList> {

		public TalkRecommendListApiChannelTask() {
			super(TalkSearchListEmptyRecommendFragment.this.handler);
		}


		@Override
		public void onAuthorizationRequired(final AuthorizationRequiredException e) {
			onException(e);
		}

		@Override
		public void onException(final Exception e) {
			View talkRecommendLoading = layout.findViewById(R.id.talk_recommend_loading);
			talkRecommendLoading.setVisibility(View.GONE);

			// ProgressBarの所と入れ替える
			TextView errorTextView = new TextView(getPrcmContext());
			errorTextView.setId(R.id.error_text);
			if (e instanceof PrcmException) {
				errorTextView.setText(e.getMessage());
			} else {
				errorTextView.setText(R.string.network_error);
			}

			HorizonalWrapLayout.LayoutParams layoutParams = new HorizonalWrapLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);

			HorizonalWrapLayout horizonalWrapLayout = (HorizonalWrapLayout) layout.findViewById(R.id.talk_recommend_layout);
			horizonalWrapLayout.addView(errorTextView, layoutParams);
		}

		@Override
		public TalkList doTask() throws Channel.RetryTaskDelayedSignal, Exception {
			// Asks the history utility for 5 recent words and sends them to the recommend API as
			// an array.
			ArrayList<String> recentItems = SearchHistoryUtil.getHistoryWords(getPrcmContext(), 5);

			String[] queryParams = recentItems.toArray(new String[recentItems.size()]);
			TalkList result = TalkApi.recommendList(
					getApiAccessKey(),
					queryParams,
					1,
					4,
					true,
					null
			);

			return result;
		}

		@Override
		public void onFinish(final TalkList result) throws Channel.RetryTaskDelayedSignal {
			// The loading view is hidden before anything is added, whatever the talk count.
			super.onFinish(result);

			View talkRecommendLoading = layout.findViewById(R.id.talk_recommend_loading);
			talkRecommendLoading.setVisibility(View.GONE);

			HorizonalWrapLayout horizonalWrapLayout = (HorizonalWrapLayout) layout.findViewById(R.id.talk_recommend_layout);

			// 2列固定
			int width = layout.getWidth() / 2;
			for (TalkDetailResult talk : result.getTalks()) {
				final TalkListGridView fav = new TalkListGridView(getPrcmContext());
				// Every grid view gets a freshly generated id rather than a shared resource id.
				final int id = PrcmActivityV2.generateViewId();
				fav.setId(id);
				fav.setTalkDetail(talk);
				horizonalWrapLayout.addView(fav, width, ViewGroup.LayoutParams.WRAP_CONTENT);
			}
			// トークトップへのリンク
			LookTalkTopView lookTalkTopView = new LookTalkTopView(getPrcmContext());
			lookTalkTopView.setId(PrcmActivityV2.generateViewId());
			AnalyticsUtils.EventTrackData eventTrackData = new AnalyticsUtils.EventTrackData(TalkSearchListEmptyRecommendFragment.this);
			eventTrackData.setCategory("talk");
			eventTrackData.setAction("click_talk_top");
			eventTrackData.setLabel("talk_list");
			// The link carries analytics data of category talk, action click_talk_top, label
			// talk_list.
			lookTalkTopView.setAnalyticsEventTrackData(eventTrackData);
			horizonalWrapLayout.addView(lookTalkTopView);
		}

		@Override
		public String getKey() {
			return "TalkSearchListEmptyRecommendFragment:onCreateView:talkRecommend";
		}
	}

	/**
	 * A logged-in user goes to talk creation prefilled with the keyword, and the tap is logged.
	 * Anyone else is sent to the registration guidance screen with a login-required message.
	 */
	public class TalkCreateBtnOnClickListener implements View.OnClickListener {
		private TalkCreateBtnOnClickListener() {
		}

		@Override
		public void onClick(final View v) {
			PrcmActivityLauncher activityLauncher = new PrcmActivityLauncher(getPrcmContext());
			if (getPrcmContext().isLoggedIn()) {
				Intent intent = activityLauncher.showTalkCreateActivityIntent(getKeywordArgument());
				startActivity(intent);
				overridePendingTransition(R.anim.activity_open_enter, R.anim.activity_open_exit);
				FirebaseUtils.logEvent(getPrcmContext(), "talk_click_talk_create_talk_empty_btn");
				AnalyticsUtils.getInstance(getPrcmContext()).trackEvent(
						v.getContext(),
						null,
						"talk",
						"click_talk_create",
						"talk_empty_btn",
						null
				);
			} else {
				final Intent openTalkRegisterActivity = getActivityLauncher().showTutorialRegisterGuidanceActivityIntent("ログインが必要です！", "チュートリアル - トークトップ", "talk_create");
				startActivity(openTalkRegisterActivity);
				overridePendingTransition(R.anim.fadein, R.anim.fixed);
			}
		}
	}

	/**
	 * Plain holder around the single wrapped view; it has no fields to bind.
	 */
	public static class ViewHolder extends RecyclerView.ViewHolder {
		public ViewHolder(final View itemView) {
			super(itemView);
		}
	}
}
