package com.rd.animation;

/**
 * Stand-in for com.rd.animation.AnimationType of PageIndicatorView (com.romandanylyk:pageindicatorview,
 * not served): how the selected dot moves between pages. NONE jumps; WORM stretches the selected dot
 * towards the next one while the page is dragged.
 */
public enum AnimationType {
    NONE, WORM
}
