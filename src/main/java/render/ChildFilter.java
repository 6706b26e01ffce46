/*
 * Decides whether the child at an index of a parent view group is accepted.
 */
package render;

import android.view.ViewGroup;

public interface ChildFilter {

    boolean accept(ViewGroup parent, int childIndex);
}
