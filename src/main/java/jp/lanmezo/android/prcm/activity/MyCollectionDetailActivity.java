/*
 * Shows one collection passed in by intent: its title, caption, a grid fragment of its pictures,
 * and a title-bar "more" icon that opens a popup menu to edit, rearrange or delete it. The public
 * menu handlers dismiss the popup held in popupWindow, so the icon must have been clicked first.
 * Edit and rearrange start other screens with request codes, and onActivityResult applies what
 * they return. Delete goes through a confirmation dialog whose onOk calls the delete API and
 * finishes on success. Any change sets isEdited, which finish turns into RESULT_OK for the caller.
 */
package jp.lanmezo.android.prcm.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import butterknife.BindView;
import butterknife.ButterKnife;

import jp.lanmezo.android.prcm.R;
import jp.lanmezo.android.prcm.activity.basic.PrcmActivityMainV2;
import jp.lanmezo.android.prcm.activity.basic.PrcmActivityV2;
import jp.lanmezo.android.prcm.activity.basic.PrcmDisplay;
import jp.lanmezo.android.prcm.api.data.MyCollectionResult;
import jp.lanmezo.android.prcm.api.data.list.MyCollectionPicsResultV2;
import jp.lanmezo.android.prcm.api.ok.ApiWorker;
import jp.lanmezo.android.prcm.api.ok.MyCollectionApi;
import jp.lanmezo.android.prcm.dialog.PrcmDialogFragment;
import jp.lanmezo.android.prcm.dialog.PrcmOkCancelDialog;
import jp.lanmezo.android.prcm.exception.AuthorizationRequiredException;
import jp.lanmezo.android.prcm.homerenewal.util.ViewUtil;
import jp.lanmezo.android.prcm.util.TreasureDataUtils;
import jp.lanmezo.android.prcm.view.PrcmViewUtil;
import jp.lanmezo.android.prcm.view.TitlebarIconView;
import jp.lanmezo.android.prcm.view.buttons.PrcmStateImageButton;
import jp.lanmezo.android.prcm.view.fragment.pics.MyCollectionPicsGridFragment;

public class MyCollectionDetailActivity extends PrcmActivityMainV2 {


    /**
     * Filled by ButterKnife.bind in onCreate through the generated binding class, and set back to
     * null when that binding is unbound.
     */
    @BindView(R.id.mycolle_photo_count)
    TextView myCollePhotoCount;
    /**
     * Besides showing the caption, its current text is what onMyColleSettingClick hands to the
     * edit screen.
     */
    @BindView(R.id.mycolle_caption)
    TextView myColleCaption;
    /**
     * Created in addFragment. The popup reads its result list and onActivityResult reloads it, so
     * it stays null if the intent carried no collection.
     */
    private MyCollectionPicsGridFragment fragment;
    /**
     * Replaced by a new window on every icon click, and the three menu handlers dismiss whichever
     * one was shown last.
     */
    private PopupWindow popupWindow;

    /**
     * Title-bar icon that uses the same drawable for both button states, so it looks the same
     * whatever its state.
     */
    public static class MyCollectionSettingIconView extends TitlebarIconView {
        public MyCollectionSettingIconView(Context context) {
            super(context);
            // Makes the view itself take clicks, so the listener set in addSettingIconView fires.
            setClickable(true);
        }

        @Override
        public PrcmStateImageButton initializeIconStateImagebutton() {
            PrcmStateImageButton imageButton = super.initializeIconStateImagebutton();
            imageButton.setNotDoneImageResource(R.drawable.btn_more);
            imageButton.setDoneImageResource(R.drawable.btn_more);

            return imageButton;
        }

        @Override
        public void initializeView() {
            super.initializeView();
            // addSettingIconView calls setId again after constructing the view, with the id that
            // setSettingIconViewForNoItem looks up.
            setId(R.id.titlebar_topics_post_btn);

            float density = PrcmDisplay.getRelativeDensity(getContext());
            // Passes 4.0 and 16.0 with the relative density to ViewUtil.setWH for both state
            // buttons, so the two images get the same size.
            ViewUtil.setWH(getIconStateImageButton().getDoneButton(), 4.0f, 16.0f, density);
            ViewUtil.setWH(getIconStateImageButton().getNotDoneButton(), 4.0f, 16.0f, density);
        }
    }

