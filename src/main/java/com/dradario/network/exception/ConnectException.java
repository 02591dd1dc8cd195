package com.dradario.network.exception;

import com.dradario.network.entity.ConnectErrorEntity;

/**
 * Getting the connection config failed; carries what went wrong and its error code.
 */
public class ConnectException extends RuntimeException {
    private final ConnectErrorEntity connectError;

    /**
     * Unchecked, so it passes through callers that declare nothing. connectError carries the
     * collected failure details beside the message.
     */
    public ConnectException(String message, ConnectErrorEntity connectError) {
        super(message);
        this.connectError = connectError;
    }

    public ConnectErrorEntity getConnectError() {
        return connectError;
    }
}
