/*
 * Binds the check boxes and apply button of a notification settings screen to fields and handlers
 * of a NotificationSettingsActivityV2, then undoes the binding on unbind. The constructor finds
 * each view by id under a root view, type-checks it, stores it on the activity and attaches a
 * listener that forwards to an activity method. Ten check boxes share onCheckedChanged, three
 * share onNewsCheckdChanged, and the apply button calls onClickApplyButton. The binding keeps its
 * own reference to each view that has a listener, so that unbind, which may run only once, can
 * detach every listener after the activity's fields are cleared.
 */
package jp.lanmezo.android.prcm.activity;

import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import jp.lanmezo.android.prcm.R;

/**
 * The activity is held only between construction and unbind, and a null target is the signal that
 * the bindings have already been cleared.
 */
public class NotificationSettingsActivityV2_ViewBinding implements Unbinder {
    /**
     * Set in the constructor and nulled at the start of unbind; every listener below captures the
     * constructor's final parameter rather than this field.
     */
    private NotificationSettingsActivityV2 target;

    /**
     * Each of these fields holds the same view object that is assigned to the matching activity
     * field, kept here so unbind can remove the listener after the activity's field has been set
     * to null.
     */
    private View soundSettingCheckView;
    private View vibrationSettingCheckView;

    private View notificationLikeCheckView;
    private View notificationCommentCheckView;
    private View notificationCommentResCheckView;
    private View notificationFollowedCheckView;
    private View notificationAlbumFollowedCheckView;
    private View notificationAlbumUpdateCheckView;
    private View notificationCollectionRecommendCheckView;
    private View notificationTimelineUpdatedCheckView;

    /**
     * These three views feed onNewsCheckdChanged instead of onCheckedChanged, so they form a
     * separate group from the ten above.
     */
    private View notificationNewsCheckView;
    private View notificationNewsCommentCheckView;
    private View notificationNewsGoodBadCheckView;

    /**
     * The apply button is never stored on the activity; this reference is the only way unbind can
     * reach it to remove its click listener.
     */
    private View applyBtnView;

