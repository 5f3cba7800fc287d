package com.obdetra.io.socket;

/**
 * The error that IOCallback.onError reports: the connection could not be made or broke.
 */
public class SocketIOException extends Exception {

	public SocketIOException(String message, Throwable cause) {
		super(message, cause);
	}
}
