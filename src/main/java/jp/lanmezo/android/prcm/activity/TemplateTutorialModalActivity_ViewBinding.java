/*
 * Binds the tutorial modal's views to its field and click handlers, in the form ButterKnife uses.
 * The constructor looks up the Twitter, close, backdrop, LINE and email views in the given root,
 * assigns the Twitter button field, and attaches debouncing click listeners that call the matching
 * handlers on the target, skipping any view the layout lacks. unbind() undoes this once, clearing
 * the listeners, the stored views and the target's field.
 */
package jp.lanmezo.android.prcm.activity;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import jp.lanmezo.android.prcm.R;
import jp.lanmezo.android.prcm.view.buttons.PrcmTwitterLoginButton;

public class TemplateTutorialModalActivity_ViewBinding implements Unbinder {
    private TemplateTutorialModalActivity target;

    /**
     * Kept so unbind can detach the listeners attached here; each stays null when its view was not
     * found.
     */
    private View viewTwitterLoginBtn;
    private View viewCloseBtn;
    private View viewLayout;
    private View viewLineLoginBtn;
    private View viewEmailLoginBtn;

    @UiThread
    public TemplateTutorialModalActivity_ViewBinding(TemplateTutorialModalActivity target) {
        // Uses the window's decor view as the root, so the content view must already be set, as
        // onCreate does before calling bind.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public TemplateTutorialModalActivity_ViewBinding(final TemplateTutorialModalActivity target, View source) {
        this.target = target;

        View view;
        view = source.findViewById(R.id.twitter_login_btn);
        // The field is assigned even when the view is absent, which leaves it null for the
        // activity's null checks.
        target.prcmTwitterLoginButton = Utils.castView(view, R.id.twitter_login_btn, "field 'prcmTwitterLoginButton'", PrcmTwitterLoginButton.class);
        if (view != null) {
            viewTwitterLoginBtn = view;
            // The debouncing listener drops a repeat tap that arrives right after the first, so
            // one tap starts one login.
            view.setOnClickListener(new DebouncingOnClickListener() {
                @Override
                public void doClick(View v) {
                    target.onClickTwitterLoginBtn(v);
                }
            });
        }
        view = source.findViewById(R.id.close_btn);
        if (view != null) {
            viewCloseBtn = view;
            view.setOnClickListener(new DebouncingOnClickListener() {
                @Override
                public void doClick(View v) {
                    target.onClickClose(v);
                }
            });
        }
        // Tapping the backdrop layout closes the modal in the same way as the close button.
        view = source.findViewById(R.id.layout);
        if (view != null) {
            viewLayout = view;
            view.setOnClickListener(new DebouncingOnClickListener() {
                @Override
                public void doClick(View v) {
                    target.onClickClose(v);
                }
            });
        }
        view = source.findViewById(R.id.line_login_btn);
        if (view != null) {
            viewLineLoginBtn = view;
            view.setOnClickListener(new DebouncingOnClickListener() {
                @Override
                public void doClick(View v) {
                    target.onClickLineLoginBtn(v);
                }
            });
        }
        view = source.findViewById(R.id.email_login_btn);
        if (view != null) {
            viewEmailLoginBtn = view;
            view.setOnClickListener(new DebouncingOnClickListener() {
                @Override
                public void doClick(View v) {
                    target.onClickEmailLoginBtn(v);
                }
            });
        }
    }

    @Override
    @CallSuper
    public void unbind() {
        TemplateTutorialModalActivity target = this.target;
        // A second unbind fails fast instead of clearing bindings that are already gone.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Clearing target first is what lets the check above detect a repeated call.
        this.target = null;

        target.prcmTwitterLoginButton = null;

        if (viewTwitterLoginBtn != null) {
            viewTwitterLoginBtn.setOnClickListener(null);
            viewTwitterLoginBtn = null;
        }
        if (viewCloseBtn != null) {
            viewCloseBtn.setOnClickListener(null);
            viewCloseBtn = null;
        }
        if (viewLayout != null) {
            viewLayout.setOnClickListener(null);
            viewLayout = null;
        }
        if (viewLineLoginBtn != null) {
            viewLineLoginBtn.setOnClickListener(null);
            viewLineLoginBtn = null;
        }
        if (viewEmailLoginBtn != null) {
            viewEmailLoginBtn.setOnClickListener(null);
            viewEmailLoginBtn = null;
        }
    }
}
