/*
 * Lets the user delete, copy or move the selected pictures of one collection, which arrives in the
 * intent. A grid fragment shows the pictures and records which grid positions are selected. Each
 * action first calls getSelectedCollectionIdList to turn those positions into item ids. That
 * method loads the collection's items the first time and caches them on myCollection; delete and
 * move clear the cache afterwards. On start the screen also loads the user's collection list and
 * uses the first entry as the copy and move destination, which onActivityResult can replace.
 * isEdited records any successful change so that finish can report RESULT_OK.
 */
package jp.lanmezo.android.prcm.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import butterknife.BindView;
import butterknife.ButterKnife;

import java.util.ArrayList;
import java.util.List;

import jp.lanmezo.android.prcm.R;
import jp.lanmezo.android.prcm.activity.basic.PrcmActivityMainV2;
import jp.lanmezo.android.prcm.activity.basic.PrcmActivityV2;
import jp.lanmezo.android.prcm.api.data.MyCollectionItemResult;
import jp.lanmezo.android.prcm.api.data.MyCollectionItemsResult;
import jp.lanmezo.android.prcm.api.data.MyCollectionResult;
import jp.lanmezo.android.prcm.api.data.list.MyCollectionListResult;
import jp.lanmezo.android.prcm.api.ok.ApiWorker;
import jp.lanmezo.android.prcm.api.ok.MyCollectionApi;
import jp.lanmezo.android.prcm.dialog.PrcmDialogFragment;
import jp.lanmezo.android.prcm.dialog.PrcmOkCancelDialog;
import jp.lanmezo.android.prcm.exception.AuthorizationRequiredException;
import jp.lanmezo.android.prcm.util.TreasureDataUtils;
import jp.lanmezo.android.prcm.view.fragment.MyCollectionArrangementFragment;

public class MyCollectionArrangementActivity extends PrcmActivityMainV2 {
  /**
   * Intent extra key under which the caller passes the MyCollectionResult to arrange.
   */
  public static final String INTENT_EXTRA_MY_COLLECTION_ARRANGEMENT = "collection_arrangement";

  private static final String MY_COLLECTION_PICS_GRID_FRAGMENT =
      "my_collection_pics_grid_fragment";

  private static final String API_TAG =
      "MyCollectionArrangementActivity.getMyCollectionList";

  /**
   * Fixed when the class loads; onActivityResult compares against this value to recognise the
   * destination picker's result.
   */
  private static final int REQUEST_CODE_SELECT_MY_COLLECTION = PrcmActivityV2.generateViewId();
  /**
   * Id that onOk checks to tell the delete confirmation apart from other dialogs.
   */
  public static final int DIALOG_ID_CONFIRM_DELETE_MYCOLLE_ITEM = PrcmActivityV2.generateViewId();

  @BindView(R.id.selected_mycolle_title)
  TextView selectedMycolleTitle;

  private MyCollectionArrangementFragment fragment;

  /**
   * Filled when getDefaultMyCollection finishes and handed to the destination picker; it stays
   * null until then.
   */
  private MyCollectionListResult myCollectionList;
  /**
   * Collection being arranged; its cached items are set back to null after a delete or move so the
   * next action fetches them again.
   */
  private MyCollectionResult myCollection = null;
  /**
   * Copy and move destination; while it is null both buttons do nothing.
   */
  private MyCollectionResult selectedMyCollection = null;

  /**
   * Set only in the success callbacks of delete, copy and move.
   */
  private boolean isEdited = false;

  @Override
  public String getAnalyticsScreenName() {
    return "MyCollectionArrangementActivity";
  }

  @Override
  public void finish() {
    // Without an edit, the result is left as it was before finish.
    if (isEdited) {
      setResult(Activity.RESULT_OK);
    }
    super.finish();
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    if (requestCode == REQUEST_CODE_SELECT_MY_COLLECTION) {
      if (resultCode == Activity.RESULT_OK) {
        // The picker returns the chosen collection under this extra key, and its title replaces
        // the displayed destination.
        selectedMyCollection = data.getParcelableExtra("selected_my_collection");
        selectedMycolleTitle.setText(selectedMyCollection.getTitle());
      }
    }
    super.onActivityResult(requestCode, resultCode, data);
  }

