package jp.lanmezo.android.prcm.view.fragment;

import android.os.Bundle;

/**
 * The Posts tab of My page: the signed-in user's pictures, switchable to their albums, as on a
 * profile. MypageActivity creates it without a user id, so the id of the signed-in user is used.
 */
public class MypagePostedPicsListFragment extends ProfilePostedPicsListFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // set before onCreateView adds the child list, which gets these arguments
        if (getViewUserIdArgument() <= 0) {
            setViewUserIdArgument(getApiAccessKey().viewUserId);
        }
    }
}
