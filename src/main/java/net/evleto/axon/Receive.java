/*
 * Subscribes to a direct exchange through its own queue, then loops pulling deliveries, parsing
 * each body as a JSON object, flattening it into a string map and handing it to the
 * MessageReceived callback. The constructor does all broker setup, so listenToMessages can be
 * called straight after; the loop only ends when nextDelivery or the callback throws.
 */
package net.evleto.axon;

import com.rabbitmq.client.ConnectionFactory;
import com.rabbitmq.client.QueueingConsumer;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class Receive extends RabbitMq {

	private QueueingConsumer consumer;
    private String queueName;
    private MessageReceived messageReceived;
    private String exchangeName;
	
	public Receive(MessageReceived pMessageReceived, String pExchangeName) throws IOException{
		
		messageReceived = pMessageReceived;
		exchangeName = pExchangeName;
		factory = new ConnectionFactory();
        factory.setHost(SERVER_ADDRESS);
        connection = factory.newConnection();
        channel = connection.createChannel();
        channel.exchangeDeclare(exchangeName, "direct");
        // A no-argument queueDeclare makes a server-named, exclusive, auto-delete queue, so each
        // Receive gets its own copy of messages.
        queueName = channel.queueDeclare().getQueue();
        // The routing key equals the exchange name, matching Send, which publishes with the
        // destination exchange name as key.
        channel.queueBind(queueName, exchangeName, exchangeName);
        consumer = new QueueingConsumer(channel);
        // With autoAck true, a message lost to a callback exception is not redelivered.
        channel.basicConsume(queueName, true, consumer);
	}
	
	public void listenToMessages() throws IOException, InterruptedException{
		System.out.println("Messages Listener fired...");
		while(true){
        System.out.println("[$]Waiting for the next message...");
        HashMap<String, String> receivedHashMap;
        // Blocks until a message arrives.
        QueueingConsumer.Delivery delivery = consumer.nextDelivery();
		try {
			
	        JSONObject jsonObject = new JSONObject(new String(delivery.getBody()));
			receivedHashMap = hashMapFromJSONObject(jsonObject);
			messageReceived.callBack(receivedHashMap);
			
		} catch (JSONException e) {
			// messages that are not JSON objects are ignored
		}
		}
	}
	
	/** Ends the connection, and with it the channel, once listening is over. */
	public void close() throws IOException{
		connection.close();
	}
	
	private HashMap<String, String> hashMapFromJSONObject(JSONObject pJsonObject) throws JSONException{
		
	    HashMap<String,String> map = new HashMap<String,String>();
	    Iterator iter = pJsonObject.keys();
	    
	    while(iter.hasNext())
	    {
	        String key = (String) iter.next();
	        String value = pJsonObject.getString(key);
	        map.put(key, value);
	    }
	    
	    return map;
	}
}
