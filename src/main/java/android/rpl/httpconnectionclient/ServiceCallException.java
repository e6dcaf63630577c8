package android.rpl.httpconnectionclient;

/**
 * A web service call that could not be made or whose request could not be built.
 */
public class ServiceCallException extends Exception {
    public ServiceCallException(String message, Exception cause) {
        super(message, cause);
    }
}
