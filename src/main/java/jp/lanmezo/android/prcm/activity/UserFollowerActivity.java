/*
 * Shows a list of user rows for the profile passed in the launch intent, using a
 * UserFollowerListResultV2 built from that profile's view user id. onCreate binds the possibly
 * null list view, then either starts a new list through onNewIntent or restores list and profile
 * from the bundle. RequestEventListener turns list events into adapter refreshes, overlay changes,
 * dialogs or a login redirect. FollowerListAdapter reads the activity's usersList field and makes
 * a UserRowView for each entry, and each row opens the user's profile on click.
 */
package jp.lanmezo.android.prcm.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import butterknife.BindView;
import butterknife.ButterKnife;

import java.security.InvalidParameterException;

import jp.lanmezo.android.prcm.R;
import jp.lanmezo.android.prcm.activity.basic.PrcmActivityMainV2;
import jp.lanmezo.android.prcm.activity.interfaces.PrcmActivityInterfaceV2;
import jp.lanmezo.android.prcm.adapter.GridListAdapterV2;
import jp.lanmezo.android.prcm.adapter.ListResultGridAdapterV2;
import jp.lanmezo.android.prcm.api.data.ProfileApiResult;
import jp.lanmezo.android.prcm.api.data.list.UserFollowerListResultV2;
import jp.lanmezo.android.prcm.api.data.list.base.ListResultV2;
import jp.lanmezo.android.prcm.api.data.list.base.SinceListResultInterface;
import jp.lanmezo.android.prcm.exception.AnonymousDataException;
import jp.lanmezo.android.prcm.exception.ApiResultReducedException;
import jp.lanmezo.android.prcm.exception.AuthorizationRequiredException;
import jp.lanmezo.android.prcm.util.CrashlyticsUtils;
import jp.lanmezo.android.prcm.util.Log;
import jp.lanmezo.android.prcm.view.PrcmViewUtil;
import jp.lanmezo.android.prcm.view.buttons.UserFollowStateImageButton;

public class UserFollowerActivity extends PrcmActivityMainV2
{
    public static final String INTENT_EXTRA_PROFILE = "profile";
    private static final String SAVE_KEY_LIST = "list";
    private static final String SAVE_KEY_PROFILE = "profile";
    /**
     * Marked nullable because the binding uses plain findViewById, so a layout without this id
     * leaves the field null rather than throwing.
     */
    @BindView(R.id.listView)
    @Nullable
    ListView listView;
    protected RequestEventListener requestEventListener = new RequestEventListener();
    /**
     * Built in the field initializer while usersList is still null, so the adapter's overrides
     * check for null.
     */
    private FollowerListAdapter adapter = new FollowerListAdapter();
    /**
     * Profile from the intent or bundle; it selects the list and becomes the viewer profile on
     * each follow button.
     */
    private ProfileApiResult myProfile = null;
    private UserFollowerListResultV2 usersList = null;

    public void onCreate(Bundle icicle)
    {
        super.onCreate(icicle);

        setContentView(R.layout.user_followee);

        ButterKnife.bind(this);

        // Here a missing list view shows up as null: it is logged and recorded as a
        // NullPointerException, and the activity closes before the adapter is attached.
        if (listView == null)
        {
            NullPointerException nullPointerException = new NullPointerException();
            Log.printStackTrace(nullPointerException);
            CrashlyticsUtils.recordException(nullPointerException);
            finish();
            return;
        }

        listView.setAdapter(adapter);
        // The color is resolved to a value before it is applied, and dividers are removed so rows
        // sit flush.
        listView.setBackgroundColor(getResources().getColor(R.color.v2_background));
        listView.setDividerHeight(0);
        listView.setDivider(null);

        setTitle("フォロワーリスト");

        // With no saved state, the launch intent goes through onNewIntent, which starts the first
        // load.
        if (icicle == null)
        {
            onNewIntent(getIntent());
        } else
        {
            // Reads back what onSaveInstanceState stored, then turns auto-load back on and
            // attaches this instance's listener to the restored list before refreshing.
            myProfile = (ProfileApiResult) icicle.getParcelable(SAVE_KEY_PROFILE);
            usersList = (UserFollowerListResultV2) icicle.getParcelable(SAVE_KEY_LIST);
            usersList.setAutoLoadMode(true);

            usersList.addRequestListener(requestEventListener);
            adapter.notifyDataSetChanged();
        }
    }

