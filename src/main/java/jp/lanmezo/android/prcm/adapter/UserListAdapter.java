/*
 * Shows ProfileApiResult rows as UserListRowView in a recycler adapter built on
 * ListResultRecyclerAdapterV2, with a single ViewListener added at construction. The sort type
 * chosen through setSortType is passed to each row at bind time. A static helper adds the API
 * fields that the list and its row view need.
 */
package jp.lanmezo.android.prcm.adapter;

import android.content.Context;
import android.view.View;

import jp.lanmezo.android.prcm.api.ApiFieldParameterLimiter;
import jp.lanmezo.android.prcm.api.data.ProfileApiResult;
import jp.lanmezo.android.prcm.api.data.list.UserList;
import jp.lanmezo.android.prcm.api.data.list.base.ListResultV2;
import jp.lanmezo.android.prcm.util.UserSearchResultSortType;
import jp.lanmezo.android.prcm.view.UserListRowView;

/**
 * ユーザー一覧アダプター
 */
public class UserListAdapter extends ListResultRecyclerAdapterV2<ListResultV2<ProfileApiResult, ?>, ProfileApiResult> {

    /**
     * ソートタイプ
     */
    private UserSearchResultSortType sortType = UserSearchResultSortType.UNKNOWN;

    /**
     * コンストラクタ
     *
     * @param context コンテキスト
     * @param object  リザルトV2
     */
    public UserListAdapter(Context context, ListResultV2<ProfileApiResult, ?> object) {
        super(context, object);
        // This one listener creates and binds every row, because its onTestViewType accepts every
        // position it is asked about.
        addListener(createViewListener(context));
    }

    /**
     * APIフィールドパラメータ追加
     *
     * @param apiFieldParameterLimiter APIフィールドパラメータ
     */
    public static void addRequiredApiFieldParameters(ApiFieldParameterLimiter apiFieldParameterLimiter) {
        UserList.addRequiredApiFieldParameters(apiFieldParameterLimiter);
        // The row view's fields are added to the "users" child limiter, not to the top level.
        ApiFieldParameterLimiter userFields = apiFieldParameterLimiter.get("users");
        UserListRowView.addRequiredApiFieldParameters(userFields);
    }

    /**
     * ビューリスナー生成
     *
     * @param cacheContext コンテキスト
     * @return onBind…ViewHolderにViewがバインドされた時などに呼ばれる
     */
    private ViewListener<ProfileApiResult> createViewListener(final Context cacheContext) {
        return new ViewListener<ProfileApiResult>() {
            @Override
            public UserListRowView onCreateView() {
                return new UserListRowView(cacheContext);
            }

            @Override
            public void onBind(View view, ProfileApiResult data, int position) {

                // The item is read again by position through getItem instead of using the data
                // argument.
                final ProfileApiResult apiResult = getItem(position);
                final UserListRowView userListRowView = (UserListRowView) view;
                userListRowView.setUserDetail(apiResult, sortType);
                // A separator line shows on the first row and on any row directly after an ad
                // slot; if position 4 is an ad, the row at 5 shows it.
                if (position == 0 || isAdPosition(position - 1)) {
                    userListRowView.showTopLine();
                } else {
                    userListRowView.hideTopLine();
                }
            }

            @Override
            public boolean onTestViewType(int position) {
                // Returns true for every position.
                return true;
            }
        };
    }

    /**
     * ソートタイプ設定
     *
     * @param sortKey ソートキー
     */
    public void setSortType(int sortKey) {
        // The sort key is converted to the enum and applies to rows bound afterwards; nothing here
        // refreshes rows already shown.
        sortType = UserSearchResultSortType.getTypeFromValue(sortKey);
    }

}
