/*
 * Holds the comment list of one picture, loaded page by page by since id with auto-load switched
 * on. When a page arrives, onTaskPostExecute records the server total and marks the list complete
 * once the local size reaches it. It then posts a low-priority task to the API channel. That task
 * runs the optional runnable, links each comment to the comment it refers to, and only in onFinish
 * passes the page to the superclass, so the page is added after references are resolved. checkNew
 * clears the complete flag so that newer comments can be fetched.
 */
package jp.lanmezo.android.prcm.api.data.list;

import android.os.Handler;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

import jp.lanmezo.android.prcm.api.data.ApiAccessKey;
import jp.lanmezo.android.prcm.api.data.CommentApiResult;
import jp.lanmezo.android.prcm.api.data.PictureDetailResult;
import jp.lanmezo.android.prcm.api.data.list.base.ListResultV2;
import jp.lanmezo.android.prcm.api.data.list.base.SinceListResultInterface;
import jp.lanmezo.android.prcm.exception.AuthorizationRequiredException;
import jp.lanmezo.android.prcm.util.Log;
import jp.lanmezo.android.prcm.worker.ApiChannelTask;
import jp.lanmezo.android.prcm.worker.Channel;

import lombok.Getter;

public class CommentListResultV2 extends ListResultV2<CommentApiResult, CommentListRequestV2> {
    /**
     * Optional; when set, it is run at the start of every reference-resolving task's doTask.
     */
    private Runnable requestRunnaer = null;

    /**
     * Latest total from the server; parceled after the superclass state.
     */
    @Getter
    private int totalCount;
    public static final Parcelable.Creator<CommentListResultV2> CREATOR = new CreatorCommentListResultV2();

    /**
     *
     * @param key
     * @param picture
     * @param requestRunnaer リクエストが発行されたときに実行するRunnable
     */
    public CommentListResultV2(ApiAccessKey key, PictureDetailResult picture, Runnable requestRunnaer) {
        this(key, picture);

        this.requestRunnaer = requestRunnaer;
    }

    public CommentListResultV2(ApiAccessKey key, PictureDetailResult picture) {
        super(new CommentListRequestV2(key, picture));

        // Auto-load is enabled on every construction path; the Parcel constructor sets it
        // separately.
        setAutoLoadMode(true);
    }

    public CommentListResultV2(Parcel in) {
        super(in);

        setAutoLoadMode(true);

        // Read after super(in), matching writeToParcel.
        this.totalCount = in.readInt();
    }

    public void checkNew() {
        // Clearing the flag set in onTaskPostExecute lets loadNextBySinceId request pages beyond
        // the last known one again.
        results.hasAllData = false;
        loadNextBySinceId();
    }

    /**
     * Finds a comment by response number among loaded pages. It returns null when no is 0 or
     * negative, when the matching page isn't loaded, or when no comment in it has that number.
     * Only one page is searched: the last page whose since is at most no. Example: page sinces 1,
     * 21, 41 and no 30. At since 1 the next is 21, which is not above 30, so that page is skipped.
     * At since 21 the next is 41, which is above 30, so page 21 is searched. Since then becomes 41
     * and the loop ends.
     */
    public CommentApiResult getByResNo(int no) {
        if (no <= 0)
            return null;

        int since = getFirstSinceId();
        // A since of 0 ends the walk, as does passing no.
        while (since != 0 && since <= no) {
            int nextSince = getNextSinceId(since);

            // A next since of -1 means there is no later page, so the current page is the last
            // candidate.
            if (nextSince > no || nextSince == -1) {
                List<CommentApiResult> objects = getListBySinceId(since);

                if (objects == null) {
                    return null;
                }

                for (CommentApiResult result : objects) {
                    if (result.getResNo() == no)
                        return result;
                }
            }

            if (nextSince == -1) {
                break;
            } else {
                since = nextSince;
            }
        }

        return null;
    }

    @Override
    public void onTaskPostExecute(SinceListResultInterface<CommentApiResult> result) {
        // Replaces any earlier total with the one from this page.
        this.totalCount = result.getTotal();

        // Example: total 20 and localSize 20 marks the list complete; once checkNew clears the
        // flag, it stays false until a page reports a total no greater than the local size.
        if (totalCount <= localSize()) {
            results.hasAllData = true;
        }

        // new Handler() binds to the calling thread's Looper, so this method must run on a thread
        // that has one.
        Handler handler = new Handler();

        // Referenced comments are resolved on the API channel; the parent is notified when that finishes
        CommentDeleteCheckApiChannelTask task = new CommentDeleteCheckApiChannelTask(handler, result);
        // The superclass receives the page only from the task's onFinish, not here.
        Channel.getApiRequestChannel().putRequest(task, Channel.Priority.LOW);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        super.writeToParcel(parcel, i);
        parcel.writeInt(this.totalCount);
    }

    public static class CreatorCommentListResultV2 implements Parcelable.Creator<CommentListResultV2> {
        private CreatorCommentListResultV2() {}

        @Override
        public CommentListResultV2 createFromParcel(Parcel parcel) {
            return new CommentListResultV2(parcel);
        }

        @Override
        public CommentListResultV2[] newArray(int i) {
            return new CommentListResultV2[i];
        }
    }

    /**
     * Non-static inner class: it reads the outer list's runnable and pages and calls the outer
     * superclass's handler when done.
     */
    public class CommentDeleteCheckApiChannelTask extends ApiChannelTask<Void> {

        private final SinceListResultInterface<CommentApiResult> result;

        public CommentDeleteCheckApiChannelTask(Handler handler, SinceListResultInterface<CommentApiResult> result) {
            super(handler);
            this.result = result;
        }

        @Override
        public void onAuthorizationRequired(AuthorizationRequiredException e) {
            Log.printStackTrace(e);
        }

        @Override
        public void onException(Exception e) {
            Log.printStackTrace(e);
        }

        /**
         * For each comment with a positive refNo, it looks for the referenced comment first in the
         * same page, then in pages already loaded, via getByResNo. When neither has it,
         * setRefComment receives null.
         */
        @Override
        public Void doTask() throws Channel.RetryTaskDelayedSignal, Exception {
            if (CommentListResultV2.this.requestRunnaer != null)
                CommentListResultV2.this.requestRunnaer.run();

            for (CommentApiResult r : result.getObjects()) {
                if (r.getRefNo() <= 0)
                    continue;

                CommentApiResult refComment = null;
                for (CommentApiResult rc : result.getObjects()) {
                    if (rc.getResNo() == r.getRefNo()) {
                        refComment = rc;
                        break;
                    }
                }

                // Pages already loaded are searched only when the current page lacks the
                // referenced number.
                if (refComment == null)
                    refComment = getByResNo(r.getRefNo());

                r.setRefComment(refComment);
            }

            return null;
        }

        @Override
        public void onFinish(Void aVoid) throws Channel.RetryTaskDelayedSignal {
            super.onFinish(aVoid);
            // Calls ListResultV2's onTaskPostExecute directly; calling the outer override instead
            // would post another task for the same page.
            CommentListResultV2.super.onTaskPostExecute(result);
        }

        @Override
        public String getKey() {
            // Every instance of this task returns the same key.
            return "CommentListResultV2.onTaskPostExecute";
        }
    }
}