    public void onNewIntent(Intent intent)
    {
        // A missing profile extra throws here, and because fresh starts also pass through this
        // method, onCreate fails as well.
        if (!intent.hasExtra(INTENT_EXTRA_PROFILE))
            throw new InvalidParameterException();

        myProfile = (ProfileApiResult) intent.getParcelableExtra(INTENT_EXTRA_PROFILE);

        // The new list replaces any earlier usersList, and getList returns this field, so the
        // adapter follows the replacement.
        usersList = new UserFollowerListResultV2(getApiAccessKey(), myProfile.getViewUserId());
        usersList.setAutoLoadMode(true);
        usersList.addRequestListener(requestEventListener);
        // The first request starts only after the listener is attached, so its start, error and
        // change events are not lost.
        usersList.initialLoad();

        super.onNewIntent(intent);
    }

    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);

        // Saved under the same keys onCreate reads on restore.
        outState.putParcelable(SAVE_KEY_LIST, usersList);
        outState.putParcelable(SAVE_KEY_PROFILE, myProfile);
    }

    public String getAnalyticsScreenName()
    {
        return "Prof Follower";
    }

    /**
     * Hands null to the base class as its list and overrides getList so the activity's current
     * usersList is the source.
     */
    public class FollowerListAdapter extends ListResultGridAdapterV2<UserFollowerListResultV2>
    {
        public FollowerListAdapter()
        {
            super(UserFollowerActivity.this.getPrcmContext(), null);
            addViewListener(new FollowerListRowViewAdapterViewListener());
        }

        /**
         * These report zero rows, a null item and id 0 while usersList is still unassigned.
         */
        public int getCount()
        {
            if (usersList == null) return 0;
            return super.getCount();
        }

        public Object getItem(int position)
        {
            if (usersList == null) return null;
            return super.getItem(position);
        }

        public long getItemId(int position)
        {
            if (usersList == null) return 0L;
            return super.getItemId(position);
        }

        public UserFollowerListResultV2 getList()
        {
            return usersList;
        }

        public class FollowerListRowViewAdapterViewListener
                implements GridListAdapterV2.AdapterViewListener<UserFollowerActivity.UserRowView>
        {
            private FollowerListRowViewAdapterViewListener()
            {
            }

            /**
             * Returns true for non-null entries, and each of those entries gets a newly built
             * UserRowView.
             */
            public boolean onTestViewType(int index)
            {
                return usersList.getAt(index) != null;
            }

            public UserFollowerActivity.UserRowView getView(int index, View oldView, ViewGroup parent)
            {
                // oldView is ignored, so no row is reused.
                return new UserFollowerActivity.UserRowView(UserFollowerActivity.this, (ProfileApiResult) usersList.getAt(index));
            }
        }
    }

    public class RequestEventListener
            implements ListResultV2.Listener
    {
        private RequestEventListener()
        {
        }

        public void onListChanged()
        {
            adapter.notifyDataSetChanged();
        }

        /**
         * Sends the user to the login check with an intent built from this activity's intent, then
         * closes this screen.
         */
        public void onRequestAuthorizationRequiredError(AuthorizationRequiredException e)
        {
            startActivity(getActivityLauncher().showLoginCheckActivityIntent(getIntent()));
            finish();
        }

        public void onRequestError(Throwable exception)
        {
            // With no rows on screen the error closes the activity; otherwise a dialog is shown
            // and the loaded rows stay.
            if (listView.getChildCount() == 0)showErrorAlertDialogAndFinish(exception);
            else showErrorAlertDialog(exception);
        }

        public void onRequestFinish()
        {
            hideOverlappedContentLoadingView();
        }

        public void onRequestStart()
        {
            // The overlay covers the screen only on an empty list, so loading later pages leaves
            // the shown rows visible.
            if (listView.getChildCount() == 0)
                showOverlapContentLoadingView(R.id.loading_layout);
        }

        /**
         * Left empty, because new data reaches the screen through onListChanged.
         */
        public void onRequestSuccess(SinceListResultInterface<?> data)
        {
        }
    }

    public class UserRowView extends RelativeLayout
    {
        private final ProfileApiResult user;

        /**
         * The row inflates v2_like_list_row into itself, hides the date, aligns the name to the
         * bottom of the thumbnail and keeps the follow button hidden until initialize decides.
         */
        public UserRowView(PrcmActivityInterfaceV2 parent, ProfileApiResult user)
        {
            super(parent.getPrcmContext());
            this.user = user;

            LayoutInflater.from(parent.getPrcmContext()).inflate(R.layout.v2_like_list_row, this);
            setClickable(true);
            {
                findViewById(R.id.textViewDate).setVisibility(View.GONE);

                RelativeLayout.LayoutParams layout = (RelativeLayout.LayoutParams) findViewById(R.id.textViewUserName).getLayoutParams();
                // Passing 0 clears the ABOVE anchor, so only the ALIGN_BOTTOM rule places the
                // name.
                layout.addRule(RelativeLayout.ABOVE, 0);
                layout.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.imageViewUser);
                findViewById(R.id.textViewUserName).setLayoutParams(layout);

                findViewById(R.id.imageViewFollowBtn).setVisibility(View.GONE);
            }

            // A null entry gives a blank row.
            if (user != null) initialize();
        }

        private void initialize()
        {
            setUserThumbnail();
            setUserName();

            UserFollowStateImageButton button = (UserFollowStateImageButton) findViewById(R.id.imageViewFollowBtn);
            // The button becomes visible only for followable users, after it is given the viewer
            // and target profiles.
            if (user.isUserFollowable(getContext()))
            {
                button.setMyProfile(myProfile);
                button.setTargetProfile(user);
                button.setVisibility(View.VISIBLE);
            } else
            {
                button.setVisibility(View.GONE);
            }
        }

        /**
         * Opens the user's profile and only logs an AnonymousDataException. It always returns true
         * without calling super.performClick, so other click listeners never run.
         */
        public boolean performClick()
        {
            try
            {
                startActivity(getActivityLauncher().showProfileActivityIntent(user));
            } catch (AnonymousDataException e)
            {
                Log.printStackTrace(e);
            }
            return true;
        }

        public void setUserName()
        {
            ((TextView) findViewById(R.id.textViewUserName)).setText(user.getNickName());
        }

        public void setUserThumbnail()
        {
            ImageView imageView = (ImageView) findViewById(R.id.imageViewUser);
            try
            {
                // When ApiResultReducedException is thrown, the image view keeps its inflated
                // content.
                PrcmViewUtil.setProfileImage(getContext(), imageView, user.getThumbnail(getContext()).getUrl());
            } catch (ApiResultReducedException e)
            {
                Log.printStackTrace(e);
            }
        }
    }
}
