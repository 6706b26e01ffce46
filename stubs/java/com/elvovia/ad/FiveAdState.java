// Stand-in for the Five ad SDK (com.elvovia.ad.FiveAdState): the states of an ad slot.
package com.elvovia.ad;

public enum FiveAdState {
    NOT_LOADED,
    LOADING,
    ERROR
}
