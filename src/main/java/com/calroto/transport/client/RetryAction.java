package com.calroto.transport.client;

/**
 * RetryAction is used to denote the type of retry operation that should be used
 * based on a given server error
 */
public enum RetryAction {
    RETRYABLE_RECERTIFIABLE,
    RETRYABLE_CHALLENGE,
    RETRYABLE_RIGHT_NOW,
    RETRYABLE_LATER,
    UNRECOVERABLE;

    /**
     * Given a specific API error and whether or not an authentication challenge has been
     * made, return the appropriate {@link com.calroto.transport.client.RetryAction}
     *
     * @param isChallenge Whether an authentication challenge has been made
     */
    public static RetryAction resolveRetryAction(ApiError error, boolean isChallenge) {
        // A challenge takes precedence over the error, which is then not read. When isChallenge is
        // false, a null error throws NullPointerException at the switch.
        if (isChallenge) {
            return RETRYABLE_CHALLENGE;
        } else {
            switch (error) {
                case REQUEST_TIMEOUT:
                case INTERNAL_SERVER_ERROR:
                case SERVICE_UNAVAILABLE:
                case STREAM_SEQ_CONTENTION:
                case EIT_NONCE_NOT_FOUND:
                    return RETRYABLE_RIGHT_NOW;
                case DEVICE_NOT_FOUND:
                case EIT_NOT_BEFORE:
                case EIT_EXPIRED:
                case DEVICE_ID_REQUIRED:
                case DEVICE_ID_MALFORMED:
                    return RETRYABLE_RECERTIFIABLE;
                // Label order does not affect matching. The cases below return the same result as
                // default, and any other ApiError, including new constants, is UNRECOVERABLE.
                default:
                    return UNRECOVERABLE;

                case USER_NOT_FOUND:
                case UNAUTHORIZED:
                case APP_DELETED:
                case APP_DISABLED:
                case APP_ID_MALFORMED:
                case APP_NOT_FOUND:
                case APP_SUSPENDED:
                case HTTP_HEADER_MALFORMED:
                case HTTP_HEADER_NOT_FOUND:
                case NONCE_LIMIT:
                    return UNRECOVERABLE;
            }
        }
    }
}
