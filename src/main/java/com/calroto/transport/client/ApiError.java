/*
 * Lists the error values that client code reports, and translates error codes from three separate
 * thrift services into them. Each constant carries a fixed numeric code that getErrorCode returns.
 * fromIdentityCode takes the sync service's ErrorCode, fromPolicyCode takes the policy service's
 * and fromIdentityErrorCode takes the identity service's. Each returns null for any code it has no
 * case for. RetryAction.resolveRetryAction switches on the resulting constant to choose a retry
 * style, and switching on null throws, so a null result has to be handled before that call.
 */
package com.calroto.transport.client;

import com.calroto.transport.thrift.sync.ErrorCode;

/**
 * ApiError enumerated constants
 */
public enum ApiError {
    //
    // General errors
    //
    UNSPECIFIED_ERROR(1),
    /**
     * Numeric codes are not ordinals: REQUEST_TIMEOUT has ordinal 1 but getErrorCode returns 2, so
     * code that depends on the number must read getErrorCode, not ordinal().
     */
    REQUEST_TIMEOUT(2),
    INTERNAL_SERVER_ERROR(3),
    SERVICE_UNAVAILABLE(4),
    //
    // Sync Service Errors
    //
    EVENT_NOT_FOUND(10),
    MEMBER_ID_REQUIRED(11),
    MEMBER_NOT_FOUND(12),
    STREAM_DELETED(13),
    STREAM_NOT_FOUND(14),
    STREAM_SEQ_CONTENTION(15),
    TARGET_SEQ_REQUIRED(16),
    UNAUTHORIZED(17),
    USER_NOT_FOUND(18),
    VERSION_INCORRECT(19),
    VERSION_REQUIRED(20),
    EVENT_DELETED(21),
    CONFLICT(22),
    INVALID_CONTENT(23),
    CONTENT_NOT_FOUND(24),
    CLIENT_ID_REQUIRED(25),
    USER_BLOCKED(26),
    /**
     * The codes jump from 26 to 100 here and skip 121 below. Every constant states its number
     * explicitly, so adding or reordering entries leaves existing codes unchanged.
     */
    APP_ID_MALFORMED(100),
    APP_NOT_FOUND(101),
    DEVICE_ID_MALFORMED(102),
    DEVICE_NOT_FOUND(103),
    EIT_CLAIM_NOT_FOUND(104),
    EIT_CLAIM_WRONG_TYPE(105),
    EIT_EXPIRED(106),
    EIT_HEADER_PARAM_NOT_FOUND(107),
    EIT_HEADER_PARAM_WRONG_TYPE(108),
    EIT_HEADER_PARAM_WRONG_VALUE(109),
    EIT_KEY_DELETED(110),
    EIT_KEY_DISABLED(111),
    EIT_KEY_MALFORMED(112),
    EIT_KEY_NOT_FOUND(113),
    EIT_MALFORMED_BASE64URL(114),
    EIT_MALFORMED_JSON(115),
    EIT_NONCE_NOT_FOUND(116),
    EIT_NOT_BEFORE(117),
    EIT_PROVIDER_NOT_BOUND_TO_APP(118),
    EIT_PROVIDER_NOT_FOUND(119),
    EIT_SIGNATURE_VERIFICATION_FAILED(120),
    EIT_WRONG_JWS_PART_COUNT(122),
    HTTP_HEADER_NOT_FOUND(123),
    NONCE_LIMIT(124),
    SESSION_NOT_FOUND(125),
    DEVICE_ID_REQUIRED(126),
    HTTP_HEADER_MALFORMED(127),
    APP_DELETED(128),
    APP_DISABLED(129),
    APP_SUSPENDED(130),
    //
    // Identity Service Errors
    //
    IDENTITY_DOES_NOT_EXIST(131),
    ENTITY_ALREADY_EXISTS(132),
    REQUIRED_FIELD_EMPTY(133),
    MISSING_ACCEPT_HEADER(134),
    UNABLE_TO_DESERIALIZE_BODY(135);

    /**
     * Assigned only by the constructor, so each constant's code stays fixed for the whole run.
     */
    private int errorCode;

    private ApiError(int errorCode) {
        this.errorCode = errorCode;
    }

    /**
     * Returns the number from the constant's declaration, e.g. 15 for STREAM_SEQ_CONTENTION.
     */
    public int getErrorCode() {
        return errorCode;
    }

