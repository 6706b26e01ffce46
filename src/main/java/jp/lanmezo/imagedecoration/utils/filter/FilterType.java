/*
 * Lists the filter styles; the processors treat NORMAL as no filtering.
 */
package jp.lanmezo.imagedecoration.utils.filter;

public enum FilterType {
    NORMAL, PINK, PINK2, VIVIT, WHITE, GOLDEN_HOUR, AURORA, AUGUST, BLOOD, DIGITAL, RAGDOLL, AMBERS, SEPIA, MONOCHROME;
}
