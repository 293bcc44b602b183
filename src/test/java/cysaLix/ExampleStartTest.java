/*
 * Runs CysaLixExample in a child JVM whose working directory is a Peer directory, so the example's
 * relative "conf" path reads the Peer's settings. In one test the Peer grants a licence and then
 * ends the child with INVALID_LICENSE_FILE. The other three check exit status 255 and the printed
 * reason in three cases: LicenseServer.main refuses, nothing answers, or the configuration is bad.
 */
package cysaLix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.InputStreamReader;

import licenseServer.LicenseServer;

import org.junit.Test;

/**
 * Starts under licence (job 1) and the ways a start ends in System.exit, each
 * with the example application in a child JVM.
 */
public class ExampleStartTest {

	@Test
	public void startsUnderLicenceAndExitsOnInvalidLicenseFile() throws Exception {
		Peer peer = new Peer();
		Process child = peer.example("DemoProduct");
		// The licence has one parameter, id 7, with threshold 10 and interval INTERVAL_SECOND. The
		// example registers paramIDs[0], so it prints [7].
		byte[] request = peer.grant(Peer.licence("31/12/2099", new int[] { 7, 10, LC_IDs.INTERVAL_SECOND }));

		assertEquals(LC_IDs.INIT_REQ_TAG_ID, request[0]);
		assertEquals("DemoProduct", Peer.string(request, LC_IDs.PRODUCT_ID));
		// The MAC field must be six upper-case hex pairs joined by colons. The process id must be
		// the child's, not this JVM's.
		assertTrue(Peer.string(request, LC_IDs.MAC_ID).matches("([0-9A-F]{2}:){5}[0-9A-F]{2}"));
		assertEquals(child.pid(), Peer.value(request, LC_IDs.PROCESS_ID));
		BufferedReader out = new BufferedReader(new InputStreamReader(child.getInputStream()));
		StringBuilder printed = new StringBuilder();
		// Reads until the LC_Update_Param line arrives or the stream ends. Waiting for exit
		// instead would block, because the child keeps running until the error sent below.
		for (String line; !printed.toString().contains("LC_Update_Param") && null != (line = out.readLine());) {
			printed.append(line).append('\n');
		}
		assertTrue(printed.toString(), printed.toString().contains("LC_Initiation returned 0\n"
				+ "Features {1=Voice, 2=Data}\nParameter ids [7]\nLC_Set_Param_Info returned 0\n"
				+ "LC_Update_Param returned 0"));

		// An ERROR_ID message carrying INVALID_LICENSE_FILE must make the child exit with status
		// 255 and print the code's name.
		peer.send(Peer.chain(LC_IDs.ERROR_ID, LC_IDs.ERROR_ID, LC_IDs.INVALID_LICENSE_FILE));
		assertTrue(Peer.output(child, 255).contains("INVALID_LICENSE_FILE error code received"));
	}

	@Test
	public void exitsWhenTheLicenceServerStandInRefuses() throws Exception {
		Peer peer = new Peer();
		// The Peer's socket is closed first so that LicenseServer.main can bind the Server_Port it
		// reads from the same CysaLix.conf. The thread is a daemon because main loops forever.
		peer.server.close();
		Thread standIn = new Thread(() -> {
			try {
				LicenseServer.main(new String[] { peer.conf.getPath() });
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		});
		standIn.setDaemon(true);
		standIn.start();

		String printed = Peer.output(peer.example("DemoProduct"), 255);
		assertTrue(printed, printed.contains("Product License is not valid message received from server"));
		// The refusal must end the process inside LC_Initiation, before the example prints its
		// return value.
		assertTrue(printed, !printed.contains("LC_Initiation returned"));
	}

	@Test
	public void exitsWithAnAlarmWhenNoServerAnswers() throws Exception {
		Peer peer = new Peer();
		long start = System.currentTimeMillis();
		Process child = peer.example("DemoProduct");

		String alarm = peer.alarm(30000);
		assertTrue(alarm, alarm.matches(" {3}\\d+Licensing\\|RAISED\\|2\\|\\d+\\|ID \\[DemoProduct\\] "
				+ "No validation request received, license server not running"));
		// The alarm must arrive within 30 seconds, but no sooner than 6 seconds after the child
		// was started.
		assertTrue(System.currentTimeMillis() - start >= 6000);
		assertTrue(Peer.output(child, 255).contains("No validation response received from license server"));
	}

	@Test
	public void exitsOnABadConfiguration() throws Exception {
		Peer peer = new Peer("Alive_Timer=11");
		String printed = Peer.output(peer.example("DemoProduct"), 255);
		assertTrue(printed, printed.contains("Error in reading the configuration file"));
		// After the exit, no message with the PRODUCT_ID id arrives within 100 ms, so the bad
		// configuration stopped the child before any validation request.
		assertEquals(null, peer.receive(LC_IDs.PRODUCT_ID, -1, 100));
	}
}
