package cysaLix;

import com.comviva.tlv.TLV;
import com.comviva.tlv.TLVChain;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * LC_Utility class provides utility methods for License Client application.
 */
class LC_Utility {
	static Logger logger = Logger.getLogger(LC_Utility.class);

	/**
	 * Used for finding out the process id of the running process
	 * 
	 * @return : process ID else -1 on error
	 */
	static int getProcessID() {
		Process execProcess = null;
		int pid = -1;
		String commands[] = { "bash", "-c", "echo $PPID" };
		try {
			execProcess = Runtime.getRuntime().exec(commands);
			execProcess.waitFor();
			if (0 != execProcess.exitValue()) {
				logger.error("Process ID determination failed ...");
			} else {
				BufferedReader execReader = new BufferedReader(
						new InputStreamReader(execProcess.getInputStream()));
				String line = execReader.readLine();
				execReader.close();
				pid = Integer.parseInt(line);
			}
			execProcess.destroy();
		} catch (Exception e) {
			logger.error("Error Finding Process Id:" + e, e);
		}
		return pid;
	}

	/**
	 * Method finds the mac id of the eth0 device or registered current machines
	 * network or inter face and returns the same as string.
	 * 
	 * @return returns mac id
	 */
	static String find_MAC() {
		String mac_id = "";
		String os_name = "";
		String interFace_name = "";

		os_name = System.getProperty("os.name");
		if (os_name.startsWith("Linux") || os_name.startsWith("Windows")) {
			interFace_name = "eth0";
		} else if (os_name.startsWith("Solaris") || os_name.startsWith("Sun")) {
			interFace_name = "bge0";
		} else {
			interFace_name = "eth0";
		}

		if (logger.isDebugEnabled()) {
			logger.debug("Operating System [" + os_name
					+ "] and interFace taken [" + interFace_name + "]");
		}
		try {
			NetworkInterface network = NetworkInterface
					.getByName(interFace_name);
			if (null == network) {
				network = NetworkInterface.getByInetAddress(InetAddress
						.getLocalHost());
			}
			if (null == network) {
				return null;
			}

			byte[] macAddr = network.getHardwareAddress();
			if (macAddr == null) {
				return null;
			}

			for (int i = 0; i < macAddr.length; i++) {
				mac_id = mac_id.concat(String.format("%02X%s", macAddr[i],
						(i < (macAddr.length - 1)) ? ":" : ""));
			}
			return mac_id.trim();
		} catch (Exception e) {
			logger.error("Error Finding MAC address:" + e, e);
			return null;
		}
	}

	/**
	 * This function prepare TLV buffer from the data passed during the
	 * LC_Initialization method
	 * 
	 * @param App_Name
	 * @param App_Instance_Identifier
	 * @param Process_Id
	 * @return TLV buffer:buffer ready for sending
	 */
	static byte[] prepare_Init_TLV_Buffer(String App_Name,
			String App_Instance_Identifier, int Process_Id) {
		TLVChain Init_Info_obj = new TLVChain();
		try {
			Init_Info_obj.addString(3, App_Name);
			Init_Info_obj.addString(5, App_Instance_Identifier);
			Init_Info_obj.addInt(11, Process_Id);

			TLVChain TLV_obj = new TLVChain();
			TLV_obj.addTLVChain(1, Init_Info_obj);
			return TLV_obj.toByteArray();
		} catch (IOException e) {
			logger.warn(e);
		}
		return null;
	}

	/**
	 * This function prepare TLV buffer from the query data during the
	 * Update_Param method
	 * 
	 * @return TLV buffer ready for sending
	 */

	static byte[] prepare_Query() {
		TLVChain Init_Info_obj = new TLVChain();
		try {
			Init_Info_obj.addString(6, "QUERY");
			TLVChain TLV_obj = new TLVChain();
			TLV_obj.addTLVChain(2, Init_Info_obj);
			return TLV_obj.toByteArray();
		} catch (IOException e) {
			logger.warn(e);
		}
		return null;
	}

	/**
	 * This function prepare TLV buffer from the data passed during the Update
	 * Param method for keep alive to validate process alive.
	 * 
	 * @param Param_ID
	 * @return TLV buffer : TV ready for sending
	 */
	static byte[] prepare_Alive(int Param_ID) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(baos);
		String Module_ID = "ALIVE";
		int Req_Mod_ID_Len = 0;
		int Req_PID_Len = 0;
		int Total_Length = 0;

