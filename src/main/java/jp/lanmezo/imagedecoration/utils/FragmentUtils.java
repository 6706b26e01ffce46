/*
 * Adds a fragment into R.id.container with an open transition and a back-stack entry, so Back
 * removes it again; any exception from commit, such as committing after state has been saved, is
 * swallowed and the fragment is not shown.
 */
package jp.lanmezo.imagedecoration.utils;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import jp.lanmezo.imagedecoration.R;

public class FragmentUtils {

    public static void pushFragment(FragmentActivity activity, Fragment fragment) {
        FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
        transaction.add(R.id.container, fragment);
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        transaction.addToBackStack(null);

        try {
            transaction.commit();
        } catch (Exception ignored) {

        }
    }
}
