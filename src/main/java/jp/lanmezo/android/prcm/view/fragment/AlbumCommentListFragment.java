/*
 * Shows the comments of one album, chosen by an int "sys_id" argument, as a one-column
 * RecyclerView list. onCreateListResult builds an AlbumCommentListResultV2 from the API access key
 * and that argument. createAdapter wraps it in CommentListAdapter, whose listener creates a
 * CommentRowView for each row and binds each CommentApiResult into it. onViewCreated starts the
 * first load unless a request is already running, and onListChanged refreshes the adapter and adds
 * an empty-state footer when nothing has loaded. A header shows the comment count, and a
 * non-clickable loading row serves as the progress view.
 */
package jp.lanmezo.android.prcm.view.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import jp.lanmezo.android.prcm.R;
import jp.lanmezo.android.prcm.activity.basic.PrcmDisplay;
import jp.lanmezo.android.prcm.adapter.ListResultRecyclerAdapterV2;
import jp.lanmezo.android.prcm.api.data.CommentApiResult;
import jp.lanmezo.android.prcm.api.data.list.AlbumCommentListResultV2;
import jp.lanmezo.android.prcm.util.FollowButtonPlace;
import jp.lanmezo.android.prcm.view.NotificationRowView;
import jp.lanmezo.android.prcm.view.buttons.UserFollowStateImageButton;
import jp.lanmezo.android.prcm.view.fragment.pics.recycle.ListResultGridFragment;

public class AlbumCommentListFragment extends ListResultGridFragment<CommentApiResult, AlbumCommentListResultV2> {
	/**
	 * Bundle key shared by getSysId and setSysId; it holds the value onCreateListResult sends with
	 * the list request.
	 */
	private static final String PARAM_KEY_SYS_ID = "sys_id";

	/**
	 * Created lazily by progressView and then reused, so every call after the first returns the
	 * same view instance.
	 */
	private CommentRowLoadingView commentRowLoadingView;

	public int getSysId(){
		return getIntArgument(PARAM_KEY_SYS_ID);
	}

