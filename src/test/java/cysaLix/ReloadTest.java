/*
 * Reloads a running client's licence twice. After RELOAD the client sends RELOAD_ACK, the Peer
 * acknowledges the next ALIVE, and then grants the new licence as at start. Changing only
 * parameter 3's threshold gives event 605 and keeps parameter 2's registration and value. Changing
 * its interval gives event 604, deletes the statistics file, and clears parameter 2's registration
 * and value.
 */
package cysaLix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.comviva.tlv.TLVChain;

import java.util.concurrent.TimeUnit;

import org.junit.Test;

/** Licence reload from the server (job 7): validation again and the new licence compared. */
public class ReloadTest {
	Peer peer;

	@Test
	public void comparesTheReloadedLicence() throws Exception {
		peer = new Peer();
		int[] event = { 2, 100, LC_IDs.INTERVAL_DIRECT };
		CysaLix client = peer.startClient(Peer.licence("31/12/2099", event, new int[] { 3, 5, LC_IDs.INTERVAL_SECOND }));
		assertEquals(0, client.LC_Set_Param_Info(2, LC_IDs.INPUT_CURRENT, -1, 0));
		assertEquals(0, client.LC_Update_Param(2, 9));

		// Only parameter 3's threshold changes, from 5 to 50. Parameter 2 stays registered, so
		// registering again returns 2, and its value 9 is still reported.
		reload(Peer.licence("31/12/2099", event, new int[] { 3, 50, LC_IDs.INTERVAL_SECOND }));
		assertEquals("605/-2", peer.events.poll(5, TimeUnit.SECONDS));
		assertEquals(9, peer.query(2));
		assertEquals(2, client.LC_Set_Param_Info(2, LC_IDs.INPUT_CURRENT, -1, 0));

		// Created so that its absence after the reload shows the client deleted it.
		peer.statistics.createNewFile();
		reload(Peer.licence("31/12/2099", event, new int[] { 3, 5, LC_IDs.INTERVAL_MINUTE }));
		assertEquals("604/-2", peer.events.poll(5, TimeUnit.SECONDS));
		assertFalse(peer.statistics.exists());
		assertEquals(0, client.LC_Set_Param_Info(2, LC_IDs.INPUT_CURRENT, -1, 0));
		assertEquals(0, peer.query(2));
	}

	/** Sends RELOAD, acknowledges the next ALIVE, then grants the new licence. */
	void reload(TLVChain licence) throws Exception {
		peer.send(Peer.chain(LC_IDs.RELOAD_ID));
		assertTrue(Peer.string(peer.expect(LC_IDs.RELOAD_ID, -1), LC_IDs.RELOAD_ID).equals("RELOAD_ACK"));
		peer.expect(LC_IDs.ALIVE_ID, -1);
		peer.send(Peer.chain(LC_IDs.ALIVE_ID, LC_IDs.PROCESS_ID, (int) ProcessHandle.current().pid()));
		// grant reads the new validation request and query, and points the Peer's client address
		// at their sender.
		peer.grant(licence);
	}
}
