/*
 * A sync flag and a render pack, where DoSync defaults to false.
 */
package rpl.android.smartcard.api.obj;

public class RenderDataTaskParams {
    public boolean DoSync;
    public RenderPack RenderPack;
}
