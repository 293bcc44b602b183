/*
 * Checks the return code of LC_ReadConfig.read_Config_File on CysaLix.conf files written by Peer.
 * A complete base file plus harmless extras gives RETURN_OK. Each bad value, each missing key and
 * a missing directory give CONFIG_ERROR.
 */
package cysaLix;

import static org.junit.Assert.assertEquals;

import java.io.File;

import org.junit.Test;

/** LC_ReadConfig's checks of CysaLix.conf. */
public class ConfigurationTest {

	/**
	 * Peer appends the lines after its complete base settings, so each case changes one key while
	 * the other five keep valid values.
	 */
	static int read(String... lines) throws Exception {
		Peer peer = new Peer(lines);
		return new LC_ReadConfig(peer.conf.getPath()).read_Config_File();
	}

	@Test
	public void acceptsValuesWithQuotesAndComments() throws Exception {
		assertEquals(LC_IDs.RETURN_OK, read("Server_IP=\"127.0.0.1\" # loopback", "Alive_Timer=10"));
	}

	@Test
	public void refusesBadValues() throws Exception {
		// Each entry breaks one key: an address with three parts, an octet of 256, ports 1024 and
		// 65536, an empty name, a statistics path in a missing directory or naming a directory, an
		// expiry script that is missing, a directory or a fresh file not marked executable, and
		// timers of 0, 11 or a word.
		String[] bad = { "Server_IP=127.0.0", "Server_IP=127.0.0.256", "Server_Port=1024", "Server_Port=65536",
				"Component_Name=", "Statistics_File=/nonexistent/statistics.dat", "Statistics_File=/tmp",
				"Expiry_Script=/nonexistent.sh", "Expiry_Script=/tmp", "Expiry_Script=" + File.createTempFile("plain", ".sh"),
				"Alive_Timer=0", "Alive_Timer=11", "Alive_Timer=one" };
		for (String line : bad) {
			assertEquals(line, LC_IDs.CONFIG_ERROR, read(line));
		}
	}

	@Test
	public void refusesMissingKeysAndFile() throws Exception {
		for (String key : new String[] { "Server_IP", "Server_Port", "Component_Name", "Statistics_File",
				"Expiry_Script", "Alive_Timer" }) {
			Peer peer = new Peer();
			java.nio.file.Path conf = new File(peer.conf, "CysaLix.conf").toPath();
			// Drops every line that starts with the key, since this is a prefix match, and writes
			// the rest back over the file.
			java.nio.file.Files.write(conf, java.nio.file.Files.readAllLines(conf).stream()
					.filter(line -> !line.startsWith(key)).collect(java.util.stream.Collectors.toList()));
			assertEquals(key, LC_IDs.CONFIG_ERROR, new LC_ReadConfig(peer.conf.getPath()).read_Config_File());
		}
		assertEquals(LC_IDs.CONFIG_ERROR, new LC_ReadConfig("/nonexistent").read_Config_File());
	}
}
