package com.evrorix.socket;

/**
 * Gets "" after a successful send and an error text on failure.
 */
public interface MessageListener {
	public void Message(String msg);
}
