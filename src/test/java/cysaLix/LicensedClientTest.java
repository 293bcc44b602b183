/*
 * All tests share one client, started in this JVM by a Peer in @BeforeClass, so each test uses its
 * own parameter ids to keep registrations and values apart. The licence grants ids 11 to 18. A
 * statistics file written before the start gives id 17 a stored value. Tests register parameters,
 * report values, and answer or ignore THRESHOLD_EXCEED messages. They then check callback events,
 * Peer queries, expiry script runs and the rewritten statistics file.
 */
package cysaLix;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeSet;
import java.util.concurrent.TimeUnit;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * A client licensed by the test's peer, in this JVM: licence information,
 * parameters, interval monitoring, server errors and the statistics file.
 * Each test uses its own parameters.
 */
public class LicensedClientTest {
	static Peer peer;
	static CysaLix client;
	/**
	 * The client runs in this JVM, so this is the process id it puts in its messages.
	 */
	static final int PID = (int) ProcessHandle.current().pid();

	@BeforeClass
	public static void start() throws Exception {
		peer = new Peer();
		// statistics left by an earlier run: parameter 17 had the value 33
		ParamInfo stored = new ParamInfo(100, LC_IDs.INTERVAL_DIRECT);
		stored.setCurrentValue(33);
		HashMap<Integer, ParamInfo> statistics = new HashMap<>();
		statistics.put(17, stored);
		try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(peer.statistics))) {
			out.writeObject(statistics);
		}
		// Thresholds are sized for the tests: 11 at 5 is reached by differential updates 2 then 3,
		// 15 at 2 by one update of 2, 13 at 3 by one update of 5, and 14 at 1000 is never reached
		// by 7.
		client = peer.startClient(Peer.licence("31/12/2099",
				new int[] { 11, 5, LC_IDs.INTERVAL_DIRECT }, new int[] { 12, 100, LC_IDs.INTERVAL_DIRECT },
				new int[] { 13, 3, LC_IDs.INTERVAL_SECOND }, new int[] { 14, 1000, LC_IDs.INTERVAL_SECOND },
				new int[] { 15, 2, LC_IDs.INTERVAL_DIRECT }, new int[] { 16, 10, LC_IDs.INTERVAL_MINUTE },
				new int[] { 17, 100, LC_IDs.INTERVAL_DIRECT }, new int[] { 18, 10, LC_IDs.INTERVAL_HOUR }));
	}

	@Test
	public void givesTheLicenceInformation() throws Exception {
		LC_AppLicenseInfo info = client.LC_Get_License_Info();
		assertEquals(new TreeSet<>(java.util.Arrays.asList(11, 12, 13, 14, 15, 16, 17, 18)),
				new TreeSet<>(java.util.Arrays.asList(info.getParamIDs())));
		assertEquals(Map.of(1, "Voice", 2, "Data"), info.getFeatures());
	}

	@Test
	public void registersAParameterOnce() {
		// An update before registration returns 2, and so does a second registration of the same
		// id, so each id registers once.
		assertEquals(2, client.LC_Update_Param(16, 1));
		assertEquals(0, client.LC_Set_Param_Info(16, 1, 1, 1));
		assertEquals(0, client.LC_Update_Param(16, 1));
		assertEquals(2, client.LC_Set_Param_Info(16, 1, 1, 1));
	}

	@Test
	public void refusesBadRegistrations() {
		// Return code 2 is the refusal. Each case changes one argument from a valid event
		// registration of input 1, reset -1 and reload 0.
		assertEquals(2, client.LC_Set_Param_Info(17, 3, -1, 0)); // input type
		assertEquals(2, client.LC_Set_Param_Info(17, 1, 2, 0)); // reset type
		assertEquals(2, client.LC_Set_Param_Info(17, 1, -1, 2)); // reload
		assertEquals(2, client.LC_Set_Param_Info(99, 1, -1, 0)); // unknown id
		assertEquals(2, client.LC_Set_Param_Info(17, 1, 0, 0)); // event parameter resets only with -1
		assertEquals(2, client.LC_Set_Param_Info(18, 1, -1, 0)); // -1 only for event parameters
		assertEquals(2, client.LC_Update_Param(99, 1));
	}

	@Test
	public void reportsValuesAndActsAtOnceOnAnEventThreshold() throws Exception {
		assertEquals(0, client.LC_Set_Param_Info(12, LC_IDs.INPUT_CURRENT, -1, 0));
		// Current input replaces the value, so after 40 then 50 the query returns 50, not 90.
		assertEquals(0, client.LC_Update_Param(12, 40));
		assertEquals(0, client.LC_Update_Param(12, 50));
		assertEquals(50, peer.query(12));

		assertEquals(0, client.LC_Set_Param_Info(11, LC_IDs.INPUT_DIFFERENTIAL, -1, 0));
		// Differential input adds to the value. 2 stays under threshold 5 with no exceed for 300
		// ms. Adding 3 reaches 5 and the exceed comes at once.
		assertEquals(0, client.LC_Update_Param(11, 2));
		assertEquals(2, peer.query(11));
		assertNull(peer.receive(LC_IDs.THRESHOLD_EXCEED_ID, 11, 300));
		assertEquals(0, client.LC_Update_Param(11, 3));
		byte[] exceed = peer.expect(LC_IDs.THRESHOLD_EXCEED_ID, 11);
		assertEquals(PID, Peer.value(exceed, LC_IDs.PROCESS_ID));
		// Acknowledging to the address the exceed came from stops repeats for 1.5 s, and the value
		// is reset to 0.
		peer.send(Peer.chain(LC_IDs.THRESHOLD_EXCEED_ID, LC_IDs.PARAM_ID, 11), peer.sender);
		assertNull(peer.receive(LC_IDs.THRESHOLD_EXCEED_ID, 11, 1500));
		assertEquals(0, peer.query(11));
	}

	@Test
	public void runsTheExpiryScriptWhenAThresholdExceedIsNotAcknowledged() throws Exception {
		assertEquals(0, client.LC_Set_Param_Info(15, LC_IDs.INPUT_CURRENT, -1, 0));
		int runs = peer.expiryRuns();
		// Deleted so the file read at the end must have been written again by the client after
		// this expiry.
		peer.statistics.delete();
		assertEquals(0, client.LC_Update_Param(15, 2));
		// Leaving the exceed unacknowledged, the Peer takes RETRY_COUNTER + 1 copies. After that
		// the callback gets event 602 for id 15 and the script runs once more.
		for (int i = 0; i <= LC_IDs.RETRY_COUNTER; i++) {
			peer.expect(LC_IDs.THRESHOLD_EXCEED_ID, 15);
		}
		assertEquals("602/15", peer.events.poll(5, TimeUnit.SECONDS));
		assertEquals(runs + 1, peer.expiryRuns());
		Thread.sleep(500);
		assertEquals(0, statistics().get(15).getCurrentValue());
	}

	@Test
	public void checksIntervalParametersAtEachIntervalsEnd() throws Exception {
		assertEquals(0, client.LC_Set_Param_Info(13, LC_IDs.INPUT_CURRENT, 1, 0));
		assertEquals(0, client.LC_Update_Param(13, 5));
		peer.expect(LC_IDs.THRESHOLD_EXCEED_ID, 13);
		peer.send(Peer.chain(LC_IDs.THRESHOLD_EXCEED_ID, LC_IDs.PARAM_ID, 13), peer.sender);
		// With reset type 1, the value 5 that reached threshold 3 is cleared, so no further exceed
		// comes over 2.5 s of one-second interval ends.
		assertNull(peer.receive(LC_IDs.THRESHOLD_EXCEED_ID, 13, 2500)); // reset type 1: value set to 0
	}

	@Test
	public void keepsTheIntervalsValueWithResetTypeZero() throws Exception {
		assertEquals(0, client.LC_Set_Param_Info(14, LC_IDs.INPUT_CURRENT, 0, 0));
		assertEquals(0, client.LC_Update_Param(14, 7));
		// With reset type 0, the value 7 is still reported after two seconds, which is past at
		// least one interval end.
		Thread.sleep(2000);
		assertEquals(7, peer.query(14));
	}

	@Test
	public void runsTheExpiryScriptWhenTheServerReportsTheLicenceExpired() throws Exception {
		int runs = peer.expiryRuns();
		// A LICENSE_EXPIRED error gives callback event 600 with param id -2 and one more expiry
		// script run.
		peer.send(Peer.chain(LC_IDs.ERROR_ID, LC_IDs.ERROR_ID, LC_IDs.LICENSE_EXPIRED));
		assertEquals("600/-2", peer.events.poll(5, TimeUnit.SECONDS));
		assertEquals(runs + 1, peer.expiryRuns());
	}

	@Test(timeout = 20000)
	public void runsTheExpiryScriptToItsEndAndReportsItsExitStatus() throws Exception {
		File script = new File(peer.conf, "verbose.sh");
		// The script writes 100000 lines to stdout and to stderr, enough to fill pipe buffers if
		// left unread. The test therefore finishes within 20 s only if the run reaches its end.
		peer.write(script.getName(), "#!/bin/sh\nyes | head -n 100000\nyes | head -n 100000 >&2\n");
		script.setExecutable(true);
		assertEquals(0, LC_Utility.start_Script(script.getPath()));
		peer.write(script.getName(), "#!/bin/sh\nexit $1\n");
		// The script path and its argument go in one string. Exit status 3 and a missing script
		// both give 2, and exit status 0 gives 0.
		assertEquals(2, LC_Utility.start_Script(script.getPath() + " 3"));
		assertEquals(0, LC_Utility.start_Script(script.getPath() + " 0"));
		assertEquals(2, LC_Utility.start_Script(peer.dir + "/missing.sh"));
	}

	@Test
	public void restoresAndWritesTheStatisticsFile() throws Exception {
		// 33 comes from the file written in start, so the client restored it when it started.
		assertEquals(33, peer.query(17));
		int runs = peer.expiryRuns();
		peer.statistics.delete();
		// A TOTAL_THRESHOLD_EXCEED error for id 17 gives event 603/17 but no script run, unlike
		// 600 and 602. The statistics file rewritten afterwards still holds 33.
		peer.send(Peer.chain(LC_IDs.ERROR_ID, LC_IDs.ERROR_ID, LC_IDs.TOTAL_THRESHOLD_EXCEED, LC_IDs.PARAM_ID, 17));
		assertEquals("603/17", peer.events.poll(5, TimeUnit.SECONDS));
		Thread.sleep(500);
		assertEquals(runs, peer.expiryRuns());
		assertEquals(33, statistics().get(17).getCurrentValue());
	}

	@SuppressWarnings("unchecked")
	static HashMap<Integer, ParamInfo> statistics() throws Exception {
		try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(peer.statistics))) {
			return (HashMap<Integer, ParamInfo>) in.readObject();
		}
	}
}
