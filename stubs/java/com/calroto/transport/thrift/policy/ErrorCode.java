// Stand-in for the messaging SDK's policy-service error codes (the names ApiError maps).
package com.calroto.transport.thrift.policy;

public enum ErrorCode {
    POLICY_UNSPECIFIED_ERROR,
    POLICY_REQUEST_TIMEOUT,
    POLICY_INTERNAL_SERVER_ERROR,
    POLICY_SERVICE_UNAVAILABLE
}
