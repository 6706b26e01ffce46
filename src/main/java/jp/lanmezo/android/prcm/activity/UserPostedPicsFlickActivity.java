/*
 * Shows a flickable screen over a UserPostedPicsResultV2 that must come from the intent or the
 * saved bundle. The no-argument factory refuses to build one, and both other factories pass the
 * base class's list through UserPostedPicsResultV2.cache.getNewerNoCheck before the screen uses
 * it.
 */
package jp.lanmezo.android.prcm.activity;

import android.content.Intent;
import android.os.Bundle;

import jp.lanmezo.android.prcm.activity.basic.PrcmFlickActivityV2;
import jp.lanmezo.android.prcm.api.data.list.UserPostedPicsResultV2;

public final class UserPostedPicsFlickActivity
        extends PrcmFlickActivityV2<UserPostedPicsResultV2>
{
    public UserPostedPicsResultV2 onCreateListResult()
    {
        // Throws, so the screen cannot start without a list result in its intent or bundle.
        throw new IllegalArgumentException("call this activity with ListResult intent");
    }

    public UserPostedPicsResultV2 onCreateListResult(Bundle icicle)
    {
        // The cache call gets the list the base class rebuilt from saved state and returns what
        // the screen then shows.
        return UserPostedPicsResultV2.cache.getNewerNoCheck(super.onCreateListResult(icicle));
    }

    public UserPostedPicsResultV2 onCreateListResult(Intent intent)
    {
        return UserPostedPicsResultV2.cache.getNewerNoCheck(super.onCreateListResult(intent));
    }

    public final String getAnalyticsScreenName()
    {
        return "Prof Image Flick";
    }
}
