// Stand-in for the messaging SDK's base exception (unchecked).
package com.calroto.sdk.exceptions;

public class LayerException extends RuntimeException {
    public LayerException(String message) {
        super(message);
    }
}
