/*
 * Base express view whose type is 1; subclasses take a child filter through bindFilter.
 */
package render;

public abstract class AbstractRenderer implements ExpressView {

    @Override
    public int getType() {
        return 1;
    }

    public abstract void bindFilter(ChildFilter filter);
}
