/*
 * Selectable tag entry for a report list. isSelected starts false unless the two-argument
 * constructor sets it.
 */
package jp.lanmezo.android.prcm.model;

public class TagReportItem {
    public String tagName;
    public boolean isSelected;


    public TagReportItem(String tagName) {
        this.tagName = tagName;
    }

    public TagReportItem(String tagName, boolean isSelected) {
        this.tagName = tagName;
        this.isSelected = isSelected;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }
}
