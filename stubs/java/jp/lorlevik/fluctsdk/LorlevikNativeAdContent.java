// Stand-in for the fluct SDK (jp.lorlevik.fluctsdk.LorlevikNativeAdContent): the parts a loaded
// native ad has. The stand-in never loads one.
package jp.lorlevik.fluctsdk;

import java.util.EnumSet;
import java.util.Set;

public class LorlevikNativeAdContent {

    private final Set<Element> elements = EnumSet.noneOf(Element.class);

    public boolean hasElement(Element element) {
        return elements.contains(element);
    }

    public enum Element {
        CTA_LABEL
    }
}
