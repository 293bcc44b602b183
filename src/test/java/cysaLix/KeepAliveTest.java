/*
 * Drives a client in this JVM whose licence END_DATE is today, with Alive_Timer=1, while the Peer
 * answers its ALIVE messages. Acknowledgements carrying the right process id keep alarms away.
 * Acknowledgements carrying another id raise "License Server not running" and then "Product
 * License has expired", with one run of the expiry script. A later "not running" alarm does not
 * run the script again.
 */
package cysaLix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;

/** Keep-alive of a licensed client whose licence ends today (job 6). */
public class KeepAliveTest {

	@Test
	public void alarmsWhenTheServerFallsSilentAndRunsTheExpiryScriptOnce() throws Exception {
		Peer peer = new Peer();
		String today = new SimpleDateFormat("dd/MM/yyyy").format(new Date());
		peer.startClient(Peer.licence(today, new int[] { 1, 10, LC_IDs.INTERVAL_DIRECT }));
		int pid = (int) ProcessHandle.current().pid();

		// acknowledged: no alarm for more than six Alive_Timer periods
		for (int i = 0; i < 8; i++) {
			byte[] alive = peer.expect(LC_IDs.ALIVE_ID, -1);
			assertEquals("ALIVE", Peer.string(alive, LC_IDs.ALIVE_ID));
			assertEquals(pid, Peer.value(alive, LC_IDs.PROCESS_ID));
			// Each ALIVE is answered with this JVM's process id, which is the value the client put
			// in its own message.
			peer.send(Peer.chain(LC_IDs.ALIVE_ID, LC_IDs.PROCESS_ID, pid));
		}
		assertNull(peer.alarm(1));

		// acknowledged with another PID: as if the server were silent
		String alarm = null;
		// For at most 12 seconds, answers each ALIVE with pid + 1 and polls the alarm socket for 1
		// ms per turn, until the first alarm arrives.
		for (long end = System.currentTimeMillis() + 12000; null == alarm && System.currentTimeMillis() < end;) {
			if (null != peer.receive(LC_IDs.ALIVE_ID, -1, 500)) {
				peer.send(Peer.chain(LC_IDs.ALIVE_ID, LC_IDs.PROCESS_ID, pid + 1));
			}
			alarm = peer.alarm(1);
		}
		assertTrue(alarm, alarm.matches(" {3}\\d+Licensing\\|RAISED\\|2\\|\\d+\\|ID \\[TestProduct\\] "
				+ "License Server not running"));
		alarm = peer.alarm(2000);
		assertTrue(alarm, alarm.matches(" {3}\\d+TestComponent\\|RAISED\\|3\\|\\d+\\|ID \\[TestProduct\\] "
				+ "Product License has expired"));
		// expiryRuns counts the lines the expiry script appended, so 1 means exactly one run.
		assertEquals(1, peer.expiryRuns());

		assertTrue(peer.alarm(10000).endsWith("License Server not running"));
		assertNull(peer.alarm(1000));
		assertEquals(1, peer.expiryRuns());
	}
}
