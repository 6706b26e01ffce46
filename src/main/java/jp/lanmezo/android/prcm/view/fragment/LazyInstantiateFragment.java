/*
 * Keeps a slot for a child fragment that is created and removed on demand. Its own view is an
 * empty FrameLayout with a generated id. instantiate creates the class given in the arguments,
 * with the extra arguments, and adds it into that frame under a derived tag. deinstantiate saves
 * the child's state and removes it, and the next instantiate restores that state. onStart
 * instantiates when the user-visible hint is set. With auto instantiate on, which is the default,
 * each change of the hint schedules instantiate or deinstantiate 250 ms later. The frame id, the
 * tag and the saved child state survive recreation through the instance state bundle.
 */
package jp.lanmezo.android.prcm.view.fragment;

import android.os.Bundle;
import android.os.Handler;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import jp.lanmezo.android.prcm.activity.basic.PrcmActivityV2;
import jp.lanmezo.android.prcm.view.fragment.util.PrcmFragment;

/**
 * 遅延読み込みのための Fragment ラッパーです。
 */
public class LazyInstantiateFragment extends PrcmFragment {
    /**
     * -1 means no id has been generated yet; getLayoutViewId fills it in on first use.
     */
    private int layoutViewId = -1;
    private String innerFragmentTag = null;
    /** instantiate/deinstantiate のトランザクションを実行するときに使用する遅延実行 */
    private final Handler handler = new Handler();
    /** ハンドラにリクエストした遅延実行リクエスト */
    private Runnable delayedHandlerRequest;
    /** instantiate/deinstantiate 状態をはさんで保存しているフラグメントの状態 */
    private Fragment.SavedState savedState;

    /** 状態保存時のレイアウトビューの ID のキー */
    private static final String SAVE_KEY_LAYOUT_VIEW_ID = "layout_view_id";
    /** 状態保存時の内部フラグメントのタグ名のキー */
    private static final String SAVE_KEY_INNER_FRAGMENT_TAG = "inner_fragment_tag";
    /** 状態保存時のフラグメントの状態のキー */
    private static final String SAVE_KEY_SAVED_STATE = "saved_state";

