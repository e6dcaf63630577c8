package rpl.android.smartcard.api.obj;

/**
 * A scheme's render definitions; RenderData holds a Java-serialized RenderData.
 */
public class RenderPack {
    public String SchemaName;
    public byte[] RenderData;

    public RenderPack(String schemaName, byte[] renderData) {
        SchemaName = schemaName;
        RenderData = renderData;
    }
}
