package co.ravesocial.sdk;

/**
 * Stand-in for the sign-in service's error.
 */
public class RaveException extends Exception {
    public RaveException(String message) {
        super(message);
    }
}