    /**
     * Key under which callers must put the Parcelable collection; without it onCreate returns
     * early and the screen stays empty.
     */
    public static final String INTENT_EXTRA_MY_COLLECTION  = "collection";
    /**
     * Passed as the tag of the delete API call.
     */
    public static final String TAG = "MyCollectionDetailActivity.onOk";
    /**
     * onActivityResult tells the two launched screens apart by comparing requestCode with this
     * code and REQUEST_CODE_EDIT.
     */
    private static final int REQUEST_CODE_ARRANGEMENT = PrcmActivityV2.generateViewId();

    private static final int REQUEST_CODE_EDIT = PrcmActivityV2.generateViewId();


    private static final String MY_COLLECTION_PICS_GRID_FRAGMENT =  "my_collection_pics_grid_fragment";

    /**
     * onOk acts only when the dialog result id equals this value.
     */
    public static final int DIALOG_ID_CONFIRM_DELETE_MYCOLLE   = PrcmActivityV2.generateViewId();

    /**
     * Set when a child screen returns RESULT_OK or deletion succeeds. When it stays false, finish
     * sets no result, so the caller gets Android's default RESULT_CANCELED.
     */
    private boolean isEdited = false;

    /**
     * 本アクティビティで表示するマイコレ
     */
    MyCollectionResult myCollection = null;

    /**
     * Current title of the collection, updated after a successful edit.
     */
    private String myColleTitle = null;

    @Override
    public String getAnalyticsScreenName() {
        return MyCollectionDetailActivity.class.getSimpleName();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mycolle_detail);
        ButterKnife.bind(this);
        Intent intent = getIntent();
        // Returning here leaves myCollection and fragment null and adds no settings icon, although
        // the layout is already set and bound.
        if (! intent.hasExtra(MyCollectionDetailActivity.INTENT_EXTRA_MY_COLLECTION)) {
            // intentでマイコレが渡されなかった場合は何もしない
            return;
        }
        myCollection = intent.getParcelableExtra(MyCollectionDetailActivity.INTENT_EXTRA_MY_COLLECTION);

