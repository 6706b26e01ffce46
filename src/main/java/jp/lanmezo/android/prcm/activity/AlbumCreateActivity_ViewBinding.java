/*
 * Binds AlbumCreateActivity's view fields to the views of a layout and wires its two buttons to
 * the activity's click methods. The constructor looks up each view by ID, casts it to the field's
 * type and assigns it. The two clickable views are also kept here so that unbind can detach their
 * listeners. unbind may run only once: it drops the target, clears every bound field and removes
 * both listeners.
 */
package jp.lanmezo.android.prcm.activity;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import jp.lanmezo.android.prcm.R;

public class AlbumCreateActivity_ViewBinding implements Unbinder {
    /**
     * Null after unbind, which is how a second unbind is detected.
     */
    private AlbumCreateActivity target;

    private View viewApplyBtn;

    private View viewCheckIdButton;

    @UiThread
    public AlbumCreateActivity_ViewBinding(AlbumCreateActivity target) {
        // Uses the window's decor view as the search root, so any view in the activity's content
        // can be found.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public AlbumCreateActivity_ViewBinding(final AlbumCreateActivity target, View source) {
        this.target = target;

        View view;
        // findRequiredView throws when the ID is missing from source, and castView throws when the
        // view has another type; the quoted text names the field in those errors.
        target.editTextAlbumTitle = Utils.castView(Utils.findRequiredView(source, R.id.editTextAlbumTitle, "field 'editTextAlbumTitle'"), R.id.editTextAlbumTitle, "field 'editTextAlbumTitle'", EditText.class);
        target.checkAlbumSetting = Utils.castView(Utils.findRequiredView(source, R.id.checkBoxAlbumSetting, "field 'checkAlbumSetting'"), R.id.checkBoxAlbumSetting, "field 'checkAlbumSetting'", Switch.class);
        target.layoutAutoCheckAlbumId = Utils.castView(Utils.findRequiredView(source, R.id.layout_auto_check_album_id, "field 'layoutAutoCheckAlbumId'"), R.id.layout_auto_check_album_id, "field 'layoutAutoCheckAlbumId'", RelativeLayout.class);
        target.editTextAlbumId = Utils.castView(Utils.findRequiredView(source, R.id.editTextAlbumId, "field 'editTextAlbumId'"), R.id.editTextAlbumId, "field 'editTextAlbumId'", EditText.class);
        // This view backs both a field and a click method, so it is looked up once and reused for
        // both.
        view = Utils.findRequiredView(source, R.id.imageViewChkIdButton, "field 'btnCheckId' and method 'onCheckId'");
        target.btnCheckId = Utils.castView(view, R.id.imageViewChkIdButton, "field 'btnCheckId'", Button.class);
        viewCheckIdButton = view;
        // DebouncingOnClickListener drops repeat taps that arrive in quick succession, so a double
        // tap does not queue two checks.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onCheckId();
            }
        });
        target.textViewChkAlbumIdNotice = Utils.castView(Utils.findRequiredView(source, R.id.textViewChkAlbumIdNotice, "field 'textViewChkAlbumIdNotice'"), R.id.textViewChkAlbumIdNotice, "field 'textViewChkAlbumIdNotice'", TextView.class);
        target.relativeLayoutIdSettingContainer = Utils.castView(Utils.findRequiredView(source, R.id.relativeLayoutIdSettingContainer, "field 'relativeLayoutIdSettingContainer'"), R.id.relativeLayoutIdSettingContainer, "field 'relativeLayoutIdSettingContainer'", RelativeLayout.class);
        view = Utils.findRequiredView(source, R.id.apply_btn, "field 'applyBtn' and method 'onClickApplyButton'");
        target.applyBtn = Utils.castView(view, R.id.apply_btn, "field 'applyBtn'", Button.class);
        viewApplyBtn = view;
        // The same debouncing keeps a quick double tap from queuing two create requests.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClickApplyButton();
            }
        });
        target.applyLayout = Utils.castView(Utils.findRequiredView(source, R.id.apply_btn_layout, "field 'applyLayout'"), R.id.apply_btn_layout, "field 'applyLayout'", RelativeLayout.class);
        target.rlNotice1 = Utils.castView(Utils.findRequiredView(source, R.id.rlNotice1, "field 'rlNotice1'"), R.id.rlNotice1, "field 'rlNotice1'", RelativeLayout.class);
        target.layoutAlbumCreate = Utils.castView(Utils.findRequiredView(source, R.id.layoutAlbumCreate, "field 'layoutAlbumCreate'"), R.id.layoutAlbumCreate, "field 'layoutAlbumCreate'", RelativeLayout.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        AlbumCreateActivity target = this.target;
        // A second call fails loudly instead of silently doing nothing.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.editTextAlbumTitle = null;
        target.checkAlbumSetting = null;
        target.layoutAutoCheckAlbumId = null;
        target.editTextAlbumId = null;
        target.btnCheckId = null;
        target.textViewChkAlbumIdNotice = null;
        target.relativeLayoutIdSettingContainer = null;
        target.applyBtn = null;
        target.applyLayout = null;
        target.rlNotice1 = null;
        target.layoutAlbumCreate = null;

        // Listeners are removed so the views no longer reach the activity through them.
        viewCheckIdButton.setOnClickListener(null);
        viewCheckIdButton = null;
        viewApplyBtn.setOnClickListener(null);
        viewApplyBtn = null;
    }
}