	/**
	 * RecyclerViewを初期化します。
	 */
	@Override
	public RecyclerView onCreateGridView(Bundle savedInstanceState) {
		// A span count of 1 makes the grid a single-column list.
		GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 1);
		RecyclerView recyclerView = new RecyclerView(getContext());
		recyclerView.setLayoutManager(gridLayoutManager);
		// The same manager is given to the base class as well as to the RecyclerView.
		setLayoutManager(gridLayoutManager);
		return recyclerView;
	}

	@Override
	public void onListChanged() {
		super.onListChanged();
		getListResultAdapter().notifyListChanged();
		// localSize counts the items loaded so far; zero triggers the empty-state footer.
		if (getResultList().localSize() == 0){
			showEmptyMessage();
		}
	}

	/**
	 * 空の際に表示する
	 */
	private void showEmptyMessage() {
		// The empty view is added only while there is no footer at all, so repeated empty
		// notifications do not stack several copies.
		if (footerCount() == 0) {
			addFooter(new CommentEmptyView(getContext()));
		}
	}

	public static class CommentEmptyView extends AppCompatTextView {

		public CommentEmptyView(Context context) {
			super(context);
			setText("コメントはまだありません。");
			setGravity(Gravity.CENTER);
		}
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Skipping initialLoad while a request is in flight avoids starting a second, concurrent
		// load.
		if (!getResultList().isApiRequesting()) {
			getResultList().initialLoad(true);
			getListResultAdapter().notifyListChanged();
		}
	}

	@Override
	public View progressView() {
		if(commentRowLoadingView == null){
			commentRowLoadingView = new CommentRowLoadingView(getContext());
		}
		return commentRowLoadingView;
	}

	@Override
	public void setSubViews() {
		// px = dp x 密度 で求められる
		final float densityFloat = PrcmDisplay.getRelativeDensity(getContext());

		ListResultGridHeaderCountView headerView = new ListResultGridHeaderCountView(getContext());
		headerView.setPrefixText("コメント数");
		// The margin is 5 dp converted to pixels; with a relative density of 3.0 this gives
		// (int)(15.0) = 15 px.
		headerView.setPrefixMargin((int)(5 * densityFloat));
		headerView.setCount(getResultList().localSize());
		addHeader(headerView);
		addListResultCountNotification(headerView);
	}

	public class CommentListAdapter extends ListResultRecyclerAdapterV2<AlbumCommentListResultV2, CommentApiResult> {
		public CommentListAdapter(Context context, AlbumCommentListResultV2 resultList) {
			super(context, resultList);
			addListener(new CommentListAdapterListener());
		}

		public class CommentListAdapterListener implements ViewListener<CommentApiResult> {
			private CommentListAdapterListener() {}

			@Override
			public CommentRowView onCreateView() {
				return new CommentRowView(AlbumCommentListFragment.this.getContext());
			}

			@Override
			public void onBind(View convertView, CommentApiResult apiResult, int position) {
				// A null result leaves the row showing whatever it was bound to before.
				if (apiResult != null) {
					((CommentRowView)convertView).setComment(apiResult);
				}
			}

			@Override
			public boolean onTestViewType(int viewType) {
				// Returning true for every view type lets this single listener serve all rows.
				return true;
			}
		}
	}

	public class CommentRowView extends NotificationRowView {

		private CommentApiResult comment;

		public CommentRowView(Context context) {
			super(context);
			setClickable(true);
		}

		/**
		 * Fills the row from the comment field, so setComment must assign it first; comment must
		 * be non-null here.
		 */
		private void initialize() {
			setMessage(comment.getComment());
			setDate(comment.getCreatedAt());
			TextView textViewUserAction = (TextView)findViewById(R.id.textViewUserAction);
			// Lets long comment text span up to 99 lines.
			textViewUserAction.setMaxLines(99);
			// The nickname is shown when the comment has a user and hidden otherwise, so a
			// recycled row does not keep the previous nickname.
			if (comment.getUser() != null) {
				findViewById(R.id.textViewNickname).setVisibility(View.VISIBLE);
				((TextView)findViewById(R.id.textViewNickname)).setText(comment.getUser().getNickName());
			} else {
				findViewById(R.id.textViewNickname).setVisibility(View.GONE);
			}
			setLeftThumbnail(comment.getUser(), FollowButtonPlace.ALBUM_DETAIL_COMMENT);
			setRightThumbnail(comment.getPicture());

			//フォローボタン押下時に更新
			UserFollowStateImageButton rightImageView = (UserFollowStateImageButton) findViewById(R.id.follow_button);
			// After a follow-state change, notifyDataSetChanged on the fragment's adapter rebinds
			// every row.
			rightImageView.setOnPostExecuteClickListener(new UserFollowButtonFooterOnClickListener());
		}

		public class UserFollowButtonFooterOnClickListener implements View.OnClickListener {
			private UserFollowButtonFooterOnClickListener() {}

			@Override
			public void onClick(View v) {
				// The listener reacts only when it is attached to a follow button.
				if (v instanceof UserFollowStateImageButton) {
					AlbumCommentListFragment.this.getAdapter().notifyDataSetChanged();
				}
			}
		}

		@Override
		public boolean performClick() {
			// Opens the detail screen of the picture the comment belongs to; returning true marks
			// the click as handled.
			getContext().startActivity(AlbumCommentListFragment.this.getActivityLauncher().showPicDetailActivityIntent(comment.getPicture()));
			return true;
		}

		public void setComment(CommentApiResult comment) {
			this.comment = comment;
			initialize();
		}
	}

	public static class CommentRowLoadingView extends NotificationRowView {

		public CommentRowLoadingView(Context context) {
			super(context);
			// The loading row only shows a message, so it takes no clicks.
			setClickable(false);
			initialize();
		}

		private void initialize() {
			setMessage("読み込み中");
			// Hides the user image, alert icon and date so that only the loading message remains.
			findViewById(R.id.imageViewUser).setVisibility(View.GONE);
			findViewById(R.id.imageViewAlert).setVisibility(View.GONE);
			findViewById(R.id.textViewDate).setVisibility(View.GONE);
		}
	}

	public void setSysId(int sysId){
		setIntArgument(PARAM_KEY_SYS_ID, sysId);
	}

	@Override
	public RecyclerView.Adapter createAdapter(AlbumCommentListResultV2 listResult) {
		return new CommentListAdapter(getContext() ,listResult);
	}

	@Override
	public AlbumCommentListResultV2 onCreateListResult() {
		// Reads the sys_id argument, so setSysId has to be called before the list result is
		// created.
		return new AlbumCommentListResultV2(getApiAccessKey(), getSysId());
	}
}