    /**
     * Resolve a sync service ErrorCode to an ApiError
     *
     * @param syncErrorCode ErrorCode from the sync service
     * @return ApiError for that code, or null
     */
    public static ApiError fromIdentityCode(ErrorCode syncErrorCode) {
        // Stays null unless a case below matches, and that null is what callers receive for
        // unmatched codes.
        ApiError resolution = null;
        // Switching on a null enum throws NullPointerException, so this guard makes a null input
        // return null instead.
        if (syncErrorCode != null) {
        // Most cases map a sync code to the constant of the same name. No case yields
        // VERSION_INCORRECT, VERSION_REQUIRED, NONCE_LIMIT or any identity service constant, so
        // this method never produces them.
        switch (syncErrorCode) {
            case UNSPECIFIED_ERROR:
                resolution = UNSPECIFIED_ERROR;
                break;
            case REQUEST_TIMEOUT:
                resolution = REQUEST_TIMEOUT;
                break;
            case INTERNAL_SERVER_ERROR:
                resolution = INTERNAL_SERVER_ERROR;
                break;
            case SERVICE_UNAVAILABLE:
                resolution = SERVICE_UNAVAILABLE;
                break;

            case EVENT_NOT_FOUND:
                resolution = EVENT_NOT_FOUND;
                break;
            case MEMBER_ID_REQUIRED:
                resolution = MEMBER_ID_REQUIRED;
                break;
            case MEMBER_NOT_FOUND:
                resolution = MEMBER_NOT_FOUND;
                break;
            case STREAM_DELETED:
                resolution = STREAM_DELETED;
                break;
            case STREAM_NOT_FOUND:
                resolution = STREAM_NOT_FOUND;
                break;
            case STREAM_SEQ_CONTENTION:
                resolution = STREAM_SEQ_CONTENTION;
                break;
            case TARGET_SEQ_REQUIRED:
                resolution = TARGET_SEQ_REQUIRED;
                break;
            case UNAUTHORIZED:
                resolution = UNAUTHORIZED;
                break;
            case USER_NOT_FOUND:
                resolution = USER_NOT_FOUND;
                break;
            case EVENT_DELETED:
                resolution = EVENT_DELETED;
                break;
            case CONFLICT:
                resolution = CONFLICT;
                break;
            case USER_BLOCKED:
                resolution = USER_BLOCKED;
                break;

            case APP_ID_MALFORMED:
                resolution = APP_ID_MALFORMED;
                break;
            case APP_NOT_FOUND:
                resolution = APP_NOT_FOUND;
                break;
            case DEVICE_ID_MALFORMED:
                resolution = DEVICE_ID_MALFORMED;
                break;
            case DEVICE_NOT_FOUND:
                resolution = DEVICE_NOT_FOUND;
                break;
            case EIT_CLAIM_NOT_FOUND:
                resolution = EIT_CLAIM_NOT_FOUND;
                break;
            case EIT_CLAIM_WRONG_TYPE:
                resolution = EIT_CLAIM_WRONG_TYPE;
                break;
            case EIT_EXPIRED:
                resolution = EIT_EXPIRED;
                break;
            case EIT_HEADER_PARAM_NOT_FOUND:
                resolution = EIT_HEADER_PARAM_NOT_FOUND;
                break;
            case EIT_HEADER_PARAM_WRONG_TYPE:
                resolution = EIT_HEADER_PARAM_WRONG_TYPE;
                break;
            case EIT_HEADER_PARAM_WRONG_VALUE:
                resolution = EIT_HEADER_PARAM_WRONG_VALUE;
                break;
            case EIT_KEY_DELETED:
                resolution = EIT_KEY_DELETED;
                break;
            case EIT_KEY_DISABLED:
                resolution = EIT_KEY_DISABLED;
                break;
            case EIT_KEY_MALFORMED:
                resolution = EIT_KEY_MALFORMED;
                break;
            case EIT_KEY_NOT_FOUND:
                resolution = EIT_KEY_NOT_FOUND;
                break;
            case EIT_MALFORMED_BASE64URL:
                resolution = EIT_MALFORMED_BASE64URL;
                break;
            case EIT_MALFORMED_JSON:
                resolution = EIT_MALFORMED_JSON;
                break;
            case EIT_NONCE_NOT_FOUND:
                resolution = EIT_NONCE_NOT_FOUND;
                break;
            case EIT_NOT_BEFORE:
                resolution = EIT_NOT_BEFORE;
                break;
            case EIT_PROVIDER_NOT_BOUND_TO_APP:
                resolution = EIT_PROVIDER_NOT_BOUND_TO_APP;
                break;
            case EIT_PROVIDER_NOT_FOUND:
                resolution = EIT_PROVIDER_NOT_FOUND;
                break;
            case EIT_SIGNATURE_VERIFICATION_FAILED:
                resolution = EIT_SIGNATURE_VERIFICATION_FAILED;
                break;
            case EIT_WRONG_JWS_PART_COUNT:
                resolution = EIT_WRONG_JWS_PART_COUNT;
                break;
            case HTTP_HEADER_NOT_FOUND:
                resolution = HTTP_HEADER_NOT_FOUND;
                break;
            case SESSION_NOT_FOUND:
                resolution = SESSION_NOT_FOUND;
                break;
            case DEVICE_ID_REQUIRED:
                resolution = DEVICE_ID_REQUIRED;
                break;
            case HTTP_HEADER_MALFORMED:
                resolution = HTTP_HEADER_MALFORMED;
                break;
            case APP_DELETED:
                resolution = APP_DELETED;
                break;
            case APP_DISABLED:
                resolution = APP_DISABLED;
                break;
            case APP_SUSPENDED:
                resolution = APP_SUSPENDED;
                break;

            case CLIENT_ID_REQUIRED:
                resolution = CLIENT_ID_REQUIRED;
                break;
            case CONTENT_NOT_FOUND:
                resolution = CONTENT_NOT_FOUND;
                break;
            case INVALID_CONTENT:
                resolution = INVALID_CONTENT;
                break;
            // A malformed client id is reported as CLIENT_ID_REQUIRED, because this enum has no
            // malformed-client-id constant.
            case CLIENT_ID_MALFORMED:
                resolution = CLIENT_ID_REQUIRED;
                break;
            // Any sync code without a case leaves resolution null.
            default:
                break;
        }
        }
        return resolution;
    }

