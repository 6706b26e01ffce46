/*
 * Feeds a ListView by delegating count, items, ids and row views to an instance of the class
 * passed to the constructor. That instance is created once by reflection, and the list and picture
 * map set through setUserList are passed to it on every call.
 */
package jp.lanmezo.android.prcm.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import androidx.fragment.app.FragmentActivity;

import java.util.HashMap;

import jp.lanmezo.android.prcm.adapter.interfaces.SuggestUserAdapterInterface;
import jp.lanmezo.android.prcm.api.data.AlbumPicturesResult;
import jp.lanmezo.android.prcm.api.data.list.UserFollowSuggestList;

/**
 * フォロー提案ユーザーリストアダプター
 *
 * @param <T> アダプターインターフェース
 */
public class UserFollowSuggestListAdapter<T extends SuggestUserAdapterInterface> extends BaseAdapter {

    UserFollowSuggestList userList = null;
    HashMap<Integer, AlbumPicturesResult> pictures = null;
    T adapterInterfaceInstance;
    private Context context = null;
    private FragmentActivity activity = null;

    public UserFollowSuggestListAdapter(Context context, FragmentActivity activity, Class<T> adapterClass)
            throws InstantiationException, IllegalAccessException {
        // Class.newInstance needs an accessible no-argument constructor; otherwise
        // InstantiationException or IllegalAccessException reaches the caller.
        this.adapterInterfaceInstance = adapterClass.newInstance();
        this.context = context;
        this.activity = activity;
    }

    public int getCount() {
        // userList stays null until setUserList is called, so the delegate must cope with a null
        // list.
        return adapterInterfaceInstance.getCount(userList);
    }

    public Object getItem(int position) {
        return adapterInterfaceInstance.getItem(position, userList);
    }

    public long getItemId(int position) {
        return adapterInterfaceInstance.getItemId(position, userList);
    }

    public UserFollowSuggestList getUserList() {
        return userList;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        return adapterInterfaceInstance.getView(position, convertView, parent, context, activity, userList, pictures);
    }

    public void setUserList(UserFollowSuggestList list, HashMap<Integer, AlbumPicturesResult> pictures) {
        this.userList = list;
        this.pictures = pictures;
    }

    /**
     * Declaring stable ids means the delegate's getItemId must return the same id for the same
     * user across data changes.
     */
    public boolean hasStableIds() {
        return true;
    }

    public boolean isEnabled(int position) {
        // Every row reports itself disabled, so the ListView does not deliver item clicks or
        // selection for any row.
        return false;
    }

}
