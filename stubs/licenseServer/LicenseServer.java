/*
 * Stand-in for the License Server, which can't be had. It always refuses: it
 * listens for UDP datagrams on Server_IP and Server_Port of
 * <confDir>/CysaLix.conf and answers each with a message whose id (byte 3,
 * the first field's tag) is -1, INVALID_LICENSE. It never grants a licence.
 *
 * Usage: java licenseServer.LicenseServer [confDir]   (default ./conf)
 */
package licenseServer;

import com.comviva.tlv.TLVChain;

import java.io.FileInputStream;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.util.Properties;

public final class LicenseServer {
	private static final int INVALID_LICENSE = -1;

	public static void main(String[] args) throws IOException {
		String confDir = (args.length > 0) ? args[0] : "./conf";
		Properties conf = new Properties();
		FileInputStream in = new FileInputStream(confDir + "/CysaLix.conf");
		conf.load(in);
		in.close();
		InetSocketAddress address = new InetSocketAddress(conf.getProperty("Server_IP").trim(),
				Integer.parseInt(conf.getProperty("Server_Port").trim()));

		TLVChain refusal = new TLVChain();
		refusal.addString(INVALID_LICENSE, "INVALID_LICENSE");
		TLVChain message = new TLVChain();
		message.addTLVChain(2, refusal);
		byte[] answer = message.toByteArray();

		DatagramSocket socket = new DatagramSocket(address);
		System.out.println("License Server stand-in on " + address + ": refusing every request");
		byte[] buffer = new byte[1024];
		while (true) {
			DatagramPacket request = new DatagramPacket(buffer, buffer.length);
			socket.receive(request);
			socket.send(new DatagramPacket(answer, answer.length, request.getSocketAddress()));
			System.out.println("Refused a request from " + request.getSocketAddress());
		}
	}
}
