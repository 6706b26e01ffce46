// Stand-in for the Five "OEM" ad SDK (com.elvovia.oemad.OemFiveAdState): the states of an ad slot.
package com.elvovia.oemad;

public enum OemFiveAdState {
    NOT_LOADED,
    LOADING,
    ERROR
}
