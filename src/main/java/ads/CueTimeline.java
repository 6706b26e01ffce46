/*
 * One class that plays several callback roles chosen by kind, with owner and listener cast to
 * different types in each role. As an ad callback it hands a loaded ad to a presenter, sends its
 * impression at most once and renders it into the listener view, while errors go to the outer
 * callback or clear the presenter's loading flag. As timed cues it answers lookups over sorted
 * event times: kind 0 holds a List of Long times with a parallel List of cue groups, other kinds a
 * long array with a parallel Caption array.
 */
package ads;

import android.content.Context;
import android.view.View;

import captions.Caption;
import captions.TimedCues;

import checks.Checks;

import executors.BackgroundExecutor;

import logging.SdkLog;

import media.MediaUtil;

import model.AdData;
import model.AdTask;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class CueTimeline implements AdCallback, TimedCues {

    /**
     * Selects the role; each method switches on it and casts owner and listener to match.
     */
    public final int kind;
    public final Object owner;
    public final Object listener;

    public CueTimeline(Object owner, Object listener, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.listener = listener;
    }

    @Override
    public void onLoaded(AdData ad) {
                AdPresenter presenter = (AdPresenter) this.owner;
                presenter.loading = false;
                presenter.ad = ad;
                Context context = (Context) presenter.context;
                // The flag is set before trackers are checked, so an ad with no trackers is still
                // marked as sent.
                if (ad.impressionSent) {
                    SdkLog.debug(AdData.class, "sendImpression", "Already Send Impression...");
                } else {
                    ad.impressionSent = true;
                    ArrayList trackers = ad.impressionTrackers;
                    String trackerText = String.valueOf(trackers);
                    SdkLog.debug(AdData.class, "sendImpression", "impTracker " + trackerText);
                    if (trackers != null && !trackers.isEmpty()) {
                        BackgroundExecutor.execute(new AdTask(ad, context, 1));
                    }
                }
                AdPresenter.render((Context) presenter.context, ad, (View) this.listener);
    }

    @Override
    public void onError(String str) {
        switch (this.kind) {
            case 0:
                // In the request role the listener is the kind 1 wrapper built by getAd, whose own
                // listener is the caller's callback; a null at either level drops the error.
                CueTimeline request = (CueTimeline) this.listener;
                if (request != null && request.listener != null) {
                    ((AdCallback) request.listener).onError(str);
                    return;
                }
                return;
            default:
                ((AdPresenter) this.owner).loading = false;
                        return;
        }
    }

    /**
     * Runs getAd again on the owning loader with the original callback.
     */
    public void retryLoad() {
                ((AdLoader) this.owner).getAd((AdCallback) this.listener);
    }

    @Override
    public List getCues(long time) {
        switch (this.kind) {
            case 0:
                List times = (List) this.listener;
                Long key = Long.valueOf(time);
                // index of the last cue group starting at or before the given time
                int found = Collections.binarySearch(times, key);
                int groupIndex;
                if (found < 0) {
                    // A miss returns -(insertion point + 1), so this gives the insertion point
                    // minus one: times [0,5,10] at time 7 give -3, then group 1, which starts at
                    // 5; a time before 0 gives -1.
                    groupIndex = -(found + 2);
                } else {
                    // On an exact hit, walk back to the first equal time so duplicates map to the
                    // earliest group: [0,5,5,10] at 5 gives group 1.
                    while (--found >= 0 && ((Comparable) times.get(found)).compareTo(key) == 0) {
                    }
                    groupIndex = found + 1;
                }
                if (groupIndex == -1) {
                    return Collections.emptyList();
                } else {
                    return (List) ((List) this.owner).get(groupIndex);
                }
            default:
                int index = MediaUtil.binarySearchFloor((long[]) this.listener, time, false);
                if (index != -1) {
                    Caption cue = ((Caption[]) this.owner)[index];
                    // The EMPTY caption marks a gap and yields no cue.
                    if (cue != Caption.EMPTY) {
                        return Collections.singletonList(cue);
                    }
                }
                return Collections.emptyList();
        }
    }

    @Override
    public long getEventTime(int i) {
        switch (this.kind) {
            case 0:
                boolean z = true;
                // Both bounds are checked, so an index outside 0 to count minus one fails the
                // argument check.
                Checks.checkArgument(i >= 0);
                List list = (List) this.listener;
                if (i >= list.size()) {
                    z = false;
                }
                Checks.checkArgument(z);
                return ((Long) list.get(i)).longValue();
            default:
                boolean z2 = true;
                Checks.checkArgument(i >= 0);
                long[] times = (long[]) this.listener;
                if (i >= times.length) {
                    z2 = false;
                }
                Checks.checkArgument(z2);
                return times[i];
        }
    }

    @Override
    public int getEventTimeCount() {
        int i;
        switch (this.kind) {
            case 0:
                i = ((List) this.listener).size();
                break;
            default:
                i = ((long[]) this.listener).length;
                break;
        }
        return i;
    }

    @Override
    public int getNextEventTimeIndex(long time) {
        switch (this.kind) {
            case 0:
                List list = (List) this.listener;
                Long key = Long.valueOf(time);
                // index of the first event after the given time
                int index = Collections.binarySearch(list, key);
                if (index < 0) {
                    // ~index is the insertion point, which is the first time greater than the key.
                    index = ~index;
                } else {
                    int size = list.size();
                    // On a hit, step past every equal time: [0,5,5,10] at 5 gives 3, and at 10
                    // gives 4, which is out of range and returns -1.
                    while (++index < size && ((Comparable) list.get(index)).compareTo(key) == 0) {
                    }
                }
                return index < list.size() ? index : -1;
            default:
                long[] times = (long[]) this.listener;
                int next = MediaUtil.binarySearchCeil(times, time, false);
                return next < times.length ? next : -1;
        }
    }
}
