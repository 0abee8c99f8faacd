/*
 * Publishes string maps as JSON to a direct source exchange that is bound to the destination
 * exchange, so messages routed with the destination name reach it and any Receive on it. The
 * constructor connects at once, and sendMessage reuses that channel until close.
 */
package net.evleto.axon;

import com.rabbitmq.client.ConnectionFactory;

import java.io.IOException;
import java.util.HashMap;

import org.json.JSONObject;

public class Send extends RabbitMq {
	
	private String sourceExchange;
	private String destinationExchange;
	private byte[] binaryMessage;
	
	
	public Send(String pSourceExchange, String pDestinationExchange) throws IOException{
		sourceExchange = pSourceExchange;
		destinationExchange = pDestinationExchange;
		connect();
	}
	
	public void connect() throws IOException{
		try {
			factory = new ConnectionFactory();
			factory.setHost(SERVER_ADDRESS);
			connection = factory.newConnection();
			channel = connection.createChannel();
			channel.exchangeDeclare(sourceExchange, "direct");
			// Binding fails unless the destination exchange already exists, so its Receive must
			// declare it first.
			channel.exchangeBind(destinationExchange, sourceExchange, destinationExchange);
		} catch (Exception e) {
			// A Send that cannot connect and bind is of no use: release the connection, tell the caller.
			if (connection != null) {
				connection.abort();
			}
			throw e;
		}
	}
	
	public void sendMessage(HashMap map) throws IOException{
		JSONObject jsonObject = new JSONObject(map);
		// getBytes uses the platform default charset, as does Receive's new String.
		binaryMessage = jsonObject.toString().getBytes();
		channel.basicPublish(sourceExchange, destinationExchange, null, binaryMessage);
	}
	
	public void close() throws IOException{
		try {
			channel.close();
		} finally {
			connection.close();
		}
	}

}
