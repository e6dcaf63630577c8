/*
 * Vertical alignments, also led by NotSet at ordinal zero.
 */
package rpl.android.cardrendertransform.enumerations;

public enum EnumRenderItemVerticalAlignment {
    NotSet,
    Top,
    Middle,
    Bottom
}
