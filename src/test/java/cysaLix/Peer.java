package cysaLix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.comviva.tlv.TLV;
import com.comviva.tlv.TLVChain;

import java.io.File;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketAddress;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.FutureTask;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * A License Server peer inside a test: it writes the test's own configuration
 * directory (free ports, Alive_Timer=1), answers the client's messages on
 * 127.0.0.1 and listens as the alarm manager.
 */
final class Peer {
	static final InetAddress LOCAL = InetAddress.getLoopbackAddress();

	final File dir;
	final File conf;
	final File statistics;
	final File expired;
	final DatagramSocket server;
	final DatagramSocket alarms;
	/** events the callback received, as "eventID/paramID" */
	final BlockingQueue<String> events = new LinkedBlockingQueue<>();
	final LC_CallBack callBack = (eventID, paramID) -> events.add(eventID + "/" + paramID);
	/** the client's main channel, and the sender of the last message expected */
	SocketAddress client, sender;

	/** @param confLines lines appended to CysaLix.conf, overriding its keys */
	Peer(String... confLines) throws IOException {
		dir = Files.createTempDirectory("cysaLix").toFile();
		conf = new File(dir, "conf");
		conf.mkdir();
		statistics = new File(dir, "statistics.dat");
		expired = new File(dir, "expired");
		server = new DatagramSocket(0, LOCAL);
		alarms = new DatagramSocket(0, LOCAL);
		write("CysaLix.conf", "Server_IP=127.0.0.1\nServer_Port=" + server.getLocalPort()
				+ "\nComponent_Name=TestComponent\nStatistics_File=" + statistics
				+ "\nExpiry_Script=" + dir + "/expiry.sh\nAlive_Timer=1\n" + String.join("\n", confLines));
		write("log4j.properties", "log4j.rootLogger=INFO, console\n"
				+ "log4j.appender.console=org.apache.log4j.ConsoleAppender\n"
				+ "log4j.appender.console.layout=org.apache.log4j.SimpleLayout\n");
		write("AlarmClient.ini", "ALARM_MANAGER_ADDR=127.0.0.1\nALARM_MANAGER_PORT=" + alarms.getLocalPort());
		Files.write(new File(dir, "expiry.sh").toPath(),
				("#!/bin/sh\necho expired >> " + expired + "\n").getBytes());
		new File(dir, "expiry.sh").setExecutable(true);
	}

	void write(String name, String text) throws IOException {
		Files.write(new File(conf, name).toPath(), text.getBytes());
	}

	/** Starts a client in this JVM and answers its validation and query with the licence. */
	CysaLix startClient(TLVChain licence) throws Exception {
		CysaLix client = new CysaLix(conf.getPath());
		FutureTask<Integer> start = new FutureTask<>(() -> client.LC_Initiation("TestProduct", callBack));
		new Thread(start).start();
		grant(licence);
		assertEquals(0, (int) start.get(15, TimeUnit.SECONDS));
		// the client starts its timers on its loop's next turn, after LC_Initiation returns
		java.lang.reflect.Field timer = LC_Thread.class.getDeclaredField("timerObj");
		timer.setAccessible(true);
		long end = System.nanoTime() + TimeUnit.SECONDS.toNanos(15);
		while (null == timer.get(client.threadObject)) {
			assertTrue("the client's timers did not start", System.nanoTime() < end);
			Thread.sleep(10);
		}
		return client;
	}

	/** Answers a validation request with id 0 and the query with the licence. */
	byte[] grant(TLVChain licence) throws IOException {
		byte[] request = expect(LC_IDs.PRODUCT_ID, -1);
		client = sender;
		send(chain(LC_IDs.VALID_LICENSE));
		expect(LC_IDs.QUERY_ID, -1);
		send(licence);
		return request;
	}

	/**
	 * @param params for each parameter {id, threshold, interval}
	 * @return the licence information message's fields (id 7), features 1 Voice and 2 Data
	 */
	static TLVChain licence(String endDate, int[]... params) throws IOException {
		TLVChain fields = new TLVChain();
		fields.addString(LC_IDs.MODEL_ID, "Subscription");
		fields.addString(LC_IDs.START_DATE, "01/01/2026");
		fields.addString(LC_IDs.END_DATE, endDate);
		fields.addInt(LC_IDs.TOTAL_FEATURES, 2);
		TLVChain features = new TLVChain();
		features.addString(1, "Voice");
		features.addString(2, "Data");
		fields.addTLVChain(LC_IDs.FEATURE_VALUE, wrap(features));
		fields.addInt(LC_IDs.TOTAL_PARAMS, params.length);
		TLVChain thresholds = new TLVChain();
		TLVChain intervals = new TLVChain();
		for (int[] param : params) {
			thresholds.addInt(param[0], param[1]);
			intervals.addInt(param[0], param[2]);
		}
		fields.addTLVChain(LC_IDs.PARAM_VALUE, wrap(thresholds));
		fields.addTLVChain(LC_IDs.PARAM_TIME, wrap(intervals));
		return fields;
	}

