/*
 * Shows a picture grid screen that needs a login. onCreate sets the favorite-pictures title and
 * makes the grid layout from the base class visible. onCreateGridFragment supplies the
 * FavoritePicsGridFragment for that grid. onResume closes the screen whenever the context reports
 * no login.
 */
package jp.lanmezo.android.prcm.activity;

import android.os.Bundle;
import android.view.View;

import jp.lanmezo.android.prcm.R;
import jp.lanmezo.android.prcm.activity.basic.ActivityNeedLogin;
import jp.lanmezo.android.prcm.activity.basic.PrcmScrollActivityV2;
import jp.lanmezo.android.prcm.api.data.list.base.PicturesListRequestV2;
import jp.lanmezo.android.prcm.api.data.list.base.PicturesListResultV2;
import jp.lanmezo.android.prcm.view.fragment.pics.FavoritePicsGridFragment;
import jp.lanmezo.android.prcm.view.fragment.pics.recycle.PicsGridFragment;

public final class FavoritePicsScrollActivity extends PrcmScrollActivityV2 implements
        ActivityNeedLogin {

  @Override
  public final String getAnalyticsScreenName() {
    return "Feed Image Grid";
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // タイトル部
    this.setTitle(getString(R.string.title_favorite_picture_list));

    // gridLayoutを表示
    this.findGridLayout().setVisibility(View.VISIBLE);
  }

  @Override
  public void onResume() {
    super.onResume();
    // Checked on every resume and not only at creation, so returning here after a logout also
    // closes the screen.
    if (!this.getContext().isLoggedIn()) {
      // アクティビティを閉じる
      this.finish();
    }
  }

  @Override
  protected PicsGridFragment<? extends PicturesListResultV2<? extends PicturesListRequestV2>> onCreateGridFragment() {
    return new FavoritePicsGridFragment();
  }
}
