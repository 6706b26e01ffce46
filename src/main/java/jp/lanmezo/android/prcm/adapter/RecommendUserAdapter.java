/*
 * Backs a list view of recommended users: it holds a list of profile results and renders each one
 * as a user row view, passing along the place type given at construction. The list can be swapped
 * with setList, and every count and lookup treats a null list as empty. Row separators are
 * arranged so that the first row has no top line and no row draws a bottom line.
 */
package jp.lanmezo.android.prcm.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;

import jp.lanmezo.android.prcm.api.data.ProfileApiResult;
import jp.lanmezo.android.prcm.util.UserSearchResultSortType;
import jp.lanmezo.android.prcm.view.UserListRowView;

public class RecommendUserAdapter extends BaseAdapter {

    private final Context context;
    private final UserSearchResultSortType placeType;
    private ArrayList<ProfileApiResult> list = new ArrayList<>();

    public RecommendUserAdapter(Context context, UserSearchResultSortType placeType) {
        this.context = context;
        this.placeType = placeType;
    }

    @Override
    public int getCount() {
        return list == null ? 0 : list.size();
    }

    @Override
    public ProfileApiResult getItem(int position) {
        return list == null ? null : list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Uses the profile's view user id as the stable id, and returns -1 only when the list is
        // null.
        return list == null ? -1 : list.get(position).getViewUserId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        UserListRowView rowView;

        if (convertView != null) {
            rowView = (UserListRowView) convertView;
        } else {
            rowView = new UserListRowView(context);
        }

        rowView.setUserDetail(getItem(position), placeType);

        if (position == 0) {
            rowView.hideTopLine();
        } else {
            rowView.showTopLine();
        }
        rowView.hideBottomLine();

        return rowView;

    }

    /**
     * Only swaps the reference; it does not call notifyDataSetChanged itself.
     */
    public void setList(ArrayList<ProfileApiResult> list) {
        this.list = list;
    }
}
