/*
 * Listener contract: Receive passes each incoming JSON message, flattened into a map, to
 * callBack(Map).
 */
package net.evleto.axon;

import java.io.IOException;
import java.util.Map;

public interface MessageReceived {
	public void listenToMessages() throws IOException, InterruptedException;
	public void callBack(Map receivedMap) throws IOException;
	public void callBack(String pMessage) throws IOException;

}