	/** @return a message's fields: the id first with an int value, then tag, value pairs */
	static TLVChain chain(int id, int... tagValues) throws IOException {
		TLVChain fields = new TLVChain();
		fields.addInt(id, id);
		for (int i = 0; i < tagValues.length; i += 2) {
			fields.addInt(tagValues[i], tagValues[i + 1]);
		}
		return fields;
	}

	static TLVChain wrap(TLVChain fields) throws IOException {
		TLVChain message = new TLVChain();
		message.addTLVChain(LC_IDs.REQ_TAG_ID, fields);
		return message;
	}

	/** Sends the fields, wrapped in one TLV, to the client. */
	void send(TLVChain fields) throws IOException {
		send(fields, client);
	}

	void send(TLVChain fields, SocketAddress to) throws IOException {
		byte[] data = wrap(fields).toByteArray();
		server.send(new DatagramPacket(data, data.length, to));
	}

	/**
	 * Receives until a message with the id (byte 3) comes, with the param id in
	 * tag 19 when param is not -1; fails after 15 s.
	 */
	byte[] expect(int id, int param) throws IOException {
		byte[] message = receive(id, param, 15000);
		if (null == message) {
			fail("no message with id " + id + " for param " + param);
		}
		return message;
	}

	/** @return the message with the id (and param id unless -1), or null after ms */
	byte[] receive(int id, int param, long ms) throws IOException {
		long end = System.currentTimeMillis() + ms;
		byte[] buffer = new byte[1024];
		while (System.currentTimeMillis() < end) {
			DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
			server.setSoTimeout((int) Math.max(1, end - System.currentTimeMillis()));
			try {
				server.receive(packet);
			} catch (SocketTimeoutException e) {
				return null;
			}
			byte[] message = java.util.Arrays.copyOf(buffer, packet.getLength());
			if ((byte) id == message[3] && (-1 == param || param == value(message, LC_IDs.PARAM_ID))) {
				sender = packet.getSocketAddress();
				return message;
			}
		}
		return null;
	}

	/** @return the message's field with the tag, or null */
	static TLV field(byte[] message, int tag) {
		for (TLV field : TLVChain.parseTlv(message)) {
			if (tag == field.getType()) {
				return field;
			}
		}
		return null;
	}

	static int value(byte[] message, int tag) throws IOException {
		return field(message, tag).getValueInt();
	}

	static String string(byte[] message, int tag) throws IOException {
		return field(message, tag).getValueString();
	}

	/** Asks for the parameter's value (id 22) and returns the client's answer (tags 19, 20). */
	int query(int param) throws IOException {
		send(chain(LC_IDs.PARAM_QUERY_ID, LC_IDs.PARAM_ID, param));
		return value(expect(LC_IDs.PARAM_ID, param), LC_IDs.PARAM_VALUE);
	}

	/** @return the next alarm's text, or null after ms */
	String alarm(int ms) throws IOException {
		byte[] buffer = new byte[1024];
		DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
		alarms.setSoTimeout(ms);
		try {
			alarms.receive(packet);
		} catch (SocketTimeoutException e) {
			return null;
		}
		return new String(buffer, 0, packet.getLength(), StandardCharsets.UTF_8);
	}

	int expiryRuns() throws IOException {
		return expired.exists() ? Files.readAllLines(expired.toPath()).size() : 0;
	}

	/** Starts the example application in a child JVM working in this directory. */
	Process example(String product) throws IOException {
		return new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(), "-cp",
				System.getProperty("java.class.path"), "CysaLixExample", product)
				.directory(dir).redirectErrorStream(true).start();
	}

	/** @return what the child printed until it exited, after checking its exit status */
	static String output(Process child, int status) throws Exception {
		assertTrue("child did not exit", child.waitFor(60, TimeUnit.SECONDS));
		assertEquals(status, child.exitValue());
		return new String(child.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
	}
}
