/*
 * A map of card data strings plus a render pack, both public.
 */
package rpl.android.smartcard.api.obj;

import java.util.HashMap;

public class RenderCardTaskParams {
    public HashMap<String, String> CardData;
    public RenderPack RenderPack;
}