  /**
   * マイコレ情報を取得して、グリッド画像一覧を表示する
   */
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.mycolle_arrangement);

    ButterKnife.bind(this);
    Intent intent = getIntent();
    // Without the extra, neither the grid fragment nor the collection list is set up.
    if (!intent.hasExtra(INTENT_EXTRA_MY_COLLECTION_ARRANGEMENT)) {
      // 問題のある Intent なので何もしないで抜ける。
      return;
    }
    myCollection = intent.getParcelableExtra(INTENT_EXTRA_MY_COLLECTION_ARRANGEMENT);
    setTitle(myCollection.getTitle());

    // The fragment is added before the collection list request starts.
    addFragment();

    getDefaultMyCollection();
  }

  public void onClickDeleteButton(View view) {
    // With nothing selected, no confirmation dialog appears.
    if (hasNoSelectedImagePositions()) {
      return;
    }
    final PrcmDialogFragment dialog = new PrcmOkCancelDialog();
    dialog.setTitle("削除の確認");
    dialog.setMessage("このリストから選択した画像を削除しますか？");
    showDialog(dialog, DIALOG_ID_CONFIRM_DELETE_MYCOLLE_ITEM,
        "confirm_delete_mycolle_item_dialog");
  }

  @Override
  public void onOk(int id, PrcmDialogFragment dialog) {
    if (DIALOG_ID_CONFIRM_DELETE_MYCOLLE_ITEM == id) {
      // The event is logged only after the user confirms the deletion.
      TreasureDataUtils.getInstance(getContext()).uploadEventsToActivity(
          "mycolle_list_img_edit_delete");
      getSelectedCollectionIdList(new MyCollectionPicturesCallback() {
        @Override
        public void onFetchedItemIdList(List<Integer> result) {
          // Empty when no selected position matched a loaded item; this hides the overlay that an
          // item fetch may have shown.
          if (result.isEmpty()) {
            hideOverlappedContentLoadingView();
            return;
          }
          // Delete acts on the source collection's id, whereas copy and move pass the
          // destination's id.
          MyCollectionApi.deleteCollectionPictures(
              "MyCollectionArrangementActivityonOk",
              myCollection.getId(), result,
              new ApiWorker.Callback<Void>() {
                @Override
                public void onException(Exception e) {
                  hideOverlappedContentLoadingView();
                  showErrorAlertDialog(e);
                }

                @Override
                public void onAuthorizationRequired(AuthorizationRequiredException e) {
                  hideOverlappedContentLoadingView();
                  showErrorAlertDialog(e);
                }

                @Override
                public void onQueued() {
                  showOverlapContentLoadingView();
                }

                @Override
                public void onFinish(Void result) {
                  isEdited = true;
                  hideOverlappedContentLoadingView();
                  // Once items are removed, the grid positions no longer line up with the cached
                  // items, so the selection is cleared, the grid reloaded and the cache dropped.
                  fragment.clearSelectedPositionList();
                  fragment.reload();
                  myCollection.setCollectionItems(null);
                }
              });
        }
      });
    }
  }

  /**
   * 選択されたアイテムを移動元に残して、選択しているマイコレに加える
   */
  public void onCopyButtonClick(View view) {
    // Logged before the checks, so a tap that does nothing is still recorded.
    TreasureDataUtils.getInstance(getContext()).uploadEventsToActivity(
        "mycolle_list_img_edit_copy");
    if (selectedMyCollection == null || hasNoSelectedImagePositions()) {
      return;
    }
    getSelectedCollectionIdList(new MyCollectionPicturesCallback() {
      @Override
      public void onFetchedItemIdList(List<Integer> result) {
        if (result.isEmpty()) {
          hideOverlappedContentLoadingView();
          return;
        }
        MyCollectionApi.copyCollectionPictures(
            "MyCollectionArrangementActivityonCopyButtonClick",
            selectedMyCollection.getId(), result,
            new ApiWorker.Callback<Void>() {
              @Override
              public void onException(Exception e) {
                hideOverlappedContentLoadingView();
                showErrorAlertDialog(e);
              }

              @Override
              public void onAuthorizationRequired(AuthorizationRequiredException e) {
                hideOverlappedContentLoadingView();
                showErrorAlertDialog(e);
              }

              @Override
              public void onQueued() {
                showOverlapContentLoadingView();
              }

              @Override
              public void onFinish(Void result) {
                // The source keeps every item after a copy, so the cache stays valid; only the
                // selection is cleared and the grid redrawn.
                isEdited = true;
                hideOverlappedContentLoadingView();
                fragment.clearSelectedPositionList();
                showAlertDialog("「" + selectedMyCollection.getTitle() + "」にコピーしました");
                fragment.notifyDataSetChanged();
              }
            });
      }
    });
  }

  /**
   * 選択されたアイテムを、移動元から選択しているマイコレに移動する
   */
  public void onMoveButtonClick(View view) {
    TreasureDataUtils.getInstance(getContext()).uploadEventsToActivity(
        "mycolle_list_img_edit_move");
    if (selectedMyCollection == null || hasNoSelectedImagePositions()) {
      return;
    }
    getSelectedCollectionIdList(new MyCollectionPicturesCallback() {
      @Override
      public void onFetchedItemIdList(List<Integer> result) {
        if (result.isEmpty()) {
          hideOverlappedContentLoadingView();
          return;
        }
        // Move sends only the destination id and the item ids, like copy.
        MyCollectionApi.moveCollectionPictures(
            "MyCollectionArrangementActivityonMoveButtonClick",
            selectedMyCollection.getId(), result, new ApiWorker.Callback<Void>() {
              @Override
              public void onException(Exception e) {
                hideOverlappedContentLoadingView();
                showErrorAlertDialog(e);
              }

              @Override
              public void onAuthorizationRequired(AuthorizationRequiredException e) {
                hideOverlappedContentLoadingView();
                showErrorAlertDialog(e);
              }

              @Override
              public void onQueued() {
                showOverlapContentLoadingView();
              }

              @Override
              public void onFinish(Void result) {
                isEdited = true;
                hideOverlappedContentLoadingView();
                showAlertDialog(
                    "「" + selectedMyCollection.getTitle() + "」に移動しました");
                fragment.clearSelectedPositionList();
                fragment.reload();
                // Moved items have left the source, so the cached item list is discarded.
                myCollection.setCollectionItems(null);
              }
            });
      }
    });
  }

  /**
   * このページで選択されている画像の位置を、マイコレ内のアイテム ID に変換した結果を受け取る。
   */
  public interface MyCollectionPicturesCallback {
    /**
     * Called with ids in the same order as the selected positions; the list may be empty.
     */
    void onFetchedItemIdList(List<Integer> result);
  }

  private void addFragment() {
    fragment = new MyCollectionArrangementFragment();
    // The fragment receives the collection's id as the int argument "collection_id".
    fragment.setIntArgument("collection_id",
        myCollection.getId());
    FragmentManager fm = getSupportFragmentManager();
    FragmentTransaction ft = fm.beginTransaction();
    ft.add(R.id.mycolle_grid_main,
        fragment,
        MY_COLLECTION_PICS_GRID_FRAGMENT);
    // This commit still goes through after the activity state has been saved, with the risk that
    // the add is lost when the activity is restored.
    ft.commitAllowingStateLoss();
  }

  /**
   * マイコレ一覧を取得し、先頭のマイコレを移動・コピー先として選択する。
   */
  private void getDefaultMyCollection() {
    // Requests the collections of the access key's viewUserId and shows the loading overlay while
    // the request is queued.
    MyCollectionApi.getCollections(API_TAG, MyCollectionApi.getLimiter(),
        getApiAccessKey().viewUserId, new ApiWorker.Callback<MyCollectionListResult>() {

          @Override
          public void onFinish(MyCollectionListResult result) {
            myCollectionList = result;
            // The first collection in the list becomes the default destination.
            selectedMyCollection =
                myCollectionList.getAt(0);
            selectedMycolleTitle.setText(selectedMyCollection.getTitle());
            hideOverlappedContentLoadingView();
          }

          @Override
          public void onQueued() {
            showOverlapContentLoadingView();
          }

          @Override
          public void onException(Exception e) {
            // If loading fails, the screen shows the error and closes, because copy and move have
            // no destination.
            showErrorAlertDialogAndFinish(e);
          }

          @Override
          public void onAuthorizationRequired(AuthorizationRequiredException e) {
            showErrorAlertDialogAndFinish(e);
          }
        });
  }

  @SuppressWarnings("unused")
  public void showMyCollectionSelectListActivity(View view) {
    // The picker's answer comes back through onActivityResult under
    // REQUEST_CODE_SELECT_MY_COLLECTION.
    startActivityForResult(
        getActivityLauncher().showMyCollectionSelectListActivity(myCollectionList),
        REQUEST_CODE_SELECT_MY_COLLECTION);
  }

  /**
   * このページで選択されている画像一覧の順番に対して ID を返す。
   *
   * @param callback ID リスト取得後に呼び出すコールバック
   */
  private void getSelectedCollectionIdList(
      final MyCollectionPicturesCallback callback) {
    // Items are fetched only when nothing is cached; otherwise the conversion runs at once with
    // the cached list.
    if (myCollection.getCollectionItems() == null) {
      MyCollectionApi.getCollectionPictures(
          "MyCollectionArrangementActivitygetSelectedCollectionIdList",
          MyCollectionApi.getPictureLimiter(),
          myCollection
              .getId(), -1, new ApiWorker.Callback<MyCollectionItemsResult>() {
            @Override
            public void onFinish(MyCollectionItemsResult result) {
              // The items are cached before conversion so later actions can skip the request.
              myCollection.setCollectionItems(result);
              convertPositionListToCollectionIdList(callback);
            }

            @Override
            public void onQueued() {
              showOverlapContentLoadingView();
            }

            @Override
            public void onException(Exception e) {
              hideOverlappedContentLoadingView();
              showErrorAlertDialog(e);
            }

            @Override
            public void onAuthorizationRequired(AuthorizationRequiredException e) {
              hideOverlappedContentLoadingView();
              showErrorAlertDialog(e);
            }
          });
    } else {
      convertPositionListToCollectionIdList(callback);
    }
  }

  /**
   * Maps each selected position to the item at that index; for example, with 3 items and positions
   * [0, 2, 5] the result holds the ids of items 0 and 2, and 5 is dropped.
   */
  private void convertPositionListToCollectionIdList(final MyCollectionPicturesCallback callback) {
    List<MyCollectionItemResult> collectionItemList =
        myCollection.getCollectionItems().getObjects();
    List<Integer> selectedPositionList =
        fragment.getSelectedImagePositionList();
    List<Integer> collectionItemIdList =
        new ArrayList<Integer>();
    for (Integer position : selectedPositionList) {
      // A position beyond the loaded items is skipped instead of raising an index error.
      if (collectionItemList.size() > position) {
        MyCollectionItemResult result = collectionItemList.get(position);
        collectionItemIdList.add(result.getId());
      }
    }
    // Runs on this call stack when the items were cached, or inside the fetch's onFinish
    // otherwise.
    callback.onFetchedItemIdList(collectionItemIdList);
  }

  private boolean hasNoSelectedImagePositions() {
    // Reads the fragment's current selection each time, so it reflects the latest taps.
    return fragment.getSelectedImagePositionList().size() == 0;
  }
}