    /**
     * Resolve a Policy ErrorCode to an ApiError
     *
     * @param policyCode Policy ErrorCode to be resolved
     * @return ApiError for the provided policy ErrorCode, or null
     */
    public static ApiError fromPolicyCode(com.calroto.transport.thrift.policy.ErrorCode policyCode) {
        // There is no null check here, so a null policyCode makes this switch throw
        // NullPointerException.
        switch (policyCode) {
            // Only four policy codes have counterparts, each mapped to the general constant named
            // without the POLICY_ prefix.
            case POLICY_UNSPECIFIED_ERROR:
                return UNSPECIFIED_ERROR;
            case POLICY_REQUEST_TIMEOUT:
                return REQUEST_TIMEOUT;
            case POLICY_INTERNAL_SERVER_ERROR:
                return INTERNAL_SERVER_ERROR;
            case POLICY_SERVICE_UNAVAILABLE:
                return SERVICE_UNAVAILABLE;
            // Every other policy code yields null.
            default:
                return null;
        }
    }

    /**
     * Resolve a Identity Service ErrorCode to an ApiError
     *
     * @param identityErrorCode identity service ErrorCode to be resolved
     * @return ApiError for the provided identity service error, or null
     */
    public static ApiError fromIdentityErrorCode(com.calroto.transport.thrift.identity.ErrorCode identityErrorCode) {
        // There is no null guard here either, so a null identityErrorCode throws
        // NullPointerException.
        switch (identityErrorCode) {
            // Identity codes map by dropping the AT_ prefix, e.g. AT_ENTITY_ALREADY_EXISTS becomes
            // ENTITY_ALREADY_EXISTS with code 132.
            case AT_UNSPECIFIED_ERROR:
                return UNSPECIFIED_ERROR;
            case AT_IDENTITY_DOES_NOT_EXIST:
                return IDENTITY_DOES_NOT_EXIST;
            case AT_ENTITY_ALREADY_EXISTS:
                return ENTITY_ALREADY_EXISTS;
            case AT_REQUIRED_FIELD_EMPTY:
                return REQUIRED_FIELD_EMPTY;
            case AT_MISSING_ACCEPT_HEADER:
                return MISSING_ACCEPT_HEADER;
            case AT_UNABLE_TO_DESERIALIZE_BODY:
                return UNABLE_TO_DESERIALIZE_BODY;
            // This maps to the shared general constant with code 4, not to an identity-specific
            // one.
            case AT_SERVICE_UNAVAILABLE:
                return SERVICE_UNAVAILABLE;
            // Other identity codes yield null.
            default:
                return null;
        }
    }
}