        // The title is kept in its own field because edit results replace it and the edit screen
        // is given the latest value.
        myColleTitle = myCollection.getTitle();
        setTitle(myColleTitle);
        myColleCaption.setText(myCollection.getCaption());
        // Both steps come after myCollection is set: the fragment needs its id, and the icon's
        // menu reads it on click.
        addFragment();
        this.addSettingIconView();
    }

    @Override
    public void finish() {
        if(isEdited){
            setResult(Activity.RESULT_OK);
        }
        super.finish();
    }

    /**
     * マイコレ画像のグリッドfragmentを追加
     */
    private void addFragment() {
        fragment = new MyCollectionPicsGridFragment();
        // The grid fragment gets the collection id as an int argument under "collection_id".
        fragment.setIntArgument("collection_id", myCollection.getId());
        final FragmentManager manager = this.getSupportFragmentManager();
        final FragmentTransaction transaction = manager.beginTransaction();
        transaction.add(R.id.mycolle_grid_main, fragment, MY_COLLECTION_PICS_GRID_FRAGMENT);
        // Does not throw if the state was already saved, at the cost of losing this transaction if
        // the activity is restored.
        transaction.commitAllowingStateLoss();
    }

    /**
     * タイトルバーに設定ボタンのViewを追加する。
     *
     */
    private void addSettingIconView() {
        View view = (View)(new MyCollectionSettingIconView(getContext()));
        view.setOnClickListener(new MyCollectionSettingOnClickListener());
        view.setId(R.id.mycolle_setting_icon_view);
        // Puts the icon on the right of the title bar inside the frame_main_root layout.
        addTitlebarIconRight(view, (ViewGroup)findViewById(R.id.frame_main_root));
    }

    /**
     * 設定ボタンを表示するViewに設定するクリックリスナー
     */
    public class MyCollectionSettingOnClickListener implements View.OnClickListener {
        /**
         * A private constructor, so only this activity can create the listener.
         */
        private MyCollectionSettingOnClickListener() {}

        @Override
        public void onClick(View view) {
            final float density = PrcmDisplay.getRelativeDensity(getContext());
            popupWindow = new PopupWindow(getActivity());
            // The width is 128 scaled by density; for example, density 2.0 gives 256 px. The
            // height follows the content.
            popupWindow.setWidth((int) (128.0f * density));
            popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
            // Together with the background drawable set below, this lets a touch outside the popup
            // dismiss it.
            popupWindow.setOutsideTouchable(true);
            // The root layout is passed only for layout params; attachToRoot is false, so the
            // popup owns the view.
            final RelativeLayout contentView = (RelativeLayout) getActivity().getLayoutInflater()
                    .inflate(R.layout.mycolle_setting_menu_popup_window,
                            getRootLayout(),
                            false);
            RelativeLayout mycolleSetting = (RelativeLayout) contentView.findViewById(R.id.mycolle_setting);
            RelativeLayout mycolleArrangement = (RelativeLayout) contentView.findViewById(R.id.mycolle_arrangement);
            RelativeLayout deleteMycolle = (RelativeLayout) contentView.findViewById(R.id.delete_mycolle);

            //アレンジボタンはクリック時エフェクトをつける
            PrcmViewUtil.setTouchSteteBackgroundColor(mycolleArrangement, ContextCompat.getColor(getContext(), R.color.v2_renewal_too_light_gray));

            //ユーザーが作成したマイコレか否か
            if (myCollection.isUserCreated()) {
                //写真が存在しない場合にアレンジ不可
                if (((MyCollectionPicsResultV2)fragment.getResultList()).getTotalCount() == 0){
                    mycolleArrangement.setVisibility(View.GONE);
                }

                // クリック時エフェクトをつける
                PrcmViewUtil.setTouchSteteBackgroundColor(mycolleSetting, ContextCompat.getColor(getContext(), R.color.v2_renewal_too_light_gray));
                PrcmViewUtil.setTouchSteteBackgroundColor(deleteMycolle, ContextCompat.getColor(getContext(), R.color.v2_renewal_too_light_gray));
            } else {
                mycolleSetting.setVisibility(View.GONE);
                deleteMycolle.setVisibility(View.GONE);
            }
            popupWindow.setBackgroundDrawable(ContextCompat.getDrawable(getContext(), R.drawable.talk_category_list_popup_window_background));
            popupWindow.setContentView(contentView);
            // Moves the popup up 5 scaled units; for example, density 2.0 gives -10 px, so it
            // overlaps the icon's bottom slightly.
            int yOff = -(int)(density * 5.0f);
            popupWindow.showAsDropDown(view, 0, yOff);
        }
    }

    /**
     * マイコレ設定の画面遷移処理。
     *
     * @param view View
     */
    public void onMyColleSettingClick(View view) {
        TreasureDataUtils.getInstance(getContext())
                .uploadEventsToActivity("mycolle_list_edit");// GAマイコレ編集
        // Sends the title and caption as currently shown, so after an earlier edit the edit screen
        // starts from the edited values.
        startActivityForResult(getActivityLauncher().showMyColleEditIntent(
                myCollection.getId(),
                myColleTitle,
                myColleCaption.getText().toString()), REQUEST_CODE_EDIT);
        popupWindow.dismiss();
    }



    /**
     * マイコレ削除の処理。確認のダイアログを表示
     *
     * @param view View
     */
    public void onDeleteMyColleClick(View view) {

        PrcmDialogFragment dialogFragment = new PrcmOkCancelDialog();
        dialogFragment.setTitle("削除の確認");
        dialogFragment.setMessage("この" + "リスト" + "を削除しますか？");
        // The dialog id makes the OK press come back through onOk as
        // DIALOG_ID_CONFIRM_DELETE_MYCOLLE.
        showDialog(dialogFragment, DIALOG_ID_CONFIRM_DELETE_MYCOLLE, "confirm_delete_mycolle_dialog");
        popupWindow.dismiss();
    }


    /**
     * マイコレ画像並び替え画面へ遷移。
     *
     * @param view View
     */
    public void onMyColleArrangementClick(View view) {
        // Logs the event before launching the arrangement screen with the whole collection object.
        TreasureDataUtils.getInstance(getContext())
                .uploadEventsToActivity("mycolle_list_img_edit");// GAマイコレ画像並び替え編集
        //マイコレアレンジ画面へ遷移
        startActivityForResult(
                getActivityLauncher().showMyCollectionArrangementActivityIntent(
                        myCollection
                ), REQUEST_CODE_ARRANGEMENT);
        popupWindow.dismiss();
    }

    /**
     * Returns null when the activity was started without the collection extra.
     */
    public MyCollectionResult getMyCollection(){
        return myCollection;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == MyCollectionDetailActivity.REQUEST_CODE_ARRANGEMENT) {//並び替え画面からの戻り
            // On RESULT_OK only, the grid is reloaded to show the new order; other results change
            // nothing.
            if(resultCode == RESULT_OK){
                isEdited = true;
                // フラグメントでリロードをかける
                fragment.reload();
            }
        } else if (requestCode == REQUEST_CODE_EDIT) {// マイコレ編集からの戻り
            if(resultCode == RESULT_OK){
                isEdited = true;
                // On RESULT_OK the edit screen must return data carrying "edited_title" and
                // "edited_caption".
                String editedTitle = data.getStringExtra("edited_title");
                String editedCaption = data.getStringExtra("edited_caption");
                // Updates the title bar, the stored title and the caption view together, so a
                // later edit starts from these values.
                setTitle(editedTitle);
                myColleTitle = editedTitle;
                myColleCaption.setText(editedCaption);
            }
        }

        // Runs for every request code after this screen's own handling.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     *マイコレ削除の確認ダイアログでOKが押されると呼び出される
     *
     * @param resultId ダイアログに対応するID
     * @param dialogFragment ダイアログ
     */
    @Override
    public void onOk(int resultId, PrcmDialogFragment dialogFragment) {

        if(resultId == DIALOG_ID_CONFIRM_DELETE_MYCOLLE){
            TreasureDataUtils.getInstance(getContext())
                    .uploadEventsToActivity("mycolle_list_edit_delete");// GAマイコレ削除
            // Each callback hides the overlay shown in onQueued, so the loading view never stays
            // up after the call ends.
            MyCollectionApi.deleteCollection(TAG, myCollection.getId(), new ApiWorker.Callback<Void>() {
                @Override
                public void onQueued() {
                    showOverlapContentLoadingView();
                }

                @Override
                public void onFinish(Void result) {
                    hideOverlappedContentLoadingView();
                    // Set before finish so the overridden finish returns RESULT_OK to the caller.
                    isEdited = true;
                    MyCollectionDetailActivity.this.finish();
                }

                @Override
                public void onException(Exception e) {
                    hideOverlappedContentLoadingView();
                    // On failure the error is shown and the screen stays open with the collection
                    // intact.
                    showErrorAlertDialog(e);
                }

                @Override
                public void onAuthorizationRequired(AuthorizationRequiredException e) {
                    hideOverlappedContentLoadingView();
                    showErrorAlertDialog(e);
                }
            });
        }
    }

    /**
     * マイコレにアイテムがない場合の設定ボタン
     */
    public void setSettingIconViewForNoItem(){
        // ユーザー作成でないマイコレでは設定ボタンを非表示にする
        if(!myCollection.isUserCreated()){
            // INVISIBLE keeps the icon's space in the title bar. The view is found by the id set
            // in addSettingIconView.
            findViewById(R.id.mycolle_setting_icon_view).setVisibility(View.INVISIBLE);
        }
    }

    /**
     *  マイコレの写真数の表示更新メソッド
     * @param totalCount 写真数
     */
    public void updateMyCollePictureCountView(int totalCount){
        // Shows the count as a plain decimal number, such as 12 for 12 pictures.
        myCollePhotoCount.setText(String.valueOf(totalCount));
    }
}
