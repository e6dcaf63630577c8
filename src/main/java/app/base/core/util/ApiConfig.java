package app.base.core.util;

/**
 * The web service the app talks to. It is set at start-up from WebServiceURL in
 * Pelnoto/app.xml on external storage.
 */
public class ApiConfig {
    public static String baseUrl;
}
