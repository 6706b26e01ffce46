/*
 * Lets the user type a caption and then moves on to font selection with it. The Next button's
 * activated state tracks whether the caption is non-empty, and a click while it is inactive does
 * nothing. A click while it is active first notifies the action listener. If
 * StringUtils.isContainsNgword flags the caption, a warning dialog is shown; otherwise the
 * keyboard is hidden and a FontListFragment is pushed with the config from the arguments and the
 * caption. The toolbar's back arrow notifies the listener and pops the back stack.
 */
package jp.lanmezo.imagedecoration.fragment;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import androidx.annotation.Nullable;

import jp.lanmezo.imagedecoration.R;
import jp.lanmezo.imagedecoration.databinding.FragmentInputTextBinding;
import jp.lanmezo.imagedecoration.model.ImageDecoConfig;
import jp.lanmezo.imagedecoration.utils.DialogUtils;
import jp.lanmezo.imagedecoration.utils.FragmentUtils;
import jp.lanmezo.imagedecoration.utils.StringUtils;

public class InputTextFragment extends BaseFragment {
    private FragmentInputTextBinding binding;
    /**
     * Set in initView and used by gotoChoiceList, which can only be reached through a Next click
     * set up in that same method.
     */
    private InputMethodManager inputMethodManager;

    private void checkNextButtonVisible() {
        // Uses the activated state rather than enabled, so the button still receives clicks and
        // its handler checks the state itself.
        binding.btnNext.setActivated(binding.edtInputCaption.length() > 0);
    }

    /**
     * Static so it works with any view; it takes the context and window token from the view it is
     * given.
     */
    public static void dismissKeyboard(View v) {
        InputMethodManager inputMethodManager = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
    }

    private void gotoChoiceList() {
        inputMethodManager.hideSoftInputFromWindow(getView().getWindowToken(), 0);
        // This key must match the one written in newInstance.
        ImageDecoConfig imageDecoConfig = getArguments().getParcelable("config");
        FragmentUtils.pushFragment(getActivity(), FontListFragment.newInstance(imageDecoConfig, binding.edtInputCaption.getText().toString()));
    }

    public static InputTextFragment newInstance(ImageDecoConfig imageDecoConfig) {
        InputTextFragment inputTextFragment = new InputTextFragment();
        Bundle args = new Bundle();
        args.putParcelable("config", imageDecoConfig);
        inputTextFragment.setArguments(args);
        return inputTextFragment;
    }

    @Override
    public void initView() {
        super.initView();
        // Sets the initial button state before any text change fires the watcher.
        checkNextButtonVisible();
        binding.edtInputCaption.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                checkNextButtonVisible();
            }
        });
        binding.toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (getActionListener() != null) {
                    getActionListener().onBackInputText();
                }
                // The listener is optional, and the back stack is popped even when none is set.
                getActivity().getSupportFragmentManager().popBackStack();
            }
        });

        inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);

        binding.btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!binding.btnNext.isActivated())
                    return;
                // The listener hears about Next before the word check runs, so it is notified even
                // when the caption is then rejected.
                if (getActionListener() != null) {
                    getActionListener().onNextInputText();
                }

                if (StringUtils.isContainsNgword(binding.edtInputCaption.getText().toString())) {
                    DialogUtils.showDismissDialog(getContext(), R.string.msg_warning_ngword);
                    return;
                }
                gotoChoiceList();
            }
        });
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        binding = FragmentInputTextBinding.inflate(inflater, container, false);
        initView();
        initData();

        return binding.getRoot();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        binding = null;
    }

    @Override
    public void onPause() {
        super.onPause();
        // binding is still set here because onPause comes before onDestroyView.
        dismissKeyboard(binding.edtInputCaption);
    }

}
