/*
 * Integration tests that start Receive listeners on daemon threads, each feeding delivered maps
 * into its own blocking queue, then publish through a Send and poll the queues with a timeout.
 */
package net.evleto.axon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;

/**
 * Runs against the broker named by axon.host; each run uses exchange names of its own.
 */
public class SendReceiveTest {

	private final String source = "axon.test.source." + System.nanoTime();
	private final String destination = "axon.test.destination." + System.nanoTime();
	private Send send;

	/** Removes this test's exchanges from the broker, whether the test passed or not. */
	@After
	public void deleteExchanges() throws Exception {
		// Deletion goes through the test's Send channel, so it has to happen before close.
		send.channel.exchangeDelete(source);
		send.channel.exchangeDelete(destination);
		send.close();
	}

	/** Starts a Receive on the destination exchange whose maps land on pQueue. */
	private void listen(final BlockingQueue<Map> pQueue) throws Exception {
		final Receive receive = new Receive(new MessageReceived() {
			public void listenToMessages() {}
			public void callBack(Map receivedMap) { pQueue.add(receivedMap); }
			public void callBack(String pMessage) {}
		}, destination);
		Thread thread = new Thread(new Runnable() {
			public void run() {
				try { receive.listenToMessages(); } catch (Exception e) {}
			}
		});
		// The listener loop blocks, so a daemon thread keeps it from holding the JVM open.
		thread.setDaemon(true);
		thread.start();
	}

	private static HashMap<String, Object> map(String pKey, Object pValue) {
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put(pKey, pValue);
		return map;
	}

	@Test
	public void eachReceiveGetsEverySentMapInOrder() throws Exception {
		// No Receive has declared the destination exchange yet, so constructing a Send is expected
		// to throw IOException.
		try {
			new Send(source, destination);
			fail("bound to a destination exchange that does not exist yet");
		} catch (IOException expected) {
		}
		BlockingQueue<Map> first = new LinkedBlockingQueue<Map>();
		BlockingQueue<Map> second = new LinkedBlockingQueue<Map>();
		listen(first);
		listen(second);
		send = new Send(source, destination);
		send.sendMessage(map("name", "ann"));
		send.sendMessage(map("city", "oslo"));
		// Each listener must get both maps, name before city; poll returns null after ten seconds,
		// failing the assertion.
		for (BlockingQueue<Map> queue : java.util.Arrays.asList(first, second)) {
			assertEquals(map("name", "ann"), queue.poll(10, TimeUnit.SECONDS));
			assertEquals(map("city", "oslo"), queue.poll(10, TimeUnit.SECONDS));
		}
	}

	@Test
	public void skipsBodiesThatAreNotObjectsOfStrings() throws Exception {
		BlockingQueue<Map> received = new LinkedBlockingQueue<Map>();
		listen(received);
		send = new Send(source, destination);
		// A raw non-JSON body and then a map with a non-string value are both expected to be
		// dropped, so the first map delivered should be the name map.
		send.channel.basicPublish(destination, destination, null, "not json".getBytes());
		send.sendMessage(map("count", 3));
		send.sendMessage(map("name", "ann"));
		assertEquals(map("name", "ann"), received.poll(10, TimeUnit.SECONDS));
	}
}