		// each length covers its own 3-byte header (1-byte tag, 2-byte length)
		Req_PID_Len = 3 + 4;
		Req_Mod_ID_Len = 3 + Module_ID.length();
		Total_Length = 3 + Req_Mod_ID_Len + Req_PID_Len;
		try {
			dos.writeByte(2);
			dos.writeShort(Total_Length);
			dos.writeByte(10);
			dos.writeShort(intToShort(Req_Mod_ID_Len));
			dos.writeBytes(Module_ID);
			dos.writeByte(11);
			dos.writeShort(intToShort(Req_PID_Len));
			dos.writeInt(Param_ID);
			return baos.toByteArray();

		} catch (IOException e) {
			System.out
					.println("I/O exception (formTlvBuffer method): " + e);
			return null;
		} finally {
			try {
				if (dos != null) {
					dos.close();
				}
				if (baos != null) {
					baos.close();
				}
			} catch (IOException k) {
			}
		}
	}

	/**
	 * This function prepare TLV buffer from the data passed during the
	 * ResetParamValue for acknowledging reset value trigger
	 * 
	 * @return TLV buffer : TV ready for sending
	 */
	static byte[] prepare_Reload_Ack() {
		TLVChain Init_Info_obj = new TLVChain();
		try {
			Init_Info_obj.addString(13, "RELOAD_ACK");
			TLVChain TLV_obj = new TLVChain();
			TLV_obj.addTLVChain(2, Init_Info_obj);
			return TLV_obj.toByteArray();
		} catch (IOException e) {
			logger.warn(e);
		}
		return null;
	}

	/**
	 * This function prepare TLV buffer from the Param Id and Param Value passed
	 * during the SetParamThresholdInfo method
	 * 
	 * @param Param_Id
	 * @param Param_threshold_Value
	 * @return TLV buffer : TV ready for sending
	 */
	static byte[] prepare_Param_Threshold(int Param_Id, int Param_threshold_Value) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(baos);

		int Ver_2_client_Req_Len = 0;
		int Req_Param_Id_Len = 0;
		int Req_Mod_ID_Len = 0;
		int Total_Length = 0;

		// each length covers its own 3-byte header (1-byte tag, 2-byte length)
		Req_Param_Id_Len = 3 + 4;
		Req_Mod_ID_Len = 3 + 4;
		Ver_2_client_Req_Len = 3 + Req_Param_Id_Len + Req_Mod_ID_Len;
		Total_Length = Ver_2_client_Req_Len;
		try {
			dos.writeByte(2);
			dos.writeShort(Total_Length);
			dos.writeByte(19);
			dos.writeShort(intToShort(Req_Param_Id_Len));
			dos.writeInt(Param_Id);
			dos.writeByte(20);
			dos.writeShort(intToShort(Req_Mod_ID_Len));
			dos.writeInt(Param_threshold_Value);
			return baos.toByteArray();

		} catch (IOException e) {
			System.out
					.println("I/O exception (formTlvBuffer method): " + e);
			return null;
		} finally {
			try {
				if (dos != null) {
					dos.close();
				}
				if (baos != null) {
					baos.close();
				}
			} catch (IOException k) {
			}
		}
	}

	/**
	 * This function prepare TLV buffer from the Param Id and Param Threshold
	 * Value passed during the SetParamThresholdInfo method for acknowledging
	 * reset value trigger
	 * 
	 * @param Param_Id
	 * @param Threshold_Value
	 * @return TLV buffer : TV ready for sending
	 */
	static byte[] prepare_Threshold_Exceed(int Param_Id, int Threshold_Value) {
		TLVChain Init_Info_obj = new TLVChain();
		try {
			Init_Info_obj.addString(14, "THRESHOLD_EXCEED");
			Init_Info_obj.addInt(19, Param_Id);
			Init_Info_obj.addInt(11, Threshold_Value);
			TLVChain TLV_obj = new TLVChain();
			TLV_obj.addTLVChain(2, Init_Info_obj);
			return TLV_obj.toByteArray();
		} catch (IOException e) {
			logger.warn(e);
		}
		return null;
	}

	/**
	 * This function parses the TLV buffer data that was received from client
	 * after sending the initialization information.
	 * 
	 * @param data
	 * @return parsed TLV list.
	 */
	static List<TLV> parse_TLV_Response(byte[] data) {
		List<TLV> TLV_List = null;
		if (data != null && data.length > 0) {
			TLV_List = TLVChain.parseTlv(data);
			if (TLV_List != null && TLV_List.size() > 0) {
				return TLV_List;
			} else {
				return null;
			}
		} else {
			logger.warn("data is null");
		}
		return null;
	}

	/**
	 * This method executes the script file with path as a param
	 * 
	 * @param script
	 * @return status of execution; 0:SUCCESS; 2:FAILURE
	 */
	static int start_Script(String script) {
		Process p = null;

		try {
			p = new ProcessBuilder(script.split("\\s+")).redirectErrorStream(true).start();
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					p.getInputStream()));
			String line;
			while ((line = reader.readLine()) != null) {
				if (logger.isDebugEnabled()) {
					logger.debug(line);
				}
			}
			reader.close();
			if (0 != p.waitFor()) {
				logger.error("Script execution failed : exit status " + p.exitValue());
				return 2;
			}
		} catch (InterruptedException e) {
			logger.error("Script execution failed :" + e, e);
			return 2;
		} catch (IOException e) {
			logger.error("Script execution failed :" + e, e);
			return 2;
		}
		return 0;
	}

	/**
	 * This method converts the given integer value to short data.
	 * 
	 * @param i
	 *            input integer value
	 * @return its corresponding short value
	 */
	static short intToShort(int i) {
		return new Integer(i).shortValue();
	}
}
