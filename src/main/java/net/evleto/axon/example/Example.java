/*
 * Command-line driver for the library: "listen" builds a Receive on the named exchange with itself
 * as the callback target and blocks, printing each map or string handed back, while "send"
 * collects key=value arguments into a map, publishes it once through a Send and closes it.
 */
package net.evleto.axon.example;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import net.evleto.axon.MessageReceived;
import net.evleto.axon.Receive;
import net.evleto.axon.Send;

/**
 * Plays the library's caller: "listen EXCHANGE" prints each message that arrives,
 * "send SOURCE DESTINATION key=value..." sends one map.
 */
public class Example implements MessageReceived {

	private Receive receive;

	public Example(String pExchangeName) throws IOException{
		receive = new Receive(this, pExchangeName);
	}

	public void listenToMessages() throws IOException, InterruptedException{
		receive.listenToMessages();
	}

	public void callBack(Map receivedMap) throws IOException{
		System.out.println("Received " + receivedMap);
	}

	public void callBack(String pMessage) throws IOException{
		System.out.println("Received " + pMessage);
	}

	public static void main(String[] args) throws IOException, InterruptedException{
		if(args[0].equals("listen")){
			new Example(args[1]).listenToMessages();
		} else if(args[0].equals("send")){
			HashMap<String, String> map = new HashMap<String, String>();
			for(int i = 3; i < args.length; i++){
				// Limit 2 keeps any later '=' in the value, so "a=b=c" gives key "a" and value
				// "b=c".
				String[] pair = args[i].split("=", 2);
				map.put(pair[0], pair[1]);
			}
			Send send = new Send(args[1], args[2]);
			send.sendMessage(map);
			send.close();
		}
	}
}
