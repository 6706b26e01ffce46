/*
 * Reads and writes typed entries in a fragment's arguments Bundle on behalf of the wrapped
 * fragment. Every getter checks for a missing Bundle first and falls back to a default (false, 0
 * or null). Every setter reuses the existing Bundle so earlier keys survive, creates one only when
 * none exists, and then hands it back through setArguments.
 */
package jp.lanmezo.android.prcm.view.fragment.util;

import android.os.Bundle;
import android.os.Parcelable;

import androidx.fragment.app.Fragment;

public class FragmentSupportUtil {

    private final Fragment fragment;

    public FragmentSupportUtil(Fragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Defaults to false when the key or the whole Bundle is missing; getIntArgument and
     * getLongArgument below likewise default to 0.
     */
    public final boolean getBooleanArgument(String key) {
        return getBooleanArgument(key, false);
    }

    public final int getIntArgument(String key) {
        return getIntArgument(key, 0);
    }

    public final long getLongArgument(String key) {
        return getLongArgument(key, 0);
    }

    public final <T extends Parcelable> T getParcelableArgument(String key) {
        final Bundle bundle = fragment.getArguments();
        if (bundle == null) return null;
        return bundle.getParcelable(key);
    }

    public final String getStringArgument(String key) {
        final Bundle bundle = fragment.getArguments();
        if (bundle == null) return null;
        return bundle.getString(key);
    }

    /**
     * A key stored with a null value, such as after setStringArgument(key, null), counts as absent
     * because only the looked-up value is tested.
     */
    public final boolean hasArgument(String key) {
        final Bundle bundle = fragment.getArguments();
        if (bundle == null) return false;
        return bundle.get(key) != null;
    }

    /**
     * Each setter follows these same steps, so setting two keys in a row keeps both. Under
     * androidx, setArguments throws IllegalStateException once the fragment is added and its state
     * is saved, so these setters belong before that point.
     */
    public final void setBooleanArgument(String key, boolean value) {
        Bundle bundle = fragment.getArguments();
        if (bundle == null) bundle = new Bundle();
        bundle.putBoolean(key, value);
        fragment.setArguments(bundle);
    }

    public final void setIntArgument(String key, int value) {
        Bundle bundle = fragment.getArguments();
        if (bundle == null) bundle = new Bundle();
        bundle.putInt(key, value);
        fragment.setArguments(bundle);
    }

    public final void setLongArgument(String key, long value) {
        Bundle bundle = fragment.getArguments();
        if (bundle == null) bundle = new Bundle();
        bundle.putLong(key, value);
        fragment.setArguments(bundle);
    }

    public final <T extends Parcelable> void setParcelableArgument(String key, T value) {
        Bundle bundle = fragment.getArguments();
        if (bundle == null) bundle = new Bundle();
        bundle.putParcelable(key, value);
        fragment.setArguments(bundle);
    }

    public final void setStringArgument(String key, String value) {
        Bundle bundle = fragment.getArguments();
        if (bundle == null) bundle = new Bundle();
        bundle.putString(key, value);
        fragment.setArguments(bundle);
    }

    public final boolean getBooleanArgument(String key, boolean defaultValue) {
        final Bundle bundle = fragment.getArguments();
        if (bundle == null) return defaultValue;
        return bundle.getBoolean(key, defaultValue);
    }

    public final int getIntArgument(String key, int defaultValue) {
        final Bundle bundle = fragment.getArguments();
        if (bundle == null) return defaultValue;
        return bundle.getInt(key, defaultValue);
    }

    public final long getLongArgument(String key, long defaultValue) {
        final Bundle bundle = fragment.getArguments();
        if (bundle == null) return defaultValue;
        return bundle.getLong(key, defaultValue);
    }
}
