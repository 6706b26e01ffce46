/*
 * Defines the strategy that UserFollowSuggestListAdapter delegates to. Each method receives the
 * adapter's current list, which may be null before setUserList, and getView also receives the
 * context, activity and picture map.
 */
package jp.lanmezo.android.prcm.adapter.interfaces;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;

import java.util.HashMap;

import jp.lanmezo.android.prcm.api.data.AlbumPicturesResult;
import jp.lanmezo.android.prcm.api.data.list.UserFollowSuggestList;

/**
 * フォロー提案ユーザーアダプターインターフェース
 */
public interface SuggestUserAdapterInterface {

    int getCount(UserFollowSuggestList userList);

    Object getItem(int position, UserFollowSuggestList userList);

    long getItemId(int position, UserFollowSuggestList userList);

    /**
     * Receives the picture map exactly as the adapter last stored it, so it may be null.
     */
    View getView(int position, View convertView, ViewGroup parent, Context context, FragmentActivity activity, UserFollowSuggestList list, HashMap<Integer, AlbumPicturesResult> pictures);

}
