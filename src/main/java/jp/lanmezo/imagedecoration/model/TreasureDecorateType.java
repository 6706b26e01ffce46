/*
 * Decoration kinds that TreasureDecorate parcels by ordinal, so the order of the constants
 * matters.
 */
package jp.lanmezo.imagedecoration.model;

public enum TreasureDecorateType {
    FILTER, STAMP, TEXT
}