    @UiThread
    public NotificationSettingsActivityV2_ViewBinding(NotificationSettingsActivityV2 target) {
        // Uses the window's decor view as the search root, so the activity's content must already
        // be in place; otherwise the required-view lookups below fail instead of returning null.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public NotificationSettingsActivityV2_ViewBinding(final NotificationSettingsActivityV2 target, View source) {
        this.target = target;

        // A single local is reused for every lookup; each block copies it into its own field
        // before it is overwritten by the next lookup.
        View view;
        // The quoted text only describes the field and method that need this view and appears in
        // the exception if the id is not found.
        view = Utils.findRequiredView(source, R.id.sound_setting_check, "field 'soundSettingCheck' and method 'onCheckedChanged'");
        // castView checks that the found view is a CheckBox and fails with the same kind of
        // described error if it is of another type.
        target.soundSettingCheck = Utils.castView(view, R.id.sound_setting_check, "field 'soundSettingCheck'", CheckBox.class);
        soundSettingCheckView = view;
        ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // All ten general check boxes call this one activity method, so it can tell which
                // setting changed only from buttonView.
                target.onCheckedChanged(buttonView, isChecked);
            }
        });
        // Vibration repeats the sound pattern exactly: find, cast, remember, then attach a
        // listener forwarding to onCheckedChanged.
        view = Utils.findRequiredView(source, R.id.vibration_setting_check, "field 'vibrationSettingCheck' and method 'onCheckedChanged'");
        target.vibrationSettingCheck = Utils.castView(view, R.id.vibration_setting_check, "field 'vibrationSettingCheck'", CheckBox.class);
        vibrationSettingCheckView = view;
        ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                target.onCheckedChanged(buttonView, isChecked);
            }
        });
        view = Utils.findRequiredView(source, R.id.notification_like_check, "field 'notificationLikeCheck' and method 'onCheckedChanged'");
        target.notificationLikeCheck = Utils.castView(view, R.id.notification_like_check, "field 'notificationLikeCheck'", CheckBox.class);
        notificationLikeCheckView = view;
        ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                target.onCheckedChanged(buttonView, isChecked);
            }
        });
        view = Utils.findRequiredView(source, R.id.notification_comment_check, "field 'notificationCommentCheck' and method 'onCheckedChanged'");
        target.notificationCommentCheck = Utils.castView(view, R.id.notification_comment_check, "field 'notificationCommentCheck'", CheckBox.class);
        notificationCommentCheckView = view;
        ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                target.onCheckedChanged(buttonView, isChecked);
            }
        });
        view = Utils.findRequiredView(source, R.id.notification_comment_res_check, "field 'notificationCommentResCheck' and method 'onCheckedChanged'");
        target.notificationCommentResCheck = Utils.castView(view, R.id.notification_comment_res_check, "field 'notificationCommentResCheck'", CheckBox.class);
        notificationCommentResCheckView = view;
        ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                target.onCheckedChanged(buttonView, isChecked);
            }
        });
        // Order of binding has no effect on behaviour, as each block only touches its own view and
        // fields.
        view = Utils.findRequiredView(source, R.id.notification_followed_check, "field 'notificationFollowedCheck' and method 'onCheckedChanged'");
        target.notificationFollowedCheck = Utils.castView(view, R.id.notification_followed_check, "field 'notificationFollowedCheck'", CheckBox.class);
        notificationFollowedCheckView = view;
        ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                target.onCheckedChanged(buttonView, isChecked);
            }
        });
        view = Utils.findRequiredView(source, R.id.notification_album_followed_check, "field 'notificationAlbumFollowedCheck' and method 'onCheckedChanged'");
        target.notificationAlbumFollowedCheck = Utils.castView(view, R.id.notification_album_followed_check, "field 'notificationAlbumFollowedCheck'", CheckBox.class);
        notificationAlbumFollowedCheckView = view;
        ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                target.onCheckedChanged(buttonView, isChecked);
            }
        });
        view = Utils.findRequiredView(source, R.id.notification_album_update_check, "field 'notificationAlbumUpdateCheck' and method 'onCheckedChanged'");
        target.notificationAlbumUpdateCheck = Utils.castView(view, R.id.notification_album_update_check, "field 'notificationAlbumUpdateCheck'", CheckBox.class);
        notificationAlbumUpdateCheckView = view;
        ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                target.onCheckedChanged(buttonView, isChecked);
            }
        });
        view = Utils.findRequiredView(source, R.id.notification_collection_recommend_check, "field 'notificationCollectionRecommendCheck' and method 'onCheckedChanged'");
        target.notificationCollectionRecommendCheck = Utils.castView(view, R.id.notification_collection_recommend_check, "field 'notificationCollectionRecommendCheck'", CheckBox.class);
        notificationCollectionRecommendCheckView = view;
        ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                target.onCheckedChanged(buttonView, isChecked);
            }
        });
        view = Utils.findRequiredView(source, R.id.notification_timeline_updated_check, "field 'notificationTimelineUpdatedCheck' and method 'onCheckedChanged'");
        target.notificationTimelineUpdatedCheck = Utils.castView(view, R.id.notification_timeline_updated_check, "field 'notificationTimelineUpdatedCheck'", CheckBox.class);
        notificationTimelineUpdatedCheckView = view;
        ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                target.onCheckedChanged(buttonView, isChecked);
            }
        });
        // From here the check boxes forward to onNewsCheckdChanged, the handler for the news
        // group.
        view = Utils.findRequiredView(source, R.id.notification_news_check, "field 'notificationNewsCheck' and method 'onNewsCheckdChanged'");
        target.notificationNewsCheck = Utils.castView(view, R.id.notification_news_check, "field 'notificationNewsCheck'", CheckBox.class);
        notificationNewsCheckView = view;
        ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // As with the general group, the three news check boxes share this handler and
                // differ only by the buttonView passed.
                target.onNewsCheckdChanged(buttonView, isChecked);
            }
        });
        view = Utils.findRequiredView(source, R.id.notification_news_comment_check, "field 'notificationNewsCommentCheck' and method 'onNewsCheckdChanged'");
        target.notificationNewsCommentCheck = Utils.castView(view, R.id.notification_news_comment_check, "field 'notificationNewsCommentCheck'", CheckBox.class);
        notificationNewsCommentCheckView = view;
        ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                target.onNewsCheckdChanged(buttonView, isChecked);
            }
        });
        view = Utils.findRequiredView(source, R.id.notification_news_good_bad_check, "field 'notificationNewsGoodBadCheck' and method 'onNewsCheckdChanged'");
        target.notificationNewsGoodBadCheck = Utils.castView(view, R.id.notification_news_good_bad_check, "field 'notificationNewsGoodBadCheck'", CheckBox.class);
        notificationNewsGoodBadCheckView = view;
        ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                target.onNewsCheckdChanged(buttonView, isChecked);
            }
        });
        // The layout around the apply button is only stored on the activity; it gets no listener
        // and no held reference, so unbind just nulls the activity field.
        target.applyBtnLayout = Utils.castView(Utils.findRequiredView(source, R.id.apply_btn_layout, "field 'applyBtnLayout'"), R.id.apply_btn_layout, "field 'applyBtnLayout'", RelativeLayout.class);
        // This button is bound for its click handler only, and the description mentions no field
        // because none is assigned.
        view = Utils.findRequiredView(source, R.id.apply_btn, "method 'onClickApplyButton'");
        applyBtnView = view;
        // A DebouncingOnClickListener ignores further clicks until the main thread has run once
        // more, so a quick double tap calls onClickApplyButton once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                // The view argument is not passed on; the activity method takes no parameters.
                target.onClickApplyButton();
            }
        });
    }

    /**
     * Must be called at most once; a second call throws, and the activity should not touch the
     * bound fields afterwards.
     */
    @Override
    @CallSuper
    public void unbind() {
        // Reads the field into a local so it can be cleared immediately while the local is still
        // used to null the activity's fields.
        NotificationSettingsActivityV2 target = this.target;
        // Detects a repeated unbind, since the field below is set to null on the first call.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Cleared before the rest of the work, so even if a later step throws, a retry reports the
        // bindings as already cleared.
        this.target = null;

        // After these assignments any code in the activity that reads these fields gets null,
        // including the check-box handlers if they read them.
        target.soundSettingCheck = null;
        target.vibrationSettingCheck = null;
        target.notificationLikeCheck = null;
        target.notificationCommentCheck = null;
        target.notificationCommentResCheck = null;
        target.notificationFollowedCheck = null;
        target.notificationAlbumFollowedCheck = null;
        target.notificationAlbumUpdateCheck = null;
        target.notificationCollectionRecommendCheck = null;
        target.notificationTimelineUpdatedCheck = null;
        target.notificationNewsCheck = null;
        target.notificationNewsCommentCheck = null;
        target.notificationNewsGoodBadCheck = null;
        // applyBtnLayout is the last activity field cleared; the apply button itself was never
        // stored on the activity.
        target.applyBtnLayout = null;

        ((CompoundButton) soundSettingCheckView).setOnCheckedChangeListener(null);
        // The listener is removed before the reference is dropped, so a later state change on this
        // still-alive view no longer calls into the unbound activity.
        soundSettingCheckView = null;
        ((CompoundButton) vibrationSettingCheckView).setOnCheckedChangeListener(null);
        vibrationSettingCheckView = null;
        ((CompoundButton) notificationLikeCheckView).setOnCheckedChangeListener(null);
        notificationLikeCheckView = null;
        ((CompoundButton) notificationCommentCheckView).setOnCheckedChangeListener(null);
        notificationCommentCheckView = null;
        ((CompoundButton) notificationCommentResCheckView).setOnCheckedChangeListener(null);
        notificationCommentResCheckView = null;
        ((CompoundButton) notificationFollowedCheckView).setOnCheckedChangeListener(null);
        notificationFollowedCheckView = null;
        ((CompoundButton) notificationAlbumFollowedCheckView).setOnCheckedChangeListener(null);
        notificationAlbumFollowedCheckView = null;
        ((CompoundButton) notificationAlbumUpdateCheckView).setOnCheckedChangeListener(null);
        notificationAlbumUpdateCheckView = null;
        ((CompoundButton) notificationCollectionRecommendCheckView).setOnCheckedChangeListener(null);
        notificationCollectionRecommendCheckView = null;
        ((CompoundButton) notificationTimelineUpdatedCheckView).setOnCheckedChangeListener(null);
        notificationTimelineUpdatedCheckView = null;
        ((CompoundButton) notificationNewsCheckView).setOnCheckedChangeListener(null);
        notificationNewsCheckView = null;
        ((CompoundButton) notificationNewsCommentCheckView).setOnCheckedChangeListener(null);
        notificationNewsCommentCheckView = null;
        ((CompoundButton) notificationNewsGoodBadCheckView).setOnCheckedChangeListener(null);
        notificationNewsGoodBadCheckView = null;

        // Detaches the debouncing click listener so taps after unbind do not call
        // onClickApplyButton.
        applyBtnView.setOnClickListener(null);
        // With every held view now null, the binding keeps no reference to the activity or its
        // views.
        applyBtnView = null;
    }
}
