/*
 * A header view that inflates its own layout resource and then forwards icon, title and background
 * calls to the child views bound by ButterKnife. The four background setters are overridden to
 * paint the inner background view rather than this RelativeLayout itself.
 */
package jp.lanmezo.android.prcm.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import jp.lanmezo.android.prcm.R;

public class TalkGridHeaderView extends RelativeLayout {

  public TalkGridHeaderView(Context context) {
    super(context);
    inflate(context, R.layout.v2_talk_grid_header_layout, this);
    // Binding must follow inflate, because the fields are looked up among the children that
    // inflate has just added.
    ButterKnife.bind(this, this);
  }

  @Override
  @TargetApi(16)
  public void setBackground(Drawable background) {
    // this.background names the bound child view field, not the Drawable parameter of the same
    // name.
    this.background.setBackground(background);
  }

  @Override
  public void setBackgroundColor(int color) {
    background.setBackgroundColor(color);
  }

  @Override
  @Deprecated
  public void setBackgroundDrawable(Drawable d) {
    background.setBackgroundDrawable(d);
  }

  @Override
  public void setBackgroundResource(int resid) {
    background.setBackgroundResource(resid);
  }

  public void setIconBitmap(Bitmap bm) {
    icon.setImageBitmap(bm);
  }

  public void setIconDrawable(Drawable drawable) {
    icon.setImageDrawable(drawable);
  }

  public void setIconResource(int resId) {
    icon.setImageResource(resId);
  }

  public void setIconUri(Uri uri) {
    icon.setImageURI(uri);
  }

  public void setTitle(CharSequence text) {
    title.setText(text);
  }

  /**
   * Fields are package-private so the generated binding class in this package can assign and clear
   * them.
   */
  @BindView(R.id.talk_recommend_bg)
  View background;

  @BindView(R.id.icon_recommend)
  ImageView icon;

  @BindView(R.id.textView3)
  TextView title;
}