    /** Fragment のクラス */
    public static final String ARG_KEY_CLASS = "class";
    /** Fragment の構築時のパラメータのキー */
    public static final String ARG_KEY_EXTRA_ARGUMENTS = "extra_arguments";
    /** 表示状態の変化に合わせて自動で読み込み・解除を実行するか */
    public static final String ARG_KEY_AUTO_INSTANTIATE = "auto_instantiate";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            // Reusing the saved id keeps the container id stable, so a child restored by the
            // FragmentManager finds its frame again.
            this.layoutViewId = savedInstanceState.getInt(SAVE_KEY_LAYOUT_VIEW_ID);
            this.innerFragmentTag = savedInstanceState.getString(SAVE_KEY_INNER_FRAGMENT_TAG);
            this.savedState = savedInstanceState.getParcelable(SAVE_KEY_SAVED_STATE);
        }
        FrameLayout frameLayout = new FrameLayout(getContext());
        // The same id serves as the container id in instantiate and forms part of the child tag.
        frameLayout.setId(this.getLayoutViewId());
        return frameLayout;
    }

    @Override
    public void onStart() {
        super.onStart();
        // When the hint is off, loading waits for a later setUserVisibleHint(true).
        if (this.getUserVisibleHint()) {
            this.instantiate();
        }
    }

    @Override
    public void onDestroyView() {
        // A pending request is cancelled because instantiate throws once getView returns null.
        if (this.delayedHandlerRequest != null) {
            this.handler.removeCallbacks(this.delayedHandlerRequest);
            this.delayedHandlerRequest = null;
        }
        super.onDestroyView();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(SAVE_KEY_LAYOUT_VIEW_ID, this.layoutViewId);
        outState.putString(SAVE_KEY_INNER_FRAGMENT_TAG, this.innerFragmentTag);
        // savedState holds the child's state while it is unloaded, and is null while the child is
        // live or was never removed.
        outState.putParcelable(SAVE_KEY_SAVED_STATE, this.savedState);
    }

    /**
     * フラグメントを読み込みます。
     */
    public void instantiate() {
        FragmentManager fm = getFragmentManager();
        FrameLayout frameLayout = (FrameLayout) getView();
        // Must be called while this fragment's view exists, since the child is added into that
        // frame.
        if (frameLayout == null) throw new IllegalStateException();
        // The tag lookup turns a repeated call into a no-op while the child is still attached.
        if (fm.findFragmentByTag(this.getInnerFragmentTag()) == null) {
            // Fragment は読み込まれていないとき
            androidx.fragment.app.Fragment fragment = androidx.fragment.app.Fragment.instantiate(getContext(), this.getClassArgument().getCanonicalName(), this.getExtraArguments());
            // The saved state is applied once and then dropped, so a later fresh instantiate
            // starts clean.
            if (this.savedState != null) {
                fragment.setInitialSavedState(this.savedState);
                this.savedState = null;
            }
            FragmentTransaction ft = fm.beginTransaction();
            ft.add(this.getLayoutViewId(), fragment, this.getInnerFragmentTag());
            // Allowing state loss lets the delayed request commit even after the activity has
            // saved its state, in which case the change may not survive recreation.
            ft.commitAllowingStateLoss();
        }
    }

    /**
     * フラグメントを読み込み解除します。
     */
    public void deinstantiate() {
        FragmentManager fm = getFragmentManager();
        androidx.fragment.app.Fragment fragment = fm.findFragmentByTag(this.getInnerFragmentTag());
        if (fragment == null) return;
        FragmentTransaction ft = fm.beginTransaction();
        // The state is captured before removal so the next instantiate can restore scroll and
        // field state.
        this.savedState = fm.saveFragmentInstanceState(fragment);
        ft.remove(fragment);
        ft.commitAllowingStateLoss();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Skipped when auto instantiate is off or the view does not exist yet. The hint can arrive
        // before onCreateView, and onStart covers that case.
        if (this.getAutoInstantiateArgument() && this.getView() != null) {
            if (this.delayedHandlerRequest != null) {
                this.handler.removeCallbacks(this.delayedHandlerRequest);
                this.delayedHandlerRequest = null;
            }
            // The runnable reads the hint when it runs, not when it was posted. Hint changes
            // within 250 ms collapse into the last one, because each call cancels the earlier
            // request.
            this.delayedHandlerRequest = new Runnable() {
                @Override
                public void run() {
                    if (getUserVisibleHint()) {
                        instantiate();
                    } else {
                        deinstantiate();
                    }
                    delayedHandlerRequest = null;
                }
            };
            this.handler.postDelayed(this.delayedHandlerRequest, 250);
        }
    }

    /**
     * クラスのパラメータを取得します。
     * @return 設定された Fragment のクラス型
     */
    @SuppressWarnings("unchecked")
    public Class<? extends Fragment> getClassArgument() {
        Bundle bundle = this.getArguments();
        // Returns null when no arguments have been set.
        return (bundle == null) ? null : (Class<? extends Fragment>)bundle.getSerializable(ARG_KEY_CLASS);
    }

    /**
     * クラスのパラメータを設定します。
     * @param claz 設定する Fragment のクラス型
     */
    public void setClassArgument(Class<? extends Fragment> claz) {
        Bundle bundle = this.getArguments();
        // The existing bundle is reused so other arguments stay in place.
        if (bundle == null) bundle = new Bundle();
        bundle.putSerializable(ARG_KEY_CLASS, claz);
        this.setArguments(bundle);
    }

    /**
     * 自動インスタンス化のパラメータを取得します。
     * @return 自動インスタンス化のスイッチ
     */
    public boolean getAutoInstantiateArgument() {
        // Defaults to true when the argument is absent.
        return super.getBooleanArgument(ARG_KEY_AUTO_INSTANTIATE, true);
    }

    /**
     * 自動インスタンス化のパラメータを設定します。
     * @param autoInstantiate 設定する自動インスタンス化のスイッチ
     */
    public void setAutoInstantiateArgument(boolean autoInstantiate) {
        super.setBooleanArgument(ARG_KEY_AUTO_INSTANTIATE, autoInstantiate);
    }

    /**
     * フラグメント作成時に利用するパラメータを取得します。
     * @return フラグメント作成時に利用するパラメータ
     */
    public Bundle getExtraArguments() {
        return (Bundle)super.getParcelableArgument(ARG_KEY_EXTRA_ARGUMENTS);
    }

    /**
     * フラグメント作成時に利用するパラメータを設定します。
     * @param extraArguments 設定するパラメータ
     */
    public void setExtraArguments(Bundle extraArguments) {
        super.setParcelableArgument(ARG_KEY_EXTRA_ARGUMENTS, extraArguments);
    }

    /**
     * 保持するフラグメントのタグ名を取得します。タグ名は、親要素のホルダビューから算出します。
     * @return フラグメントのタグ名
     */
    public String getInnerFragmentTag() {
        // Returns null until the view exists. After that the tag is fixed, for example id 42 gives
        // "lazy_instantiate_fragment:42:inner".
        if (this.innerFragmentTag != null || this.getView() == null) return this.innerFragmentTag;
        this.innerFragmentTag = "lazy_instantiate_fragment:" + Integer.toString(this.getLayoutViewId()) + ":inner";
        return this.innerFragmentTag;
    }

    /**
     * 保持するフラグメントを格納するビューの ID を取得します。
     * @return 保持するフラグメントを格納するビュー
     */
    public int getLayoutViewId() {
        // The id is generated on first use and then kept, and it is saved in onSaveInstanceState.
        if (this.layoutViewId < 0) this.layoutViewId = PrcmActivityV2.generateViewId();
        return this.layoutViewId;
    }
}
