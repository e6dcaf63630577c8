/*
 * Four item kinds, whose ordinals run 0 to 3 in declared order.
 */
package rpl.android.cardrendertransform.enumerations;

public enum EnumCardRenderItemType {
    TEXT,
    MULTI_TEXT,
    IMAGE,
    RECTANGLE
}
