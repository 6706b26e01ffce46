package jp.lanmezo.android.prcm.util;

import java.lang.ref.WeakReference;
import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * A list that holds its elements weakly, so a listener kept here does not keep a finished screen
 * alive. An element that has been collected reads as null until the next add drops it.
 */
public class WeakList<T> extends AbstractList<T> {

    private final ArrayList<WeakReference<T>> items = new ArrayList<>();

    public WeakList() {
    }

    @Override
    public synchronized T get(int index) {
        return items.get(index).get();
    }

    @Override
    public synchronized int size() {
        return items.size();
    }

    @Override
    public synchronized void add(int index, T element) {
        purge();
        items.add(Math.min(index, items.size()), new WeakReference<>(element));
        modCount++;
    }

    @Override
    public synchronized T remove(int index) {
        modCount++;
        return items.remove(index).get();
    }

    @Override
    public synchronized T set(int index, T element) {
        return items.set(index, new WeakReference<>(element)).get();
    }

    /**
     * Drops the entries whose element has been collected.
     */
    private void purge() {
        for (Iterator<WeakReference<T>> it = items.iterator(); it.hasNext(); ) {
            if (it.next().get() == null) {
                it.remove();
                modCount++;
            }
        }
    }
}
