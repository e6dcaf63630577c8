/*
 * Stand-in for the Draretra sync protocol (see DraretraNative and SyncServer): rows travel as
 * JSON objects of column values, a blob as {"blob": base64}.
 */
package standin;

import android.util.Base64;

import org.json.JSONObject;

final class SyncRows {
    static Object encode(byte[] blob) throws Exception {
        return new JSONObject().put("blob", Base64.encodeToString(blob, Base64.NO_WRAP));
    }

    /** A JSON value as a column value: null, Long, Double, String or byte[]. */
    static Object decode(Object value) {
        if (value == null || value == JSONObject.NULL) {
            return null;
        }
        if (value instanceof JSONObject) {
            return Base64.decode(((JSONObject) value).optString("blob"), Base64.DEFAULT);
        }
        if (value instanceof Integer) {
            return ((Integer) value).longValue();
        }
        return value;
    }

    private SyncRows() {
    }
}
