/*
 * Stand-in for the CSCS card management service (see StandInServer), on the web services' base
 * URL. A device it has approved (its unique id is the Authorization token) gets a heartbeat; a
 * card it holds an update for (srvCardUpdates, by the card's serial as the reader gives it) is
 * sent the card-access commands that write the new XML to the card's data store, and the update
 * is done when the card's answers come back all 90 00. Render-pack changes (srvRenderChanges)
 * newer than the device's copy are sent on request.
 */
package standin;

import android.database.Cursor;
import android.util.Base64;

import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CardService {
    static final String PATH = "/v2/RPL.SmartCard.Service.ManagementService_JSON.svc/";
    private static final int BLOCK = 200;

    interface Answer {
        String answer(JSONObject request) throws Exception;
    }

    private final ServerDatabase data;

    public CardService(ServerDatabase data) {
        this.data = data;
    }

    public void register(HttpServer http) {
        serve(http, "DoHeartbeat", request -> new JSONObject().put("ServiceIsUp", true).put("IsValidApiKey", true).toString());
        serve(http, "CardInserted", this::cardInserted);
        serve(http, "ProcessCommandListResponse", this::commandsDone);
        serve(http, "GetCardRenderData", this::renderChanges);
    }

    private void serve(HttpServer http, String operation, Answer answer) {
        http.createContext(PATH + operation, exchange -> {
            try {
                String body;
                synchronized (data) {
                    if (!data.approved(exchange.getRequestHeaders().getFirst("Authorization"))) {
                        StandInServer.respond(exchange, 401, "{\"Message\":\"Unknown device\"}");
                        return;
                    }
                    body = answer.answer(StandInServer.readJson(exchange));
                }
                StandInServer.respond(exchange, 200, body);
            } catch (Exception e) {
                StandInServer.respond(exchange, 500, "{\"Message\":" + JSONObject.quote(String.valueOf(e)) + "}");
            }
        });
    }

    private static String b64(byte... bytes) {
        return Base64.encodeToString(bytes, Base64.NO_WRAP);
    }

    private static JSONObject command(String type, String serial, byte... apdu) throws Exception {
        byte[] tx = apdu.length > 5 ? Arrays.copyOfRange(apdu, 5, apdu.length) : new byte[0];
        return new JSONObject().put("CommandType", type).put("Class", b64(apdu[0])).put("Instruction", b64(apdu[1]))
                .put("Parameter1", b64(apdu[2])).put("Parameter2", b64(apdu[3])).put("LengthIn", b64((byte) tx.length))
                .put("LengthExpected", b64((byte) 0)).put("TXData", b64(tx)).put("RXData", "").put("HaltOnError", true)
                .put("SerialNumber", b64(serial.getBytes(StandardCharsets.US_ASCII))).put("TransactionID", serial).put("Message", "");
    }

    /** The commands that write the card's update: select the CSCS applet, then the XML store block by block. */
    String cardInserted(JSONObject request) throws Exception {
        String serial = request.optString("CardSerialNo");
        JSONArray commands = new JSONArray();
        try (Cursor c = data.db.rawQuery("SELECT xml FROM srvCardUpdates WHERE card_serial = ?", new String[]{serial})) {
            if (c.moveToFirst()) {
                byte[] xml = c.getString(0).getBytes(StandardCharsets.US_ASCII);
                commands.put(command("CardAccess", serial, new byte[]{0x00, (byte) 0xA4, 4, 0, 10, (byte) 0xA0, 0, 0, 3, 0x75, 0, 1, 0, 2, 1}).toString());
                for (int block = 0; block * BLOCK < xml.length; block++) {
                    byte[] chunk = Arrays.copyOfRange(xml, block * BLOCK, Math.min(xml.length, (block + 1) * BLOCK));
                    byte[] apdu = new byte[5 + chunk.length];
                    apdu[0] = (byte) 0x80;
                    apdu[1] = (byte) 0x84;
                    apdu[3] = (byte) block;
                    System.arraycopy(chunk, 0, apdu, 5, chunk.length);
                    commands.put(command("CardAccess", serial, apdu).toString());
                }
            }
        }
        return commands.toString();
    }

    /** The card's answers: an update whose commands all succeeded is done. */
    String commandsDone(JSONObject request) throws Exception {
        JSONArray done = request.optJSONArray("CompletedCommandList");
        boolean allOk = done != null && done.length() > 0;
        String serial = null;
        for (int i = 0; done != null && i < done.length(); i++) {
            JSONObject command = done.get(i) instanceof JSONObject ? done.getJSONObject(i) : new JSONObject(done.getString(i));
            byte[] rx = Base64.decode(command.optString("RXData"), Base64.DEFAULT);
            allOk &= rx.length >= 2 && rx[rx.length - 2] == (byte) 0x90 && rx[rx.length - 1] == 0;
            serial = command.optString("TransactionID");
        }
        if (allOk) {
            data.db.execSQL("DELETE FROM srvCardUpdates WHERE card_serial = ?", new Object[]{serial});
        }
        return new JSONArray().toString();
    }

    /** The render-pack changes made since the device's copy (all of them when it gives no date). */
    String renderChanges(JSONObject request) throws Exception {
        Matcher since = Pattern.compile("/Date\\((-?\\d+)").matcher(request.optString("LastUpdated"));
        long after = since.find() ? Long.parseLong(since.group(1)) : Long.MIN_VALUE;
        JSONArray items = new JSONArray(), images = new JSONArray();
        try (Cursor c = data.db.rawQuery("SELECT kind, change FROM srvRenderChanges WHERE changed > ? ORDER BY changed",
                new String[]{String.valueOf(after)})) {
            while (c.moveToNext()) {
                (c.getString(0).equals("image") ? images : items).put(new JSONObject(c.getString(1)));
            }
        }
        return new JSONObject().put("RenderItems", items).put("RenderImages", images).put("Success", true).toString();
    }
}
