/*
 * Sends one JSON request over HttpURLConnection and turns the reply into a string or a Gson-mapped
 * object. GetResponse serializes the request object, with Date values going through
 * DateSerializer. It then installs an SSL socket factory built from trustManagers, writes the body
 * and reads the reply. Server certificates are checked by the platform trust manager that
 * platformTrustManager looks up. The status of the latest call is left in responseCode, so callers
 * can tell a 400/401 null from a mapping null.
 */
package android.rpl.httpconnectionclient;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class HttpsURLConnectionClient {

    /**
     * Shared by every call on this instance, so concurrent calls overwrite each other's value. A
     * call that fails before reading a status leaves the previous value in place.
     */
    public int responseCode = 0;

    // Trust manager that checks server certificates against the platform's trust store
    public X509TrustManager[] trustManagers = {new X509TrustManager() {
        @Override
        public void checkClientTrusted(X509Certificate[] certs, String authType) {

        }

        @Override
        public void checkServerTrusted(X509Certificate[] certs, String authType) throws CertificateException {
            // Looks the platform trust manager up again on every check and lets it reject the
            // chain with CertificateException.
            platformTrustManager().checkServerTrusted(certs, authType);
        }

        @Override
        public X509Certificate[] getAcceptedIssuers() {
            return null;
        }
    }};

    /**
     * A String object is sent unchanged, any other non-null object is serialized with Gson, and
     * null sends no body. The reply becomes a clazz instance when clazz is given, else the raw
     * text. Null comes back for 400, 401 or a reply that is not a JSON object; transport errors
     * and other error statuses throw ServiceCallException.
     */
    public <T> T GetResponse(final String urlString, final Object object, final Class<T> clazz, final boolean postMethod, String auth) throws ServiceCallException {
        String jsonString = null;

        if (object instanceof String) {
            jsonString = object.toString();
        } else if (object != null){
            // Register DateSerializer for Date values
            Gson gson = new GsonBuilder().registerTypeAdapter(Date.class, new DateSerializer()).create();
            try{
                // The runtime class is passed so that subclass fields are written even when object
                // is typed as a supertype.
                jsonString = gson.toJson(object, object.getClass());

                // Checks the request is JSON; an object or, for a list, an array
                new JSONTokener(jsonString).nextValue();
            } catch (JSONException e) {
                e.printStackTrace();
                // Only JSONException is wrapped here; errors thrown by Gson itself propagate
                // unwrapped.
                throw new ServiceCallException("Error processing request parameters", e);
            }
        }

        BufferedReader reader = null;
        String responseString;

        // Install the trust manager
        try {
            URL url = new URL(urlString);
            SSLContext sc = SSLContext.getInstance("SSL");
            sc.init(null, trustManagers, new SecureRandom());
            // This sets the process-wide default, so every HttpsURLConnection opened later in the
            // process uses these trust managers, not just this one.
            HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());
            HttpURLConnection urlConnection = null;
            if (urlString.startsWith("https")) {
                urlConnection = (HttpsURLConnection) url.openConnection();
            } else
                urlConnection = (HttpURLConnection) url.openConnection();

            // Output is enabled only for POST, so passing a body with postMethod false makes
            // getOutputStream throw, which surfaces as ServiceCallException.
            urlConnection.setDoOutput(postMethod);
            urlConnection.setDoInput(true);
            urlConnection.setUseCaches(false);
            // Both timeouts are 20000 ms, i.e. 20 seconds for connecting and for each wait on a
            // read.
            urlConnection.setConnectTimeout(20000);
            urlConnection.setReadTimeout(20000);
            if(auth!=null)urlConnection.setRequestProperty("Authorization", auth);
            urlConnection.setRequestMethod(postMethod ? "POST" : "GET");
            urlConnection.setRequestProperty("Content-Type", "application/json");
            // An empty string sends no body, the same as null.
            if (jsonString != null && !jsonString.equals("")) {
                OutputStream os = urlConnection.getOutputStream();
                // getBytes() encodes with the platform default charset.
                os.write(jsonString.getBytes());
                os.close();
            }

            urlConnection.connect();

            responseCode = urlConnection.getResponseCode();
            // These two statuses return null before the body is read; other 4xx and 5xx statuses
            // make getInputStream throw instead.
            if (responseCode == HttpURLConnection.HTTP_BAD_REQUEST ||
                    responseCode == HttpURLConnection.HTTP_UNAUTHORIZED) {
                return null;
            }

            reader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
            // Reading the response...
            StringBuilder builder = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                // readLine drops line breaks, so a two-line reply arrives joined into one string.
                builder.append(line);
            }

            responseString = builder.toString();
        } catch (Exception e) {
            e.printStackTrace();
            throw new ServiceCallException("Error calling web service", e);
        }
        finally
        {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        if (clazz != null) {
            Gson mapper = new Gson();
            try {
                // Parsing through JSONObject accepts only an object reply: a top-level array or
                // plain text raises JSONException and yields null rather than an exception.
                JSONObject jsonObj = new JSONObject(responseString);
                T result = mapper.fromJson(jsonObj.toString(), clazz);
                return result;
            } catch (JSONException e) {
                e.printStackTrace();
                return null;
            }
        }


        // With clazz null this unchecked cast requires T to be String, or the caller's assignment
        // fails with ClassCastException.
        return (T) responseString;
    }

    /**
     * Initializing the default-algorithm factory with a null KeyStore loads the system's default
     * trusted CAs. The first X509TrustManager found is returned. Any lookup failure is reported as
     * CertificateException so checkServerTrusted can rethrow it.
     */
    private static X509TrustManager platformTrustManager() throws CertificateException {
        try {
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            factory.init((KeyStore) null);
            for (TrustManager manager : factory.getTrustManagers()) {
                if (manager instanceof X509TrustManager) {
                    return (X509TrustManager) manager;
                }
            }
        } catch (GeneralSecurityException e) {
            throw new CertificateException(e);
        }
        throw new CertificateException("No platform X509TrustManager available");
    }

    /**
     * Writes dates as /Date(millis+zone)/; for example, a date at 1000 ms in a +0100 zone becomes
     * /Date(1000+0100)/, since pattern Z gives the default time zone's RFC 822 offset. As an inner
     * class it needs an enclosing client instance.
     */
    public class DateSerializer implements JsonSerializer<Date> {
        @Override
        public JsonElement serialize(Date src, Type typeOfSrc, JsonSerializationContext context) {
            return serializeDate(src);
        }

        public JsonElement serializeDate(Date src) {
            if (null != src) {
                SimpleDateFormat sdf = new SimpleDateFormat("Z");
                return new JsonPrimitive("/Date("+String.valueOf(src.getTime())+sdf.format(src)+")/");
            } else {
                return null;
            }
        }
    }

}
