/*
 * Horizontal alignments with NotSet first, so its ordinal is zero.
 */
package rpl.android.cardrendertransform.enumerations;

public enum EnumRenderItemHorizontalAlignment {
    NotSet,
    Left,
    Middle,
    Right
}
