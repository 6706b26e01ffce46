/*
 * Shows a list of user rows for the profile passed in the launch intent, loaded through a
 * UserFolloweeListResultV2 built from that profile's view user id. onCreate binds the list view,
 * then either builds and loads a fresh list through onNewIntent or restores the list and profile
 * from saved state. RequestEventListener receives the list's events, refreshes
 * FolloweeListAdapter, toggles the loading overlay and handles errors. The adapter reads the
 * activity's usersList field and builds a UserRowView for each entry, and a click on a row opens
 * that user's profile.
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

import butterknife.BindView;
import butterknife.ButterKnife;

import java.security.InvalidParameterException;

import jp.lanmezo.android.prcm.R;
import jp.lanmezo.android.prcm.activity.basic.PrcmActivityMainV2;
import jp.lanmezo.android.prcm.activity.interfaces.PrcmActivityInterfaceV2;
import jp.lanmezo.android.prcm.adapter.GridListAdapterV2;
import jp.lanmezo.android.prcm.adapter.ListResultGridAdapterV2;
import jp.lanmezo.android.prcm.api.data.ProfileApiResult;
import jp.lanmezo.android.prcm.api.data.list.UserFolloweeListResultV2;
import jp.lanmezo.android.prcm.api.data.list.base.ListResultV2;
import jp.lanmezo.android.prcm.api.data.list.base.SinceListResultInterface;
import jp.lanmezo.android.prcm.exception.AnonymousDataException;
import jp.lanmezo.android.prcm.exception.ApiResultReducedException;
import jp.lanmezo.android.prcm.exception.AuthorizationRequiredException;
import jp.lanmezo.android.prcm.util.Log;
import jp.lanmezo.android.prcm.view.PrcmViewUtil;
import jp.lanmezo.android.prcm.view.buttons.UserFollowStateImageButton;

public class UserFolloweeActivity extends PrcmActivityMainV2
{
    /**
     * Key of the required ProfileApiResult extra; onNewIntent throws InvalidParameterException
     * when it is missing.
     */
    public static final String INTENT_EXTRA_PROFILE = "profile";
    private static final String SAVE_KEY_LIST = "list";
    private static final String SAVE_KEY_PROFILE = "profile";
    @BindView(R.id.listView)
    ListView listView;
    protected RequestEventListener requestEventListener = new RequestEventListener();
    /**
     * Created during field initialization, before usersList is assigned, so the adapter's
     * overrides must cope with a null list.
     */
    private FolloweeListAdapter adapter = new FolloweeListAdapter();
    /**
     * Profile taken from the intent; its view user id selects the list, and each row's follow
     * button receives it as the viewing profile.
     */
    private ProfileApiResult myProfile = null;
    private UserFolloweeListResultV2 usersList = null;

    public void onCreate(Bundle icicle)
    {
        super.onCreate(icicle);

        setContentView(R.layout.user_followee);

        try
        {
            // ButterKnife.bind throws IllegalStateException when the layout has no R.id.listView,
            // and the activity then closes instead of running with an unbound field.
            ButterKnife.bind(this);
        } catch (IllegalStateException localIllegalStateException)
        {
            Log.printStackTrace(localIllegalStateException);
            finish();
            return;
        }

        // The divider is removed and its height zeroed so rows sit flush on the v2 background.
        listView.setAdapter(adapter);
        listView.setBackgroundResource(R.color.v2_background);
        listView.setDivider(null);
        listView.setDividerHeight(0);

        setTitle("フォローリスト");
        // A null bundle means a fresh start, so the launch intent is handled like a new intent and
        // triggers the first load.
        if (icicle == null)
        {
            onNewIntent(getIntent());
        } else
        {
            // Assumes onSaveInstanceState stored a list under SAVE_KEY_LIST and the profile under
            // SAVE_KEY_PROFILE. The restored list gets auto-load mode and this instance's listener
            // again before the adapter refreshes.
            myProfile = (ProfileApiResult) icicle.getParcelable(SAVE_KEY_PROFILE);
            usersList = (UserFolloweeListResultV2) icicle.getParcelable(SAVE_KEY_LIST);
            usersList.setAutoLoadMode(true);

            usersList.addRequestListener(requestEventListener);
            adapter.notifyDataSetChanged();
        }
    }

    public void onNewIntent(Intent intent)
    {
        // A launch without the profile extra fails here, and because onCreate sends fresh starts
        // through this method, activity creation fails too.
        if (!intent.hasExtra(INTENT_EXTRA_PROFILE))
            throw new InvalidParameterException();

        myProfile = (ProfileApiResult) intent.getParcelableExtra(INTENT_EXTRA_PROFILE);

        // Each call replaces usersList with a new list for the given profile, and the adapter sees
        // the new list at once because getList returns this field.
        usersList = new UserFolloweeListResultV2(getApiAccessKey(), myProfile.getViewUserId());
        usersList.setAutoLoadMode(true);
        usersList.addRequestListener(requestEventListener);
        // Auto-load mode and the listener are set before initialLoad, so the first request's
        // start, change and error events reach this activity.
        usersList.initialLoad();

        super.onNewIntent(intent);
    }

    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);

        outState.putParcelable(SAVE_KEY_LIST, usersList);
        outState.putParcelable(SAVE_KEY_PROFILE, myProfile);
    }

    public String getAnalyticsScreenName()
    {
        return "Prof Follow";
    }

    /**
     * Passes null as its list to the base class and overrides getList to return the activity's
     * current usersList instead.
     */
    public class FolloweeListAdapter extends ListResultGridAdapterV2<UserFolloweeListResultV2>
    {
        public FolloweeListAdapter()
        {
            super(UserFolloweeActivity.this.getPrcmContext(), null);
            addViewListener(new FolloweeListRowViewAdapterViewListener());
        }

        /**
         * Until onNewIntent or a restore assigns usersList, these three report an empty adapter:
         * zero rows, a null item and id 0.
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

        public UserFolloweeListResultV2 getList()
        {
            return usersList;
        }

        public class FolloweeListRowViewAdapterViewListener
                implements GridListAdapterV2.AdapterViewListener<UserFolloweeActivity.UserRowView>
        {
            private FolloweeListRowViewAdapterViewListener()
            {
            }

            /**
             * Returns true for non-null entries, and each of those entries is built as a new
             * UserRowView.
             */
            public boolean onTestViewType(int index)
            {
                return usersList.getAt(index) != null;
            }

            /**
             * oldView is ignored, so every call inflates a fresh row instead of recycling the old
             * one.
             */
            public UserFolloweeActivity.UserRowView getView(int index, View oldView, ViewGroup parent)
            {
                return new UserFolloweeActivity.UserRowView(UserFolloweeActivity.this, (ProfileApiResult) usersList.getAt(index));
            }
        }
    }

    /**
     * Turns events from usersList into adapter refreshes, loading overlay changes, error dialogs
     * and the login flow.
     */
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
         * Starts the login check with an intent built from this activity's intent, then closes the
         * list screen.
         */
        public void onRequestAuthorizationRequiredError(AuthorizationRequiredException e)
        {
            startActivity(getActivityLauncher().showLoginCheckActivityIntent(getIntent()));
            finish();
        }

        /**
         * A list view with no child views means nothing is on screen yet, so the error closes the
         * screen; once rows are visible, only a dialog appears and the rows stay.
         */
        public void onRequestError(Throwable exception)
        {
            if (listView.getChildCount() == 0)showErrorAlertDialogAndFinish(exception);
            else showErrorAlertDialog(exception);
        }

        public void onRequestFinish()
        {
            hideOverlappedContentLoadingView();
        }

        public void onRequestStart()
        {
            // The overlay appears only while no rows are shown, so loading further pages does not
            // cover the list; onRequestFinish hides it in either case.
            if (listView.getChildCount() == 0)
                showOverlapContentLoadingView(R.id.loading_layout);
        }

        public void onRequestSuccess(SinceListResultInterface<?> data)
        {
        }
    }

    /**
     * A row for one profile, built from v2_like_list_row with the date hidden and the name aligned
     * to the bottom edge of the thumbnail.
     */
    public class UserRowView extends RelativeLayout
    {
        private final ProfileApiResult user;

        public UserRowView(PrcmActivityInterfaceV2 parent, ProfileApiResult user)
        {
            super(parent.getPrcmContext());
            this.user = user;

            LayoutInflater.from(parent.getPrcmContext()).inflate(R.layout.v2_like_list_row, this);
            setClickable(true);
            {
                findViewById(R.id.textViewDate).setVisibility(View.GONE);
                RelativeLayout.LayoutParams layout = (RelativeLayout.LayoutParams) findViewById(R.id.textViewUserName).getLayoutParams();
                // Passing 0 as the anchor clears the ABOVE rule, and the name is then aligned to
                // the bottom of the user image.
                layout.addRule(RelativeLayout.ABOVE, 0);
                layout.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.imageViewUser);
                findViewById(R.id.textViewUserName).setLayoutParams(layout);
                // The follow button starts hidden, and initialize shows it only when the user can
                // be followed.
                findViewById(R.id.imageViewFollowBtn).setVisibility(View.GONE);
            }
            // A null entry leaves the row blank, with no name, image or button.
            if (user != null) initialize();
        }

        private void initialize()
        {
            setUserThumbnail();
            setUserName();

            UserFollowStateImageButton button = (UserFollowStateImageButton) findViewById(R.id.imageViewFollowBtn);
            // The button is given both the viewer's profile from the activity and the row's user
            // before it becomes visible.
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
         * Opens the row user's profile and only logs an AnonymousDataException. It returns true in
         * every case and never calls super.performClick, so the click counts as handled and no
         * other click listener runs.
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
                // If ApiResultReducedException is thrown, the image view keeps whatever the
                // inflated layout gave it.
                PrcmViewUtil.setProfileImage(getContext(), imageView, user.getThumbnail(getContext()).getUrl());
            } catch (ApiResultReducedException e)
            {
                Log.printStackTrace(e);
            }
        }
    }
}
