/*
 * Tests OAMSendAlarm, which takes ALARM_MANAGER_ADDR and ALARM_MANAGER_PORT from AlarmClient.ini
 * in a given directory and sends each alarm as one UDP datagram. A local socket plays the alarm
 * manager to check the text layout and the cut of long reasons. Bad settings or arguments must
 * make SendAlarm return -1.
 */
package tortaRix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.file.Files;

import org.junit.Test;

/** Sending an alarm to the alarm manager (job 9) and the checks on its way. */
public class OAMSendAlarmTest {

	/**
	 * Writes the ini text into a fresh temporary directory and builds the sender from that
	 * directory's path.
	 */
	static OAMSendAlarm sender(String ini) throws Exception {
		File dir = Files.createTempDirectory("alarm").toFile();
		Files.write(new File(dir, "AlarmClient.ini").toPath(), ini.getBytes());
		return new OAMSendAlarm(dir.getPath());
	}

	@Test
	public void sendsTheAlarmOverUdp() throws Exception {
		try (DatagramSocket manager = new DatagramSocket(0, InetAddress.getLoopbackAddress())) {
			manager.setSoTimeout(5000);
			OAMSendAlarm alarm = sender("ALARM_MANAGER_ADDR=\"127.0.0.1\"\nALARM_MANAGER_PORT=" + manager.getLocalPort());
			assertEquals(0, alarm.SendAlarm("Billing", 7, "RAISED", "disk full"));
			DatagramPacket packet = new DatagramPacket(new byte[1024], 1024);
			manager.receive(packet);
			String text = new String(packet.getData(), 0, packet.getLength());
			// Expected text is three spaces, then the length of the fields joined by bars without
			// the timestamp, then the fields with a ten-digit timestamp after the severity. For
			// "Billing|RAISED|7|disk full" that length is 26.
			assertTrue(text, text.matches("   " + "Billing|RAISED|7|disk full".length()
					+ "Billing\\|RAISED\\|7\\|\\d{10}\\|disk full"));

			assertEquals(0, alarm.SendAlarm("Billing", 7, "RAISED", "x".repeat(300)));
			manager.receive(packet);
			// A 300-character reason arrives cut to its first 256 characters.
			assertTrue(new String(packet.getData(), 0, packet.getLength()).endsWith("|" + "x".repeat(256)));
		}
	}

	@Test
	public void refusesBadSettingsAndArguments() throws Exception {
		String good = "ALARM_MANAGER_ADDR=127.0.0.1\nALARM_MANAGER_PORT=9600\n";
		assertEquals(-1, new OAMSendAlarm("/nonexistent").SendAlarm("Billing", 7, "RAISED", "r"));
		// Each ini breaks one rule: no address, an address with three parts, an octet of 300, no
		// port, port 1024, or a port that is not a number.
		for (String ini : new String[] { "ALARM_MANAGER_PORT=9600", "ALARM_MANAGER_ADDR=127.0.0.",
				"ALARM_MANAGER_ADDR=127.0.0.300\nALARM_MANAGER_PORT=9600", "ALARM_MANAGER_ADDR=127.0.0.1",
				"ALARM_MANAGER_ADDR=127.0.0.1\nALARM_MANAGER_PORT=1024",
				"ALARM_MANAGER_ADDR=127.0.0.1\nALARM_MANAGER_PORT=port" }) {
			assertEquals(ini, -1, sender(ini).SendAlarm("Billing", 7, "RAISED", "r"));
		}
		OAMSendAlarm alarm = sender(good);
		// With good settings, each of these returns -1: a null reason, a null component, a
		// 26-character component, a null state, or severity 0.
		assertEquals(-1, alarm.SendAlarm("Billing", 7, "RAISED", null));
		assertEquals(-1, alarm.SendAlarm(null, 7, "RAISED", "r"));
		assertEquals(-1, alarm.SendAlarm("x".repeat(26), 7, "RAISED", "r"));
		assertEquals(-1, alarm.SendAlarm("Billing", 7, null, "r"));
		assertEquals(-1, alarm.SendAlarm("Billing", 0, "RAISED", "r"));
	}
}
