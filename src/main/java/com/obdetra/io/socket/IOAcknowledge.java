package com.obdetra.io.socket;

/**
 * The Interface IOAcknowledge.
 * 
 * An Acknowledge instance is used when a message or event is sent and the
 * sender wants a callback to be executed once the receiver has received
 * the data. 
 */
public interface IOAcknowledge {
	
	/**
	 * Acknowledge.
	 *
	 * @param args the arguments
	 */
	public void ack( Object ...args );
}
