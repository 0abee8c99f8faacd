/*
 * Shared base for Send and Receive, which fill in its factory, connection and channel; the broker
 * host comes from the axon.host system property.
 */
package net.evleto.axon;

import com.rabbitmq.client.Channel;
import com.rabbitmq.client.Connection;
import com.rabbitmq.client.ConnectionFactory;

public class RabbitMq {
	 protected static final String SERVER_ADDRESS = System.getProperty("axon.host", "broker.example");
	 protected ConnectionFactory factory;
	 protected Connection connection;
	 protected Channel channel;
}
