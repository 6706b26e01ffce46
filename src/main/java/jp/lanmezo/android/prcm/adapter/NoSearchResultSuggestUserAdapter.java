/*
 * Builds the rows of a suggested-users list shown when a search finds nothing. Position 0 is a
 * header, and positions 1 to count each show the user at index position - 1. The list, activity
 * and thumbnail map come in on every call instead of being held as fields, so the class keeps no
 * state of its own. The header text is replaced when the activity is a FavoriteTimelineActivity.
 */
package jp.lanmezo.android.prcm.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import java.util.HashMap;

import jp.lanmezo.android.prcm.R;
import jp.lanmezo.android.prcm.activity.FavoriteTimelineActivity;
import jp.lanmezo.android.prcm.adapter.interfaces.SuggestUserAdapterInterface;
import jp.lanmezo.android.prcm.api.data.AlbumPicturesResult;
import jp.lanmezo.android.prcm.api.data.UserFollowSuggestApiResult;
import jp.lanmezo.android.prcm.api.data.list.UserFollowSuggestList;
import jp.lanmezo.android.prcm.view.UserFollowSuggestRowView;

public class NoSearchResultSuggestUserAdapter implements SuggestUserAdapterInterface{
	
	private final static int HEADER_POSITION = 0;
	
	private UserFollowSuggestApiResult getUserListItemAt(int position, UserFollowSuggestList list){
		// Shifts past the header row. Example: position 1 reads list index 0.
		return list.getAt(position-1);
	}

	private View headerView(ViewGroup parent,FragmentActivity activity){
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.no_user_search_result_header, parent, false);
		if(activity instanceof FavoriteTimelineActivity){
			TextView textView = (TextView) v.findViewById(R.id.no_search_result_text);
			String text = "お気に入りのユーザーをフォローして\n\n新着画像をチェックしよう！";
			textView.setText(text);
		}
        return v;
	}
	
	/**
	 * user-follow-suggestion_row Viewを表示する
	 * @param position
	 * @param list
	 * @return
	 */
	private UserFollowSuggestRowView userFollowSuggestionView(int position, View convertView,Context context,FragmentActivity activity,UserFollowSuggestList list,HashMap<Integer, AlbumPicturesResult> thumbnailList){
        // Positions run from 1 to the count, so this is true only for the final user. Example:
        // with 5 users, position 5 is the last row.
        boolean lastRow = (list.getCount() == position);
        // The tag stored under R.id.no_search_result_text records the last-row flag the row was
        // built with. A null or foreign convertView, or a flag mismatch, creates a new row.
        if (!(convertView instanceof UserFollowSuggestRowView)
                || !Boolean.valueOf(lastRow).equals(convertView.getTag(R.id.no_search_result_text))) {
            UserFollowSuggestRowView newRowView = new UserFollowSuggestRowView(
                    context,
                    activity,
                    getUserListItemAt(position, list),
                    thumbnailList,
                    lastRow,
                    true
            );
            newRowView.setTag(R.id.no_search_result_text, lastRow);
            return newRowView;
        }else{
            UserFollowSuggestRowView rowView = (UserFollowSuggestRowView) convertView;
            // A reused row is only re-initialized, so other constructor arguments keep the
            // values from when it was created. Rows are only reused when their last-row flag matches.
            rowView.initialize(list.getAt(position-1),thumbnailList);
            return rowView;
        }
	}
	

	/**
	 * サムネイルの有無にかんかわらず,0でHeaderを表示する
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent, Context context,
			FragmentActivity activity, UserFollowSuggestList list, HashMap<Integer, AlbumPicturesResult> thumbnailList) {
		if(position == HEADER_POSITION){
			// The header is built once, and any non-null convertView is returned unchanged.
			return  (convertView == null)?headerView(parent,activity):convertView;
		}
		return userFollowSuggestionView(position, convertView, context, activity, list, thumbnailList);
	}
	@Override
	public int getCount(UserFollowSuggestList list) {
		// The extra 1 is the header. A null list gives zero positions, so even the header is not
		// shown.
		return (list == null)?0:list.getCount()+1;
	}
	@Override
	public Object getItem(int position, UserFollowSuggestList list) {
		// The header position and a null list both give null.
		return (list == null || position <= HEADER_POSITION)?null:getUserListItemAt(position,list);
	}
	@Override
	public long getItemId(int position, UserFollowSuggestList list) {
		// The header and a null list both get id -1. Other ids come from the user's sys id.
		return (list == null || position <= HEADER_POSITION)?-1:getUserListItemAt(position,list).getSysId();
	}


}
