/*
 * Declares three named card render schemes as plain enum constants with no data.
 */
package rpl.android.cardrendertransform.enumerations;

public enum EnumCardRenderScheme
{
    CSCS,
    EngineeringServicesSKILLcard,
    RPL
}
