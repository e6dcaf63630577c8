package android.rpl.httpconnectionclient;

import a.b.a.a_2;

import c.c.a.h;
import c.c.a.i;
import c.c.a.m;
import c.c.a.r;
import c.c.a.s;
import c.c.a.t;
import c.c.a.w;
import c.c.a.x;

import com.google.gson.Gson;
import com.google.gson.TreeTypeAdapter;
import com.google.gson.internal.bind.TypeAdapters;
import com.google.gson.reflect.TypeToken;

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
import java.util.List;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpsURLConnectionClient {

    public int responseCode = 0;

    // Trust manager that checks server certificates against the platform's trust store
    public X509TrustManager[] trustManagers = {new X509TrustManager() {
        @Override
        public void checkClientTrusted(X509Certificate[] certs, String authType) {

        }

        @Override
        public void checkServerTrusted(X509Certificate[] certs, String authType) throws CertificateException {
            platformTrustManager().checkServerTrusted(certs, authType);
        }

        @Override
        public X509Certificate[] getAcceptedIssuers() {
            return null;
        }
    }};

    public <T> T callService(final String urlString, final Object object, final Class<T> clazz, final boolean postMethod, String auth) throws a_2 {
        String jsonString = null;

        if (object instanceof String) {
            jsonString = object.toString();
        } else if (object != null){
            // Register DateSerializer for Date values
            h builder = new h();
            DateSerializer serializer = new DateSerializer();
            a.c.b.d.h.h.a(true);
            if (serializer instanceof i) {
                builder.d.put(Date.class, (i) serializer);
            }
            TypeToken token = TypeToken.get((Type) Date.class);
            List<x> factories = builder.e;
            boolean matchRawType = token.getType() == token.getRawType();
            factories.add(new TreeTypeAdapter.SingleTypeFactory(serializer, token, matchRawType, null, null));
            if ((Object) serializer instanceof w) {
                builder.e.add(TypeAdapters.a(TypeToken.get((Type) Date.class), (w) (Object) serializer));
            }
            Gson gson = builder.a();
            try{
                jsonString = gson.a(object, object.getClass());

                JSONObject jObject = new JSONObject(jsonString);
            } catch (JSONException e) {
                e.printStackTrace();
                throw new a_2("Error processing request parameters", e);
            }
        }

        BufferedReader reader = null;
        String responseString;

        // Install the trust manager
        try {
            URL url = new URL(urlString);
            SSLContext sc = SSLContext.getInstance("SSL");
            sc.init(null, trustManagers, new java.security.SecureRandom());
            HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());
            HttpURLConnection urlConnection = null;
            if (urlString.startsWith("https")) {
                urlConnection = (HttpsURLConnection) url.openConnection();
            } else
                urlConnection = (HttpURLConnection) url.openConnection();

            urlConnection.setDoOutput(postMethod);
            urlConnection.setDoInput(true);
            urlConnection.setUseCaches(false);
            urlConnection.setConnectTimeout(20000);
            urlConnection.setReadTimeout(20000);
            if(auth!=null)urlConnection.setRequestProperty("Authorization", auth);
            urlConnection.setRequestMethod(postMethod ? "POST" : "GET");
            urlConnection.setRequestProperty("Content-Type", "application/json");
            if (jsonString != null && !jsonString.equals("")) {
                OutputStream os = urlConnection.getOutputStream();
                os.write(jsonString.getBytes());
                os.close();
            }

            urlConnection.connect();

            responseCode = urlConnection.getResponseCode();
            if (responseCode == HttpURLConnection.HTTP_BAD_REQUEST ||
                    responseCode == HttpURLConnection.HTTP_UNAUTHORIZED) {
                return null;
            }

            reader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
            // Reading the response...
            StringBuilder builder = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                builder.append(line);
            }

            responseString = builder.toString();
        } catch (Exception e) {
            e.printStackTrace();
            throw new a_2("Error calling web service", e);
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
            h builder1 = new h();
            Gson mapper = builder1.a();
            try {
                JSONObject jsonObj = new JSONObject(responseString);
                T result = mapper.a(jsonObj.toString(), clazz);
                return result;
            } catch (JSONException e) {
                e.printStackTrace();
                return null;
            }
        }


        return (T) responseString;
    }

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

    public class DateSerializer implements t {
        @Override
        public m a(Object src, Type typeOfSrc, s context) {
            return serializeDate((Date)src);
        }

        public m serializeDate(Date src) {
            if (null != src) {
                SimpleDateFormat sdf = new SimpleDateFormat("Z");
                return new r("/Date("+String.valueOf(src.getTime())+sdf.format(src)+")/");
            } else {
                return null;
            }
        }
    }

}
