/*
 * Holds one render pack reference, which is null until assigned.
 */
package rpl.android.smartcard.api.obj;

public class RenderDataTaskResult {
    public RenderPack RenderPack;
}
