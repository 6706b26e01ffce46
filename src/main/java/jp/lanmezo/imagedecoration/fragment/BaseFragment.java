/*
 * Gives decoration screens empty hooks to override and a way to reach the hosting activity as a
 * DecoActionListener; handleArguments runs before any view exists.
 */
package jp.lanmezo.imagedecoration.fragment;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import jp.lanmezo.imagedecoration.listener.DecoActionListener;

/**
 * 画像加工画面の Fragment の共通部分。引数は onCreate で handleArguments に渡す。
 * initView と initData はサブクラスが onCreateView から呼ぶ
 */
public class BaseFragment extends Fragment {

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Skipped when no arguments Bundle was set, so handleArguments never receives null.
        if (getArguments() != null) {
            handleArguments(getArguments());
        }
    }

    public void handleArguments(@NonNull Bundle bundle) {
    }

    public void initView() {
    }

    public void initData() {
    }

    /**
     * 操作の記録先。Activity が DecoActionListener でなければ null
     */
    @Nullable
    public DecoActionListener getActionListener() {
        // Checked on every call; when the fragment is detached, getActivity() returns null,
        // instanceof fails and null is returned.
        if (getActivity() instanceof DecoActionListener) {
            return (DecoActionListener) getActivity();
        }
        return null;
    }
}
