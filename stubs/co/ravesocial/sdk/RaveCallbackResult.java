package co.ravesocial.sdk;

/**
 * Stand-in for the sign-in service's scene results.
 */
public enum RaveCallbackResult {
    RESULT_SUCCESSFUL,
    RESULT_CANCELED,
    RESULT_ERROR
}
