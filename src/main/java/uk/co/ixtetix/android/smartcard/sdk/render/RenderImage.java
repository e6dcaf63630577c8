/*
 * Public fields for one render image: ID, name, action code, data.
 */
package uk.co.ixtetix.android.smartcard.sdk.render;

import java.util.UUID;

public class RenderImage
{
    public UUID CardRenderImageID;
    public String Name;
    public char Action;
    public String Data;
}
