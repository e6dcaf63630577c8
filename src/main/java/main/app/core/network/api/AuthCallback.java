package main.app.core.network.api;

/**
 * The answer to a web service request: onResult with whether the server accepted it and what
 * it sent, or onFailure when no answer came.
 */
public interface AuthCallback {
    void onResult(boolean success, Object result);

    void onFailure(String message);
}
