/*
 * Supplies the count, items, ids and row views for a suggested-user list whose first position is a
 * fixed header. The caller passes the list, context, activity and image map into each call, so the
 * adapter holds none of them. Position 0 is the header and position n maps to list entry n - 1, so
 * every lookup shifts by one. The header offers a close icon only inside the search-pictures
 * screen; clicking it stores a closed flag in preferences, posts a close event on the default
 * EventBus and uploads an analytics event.
 */
package jp.lanmezo.android.prcm.adapter;

import org.greenrobot.eventbus.EventBus;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.FragmentActivity;

import java.util.HashMap;

import jp.lanmezo.android.prcm.R;
import jp.lanmezo.android.prcm.activity.SearchPicsScrollActivity;
import jp.lanmezo.android.prcm.adapter.interfaces.SuggestUserAdapterInterface;
import jp.lanmezo.android.prcm.api.data.AlbumPicturesResult;
import jp.lanmezo.android.prcm.api.data.UserFollowSuggestApiResult;
import jp.lanmezo.android.prcm.api.data.list.UserFollowSuggestList;
import jp.lanmezo.android.prcm.preferences.Preferences;
import jp.lanmezo.android.prcm.util.TreasureDataUtils;
import jp.lanmezo.android.prcm.view.RecommendUserListRowView;
import jp.lanmezo.android.prcm.view.fragment.pics.recycle.PicsGridFragment;

public class RecommendUserListAdapter implements SuggestUserAdapterInterface {

    private static final int HEADER_POSITION = 0;

    /**
     * Shifts an adapter position past the header: position 1 reads entry 0, and position 3 reads
     * entry 2.
     */
    private UserFollowSuggestApiResult getUserListItemAt(int position, UserFollowSuggestList list) {
        return list.getAt(position - 1);
    }

    @Override
    public int getCount(UserFollowSuggestList list) {
        // Adds one slot for the header, so a list of 3 suggestions gives 4; a null list gives 0
        // and no header.
        return list == null ? 0 : list.getCount() + 1;
    }

    @Override
    public Object getItem(int position, UserFollowSuggestList list) {
        return (list != null && position > HEADER_POSITION) ? getUserListItemAt(position, list) : null;
    }

    @Override
    public long getItemId(int position, UserFollowSuggestList list) {
        // The header and a null list both report -1; other rows use the suggestion's sys id.
        return (list != null && position > HEADER_POSITION) ? getUserListItemAt(position, list).getSysId() : -1;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent, final Context context, FragmentActivity activity, UserFollowSuggestList list, HashMap<Integer, AlbumPicturesResult> imagesMap) {

        if (position == HEADER_POSITION) {
            // a recycled row view cannot serve as the header, so inflate a new one
            if (convertView == null || convertView instanceof RecommendUserListRowView) {

                convertView = LayoutInflater.from(parent.getContext()).inflate(
                        R.layout.recommend_user_list_header,
                        parent,
                        false
                );
            }

            ImageView closeView = convertView.findViewById(R.id.ic_close);

            if (context instanceof SearchPicsScrollActivity) {
                closeView.setVisibility(View.VISIBLE);
                closeView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Preferences.addBool(context, "pref_search_grid_recommend_user_view_closed", true);
                        EventBus.getDefault().post(new PicsGridFragment.RecommendUserListCloseIconClickEvent());

                        TreasureDataUtils.getInstance(context).uploadEventsToActivity("search_grid_recommend_user_click_close_btn");
                    }
                });
            } else {
                closeView.setVisibility(View.GONE);
            }

            return convertView;
        }
        // Rows reuse a recycled row view when one is offered. The last-row flag is true when
        // position equals the list count: with 3 entries, position 3 is the last row.
        if(convertView != null && convertView instanceof RecommendUserListRowView) {
            RecommendUserListRowView row = (RecommendUserListRowView) convertView;
            row.initialize(list.getAt(position - 1), imagesMap, list.getCount() == position);
            return row;
        }

        return new RecommendUserListRowView(context, getUserListItemAt(position, list), imagesMap, list.getCount() == position);
    }
}
