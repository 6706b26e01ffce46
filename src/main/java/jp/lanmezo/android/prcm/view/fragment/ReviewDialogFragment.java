/*
 * Shows a rating dialog and, after the user rates, sends them either to an in-app inquiry screen
 * or to the app's store page. show() is the entry point: it stores the caller's PresentType key in
 * the arguments, and onCreateDialog reads that key back as the label for every analytics event.
 * Pressing the dialog's button the first time only rewrites the text and swaps in a new click
 * handler. The second press performs the chosen action, dismisses the dialog and logs it.
 * Cancelling the dialog logs "close" instead.
 */
package jp.lanmezo.android.prcm.view.fragment;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import jp.lanmezo.android.prcm.R;
import jp.lanmezo.android.prcm.activity.basic.PrcmActivityLauncher;
import jp.lanmezo.android.prcm.util.ReviewDialogPrompter;
import jp.lanmezo.android.prcm.util.TreasureDataUtils;

public class ReviewDialogFragment extends DialogFragment {

    /**
     * Arguments key that show() writes and onCreateDialog reads.
     */
    private static final String BUNDLE_KEY_ELEMENT = "element";

    private Dialog mDialog;

    private RatingBar mRatingBar;

    /**
     * Analytics label for all three events. It is "-" when the fragment has no arguments, and null
     * when the arguments exist but lack the key.
     */
    private String mElement;

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        TreasureDataUtils.getInstance(getContext()).uploadImpEvent(mElement, "Review Dialog", "close");
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        mElement = getArguments() != null ? getArguments().getString( BUNDLE_KEY_ELEMENT ) : "-";
        mDialog = new Dialog(getActivity());
        // Window features must be requested before setContentView, so this order is required.
        mDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        mDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        mDialog.setContentView(R.layout.dialog_review);
        // A transparent window background lets only the layout's own drawn shape show.
        mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

        mRatingBar = (RatingBar) mDialog.findViewById(R.id.ratingBar);

        mRatingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float v, boolean b) {
                // Keeps the rating from reaching zero, so the rating read on the button press is
                // at least 1.
                if( v == 0.0f ) {
                    ratingBar.setRating( 1.0f );
                }
            }
        });

        // The first tap reconfigures the dialog for the current rating. Each branch below replaces
        // this listener, so later taps run the new action instead.
        mDialog.findViewById(R.id.review).setOnClickListener( new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                TextView messageTextView = (TextView) mDialog.findViewById( R.id.message );
                TextView descriptionTextView = (TextView) mDialog.findViewById( R.id.description );
                descriptionTextView.setGravity(Gravity.LEFT);
                Button buttonTextView = (Button) mDialog.findViewById( R.id.review );
                mRatingBar.setVisibility(View.GONE);

                // The split is by stars: 1 to 3 lead to the inquiry path, and anything above 3
                // (for example 3.5 or 4) leads to the store review path.
                if( mRatingBar.getRating() <= 3 ) {

                    messageTextView.setText("評価ありがとうございます！");
                    descriptionTextView.setText("気づいた点や使いづらい点があれば、\nお問い合わせをお願いします！\n\n");
                    buttonTextView.setText("問い合わせる");

                    buttonTextView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            PrcmActivityLauncher launcher = new PrcmActivityLauncher(getContext());
                            // Passes -1 as the request code, so no result is delivered back.
                            getActivity().startActivityFromFragment(getParentFragment(), launcher.showWebInquiryActivityIntent(), -1);
                            mDialog.dismiss();
                            TreasureDataUtils.getInstance(getContext()).uploadImpEvent(mElement, "Review Dialog", "inquiry");
                        }
                    });

                } else {

                    messageTextView.setText("プリ画像を応援してね！");
                    descriptionTextView.setText("評価ありがとうございます！\n\nぜひレビューのご協力をお願いします！\n★の数だけ運営の励みになります。\n\n");
                    buttonTextView.setText("レビューに協力する");

                    buttonTextView.setOnClickListener(view1 -> {
                        // The dismiss() that follows does not trigger onCancel, so only "review"
                        // is logged here.
                        openGooglePlay(getActivity());
                        mDialog.dismiss();
                        TreasureDataUtils.getInstance(getContext()).uploadImpEvent(mElement, "Review Dialog", "review");
                    });

                }

            }
        });

        // Copies the current window attributes first, so the only ones overridden are width (full
        // screen width) and height (wrap the content).
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        Window window = mDialog.getWindow();

        params.copyFrom(window.getAttributes());
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;

        window.setAttributes(params);

        return mDialog;
    }

    /**
     * Builds a Play Store details URL from this app's package name. It fires ACTION_VIEW, leaving
     * the choice of the handling app to the system.
     */
    public static void openGooglePlay(FragmentActivity activity) {
        String url = "https://play.google.com/store/apps/details?id=" + activity.getApplicationContext().getPackageName();
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    /**
     * Static entry point. The fragment is attached to the activity's support FragmentManager under
     * a fixed tag.
     */
    public static void show(FragmentActivity activity, ReviewDialogPrompter.PresentType type ) {
        ReviewDialogFragment dialog = new ReviewDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putString( BUNDLE_KEY_ELEMENT, type.getKey() );
        dialog.setArguments( bundle );
        dialog.show(activity.getSupportFragmentManager(), "ReviewDialogFragment");
    }
}
