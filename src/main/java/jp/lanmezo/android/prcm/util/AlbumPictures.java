/*
 * Requests an album's pictures through ListPicturesApi, using a key built from the album ID, the
 * modal grid's picture limit and the thumbnail limiter. The worker's several outcomes are reduced
 * to a single callback. Success passes the result through, while exceptions and authorization
 * failures pass null after logging.
 */
package jp.lanmezo.android.prcm.util;


import jp.lanmezo.android.prcm.activity.basic.UserRecommendGridModalActivity;
import jp.lanmezo.android.prcm.api.data.AlbumPicturesResult;
import jp.lanmezo.android.prcm.api.ok.ApiWorker;
import jp.lanmezo.android.prcm.api.ok.ListPicturesApi;
import jp.lanmezo.android.prcm.exception.AuthorizationRequiredException;

public class AlbumPictures {

    public static void get(final int albumId, final Callback callback) {
        ListPicturesApi.albumPics(
                "ListPicturesApi.albumPics." + albumId,
                albumId,
                UserRecommendGridModalActivity.PICTURE_COUNT_LIMIT,
                ListPicturesApi.getThumbnailsLimiter(),
                new ApiWorker.Callback<AlbumPicturesResult>() {
                    @Override
                    public void onFinish(AlbumPicturesResult data) {
                        // The worker's data is forwarded unchanged.
                        callback.onComplete(data);
                    }

                    @Override
                    public void onException(Exception e) {
                        // Both failure kinds deliver null, so callers cannot tell an authorization
                        // failure from any other error.
                        callback.onComplete(null);
                        Log.printStackTrace(e);
                    }

                    @Override
                    public void onAuthorizationRequired(AuthorizationRequiredException e) {
                        callback.onComplete(null);
                        Log.printStackTrace(e);
                    }

                    @Override
                    public void onQueued() {
                    }
                });
    }

    public interface Callback {
        void onComplete(AlbumPicturesResult result);
    }

}
