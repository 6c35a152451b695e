// Stand-in for the messaging SDK's identity-service error codes (the names ApiError maps).
package com.calroto.transport.thrift.identity;

public enum ErrorCode {
    AT_UNSPECIFIED_ERROR,
    AT_IDENTITY_DOES_NOT_EXIST,
    AT_ENTITY_ALREADY_EXISTS,
    AT_REQUIRED_FIELD_EMPTY,
    AT_MISSING_ACCEPT_HEADER,
    AT_UNABLE_TO_DESERIALIZE_BODY,
    AT_SERVICE_UNAVAILABLE
}
