/*
 * Runs as a timer task for one parameter ID. It asks LC_Thread whether that parameter crossed its
 * threshold and resets the parameter's values in both cases. On a crossing, it reports to the
 * server over UDP and resends the report until the server acknowledges the same parameter ID or
 * too many attempts go unanswered. Only in the second case does it run the expiry script, schedule
 * LC_SerializeParam and notify the registered callback. Server address, wait time and script path
 * come from LC_ReadConfig's static fields, so a successful read_Config_File must come first.
 */
package cysaLix;

import com.comviva.tlv.TLV;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.DatagramChannel;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.log4j.Logger;

/**
 * Timer class which is run when parameter timer expires.
 *
 */
class LC_TimerThread extends TimerTask
{
	static Logger logger = Logger.getLogger(LC_TimerThread.class);
	/**
	 * The parameter this task watches is fixed at construction and used both for the threshold
	 * check and in the report sent to the server.
	 */
	private int paramID;

	public LC_TimerThread(int id)
	{
		paramID = id;
	}

	/**
	 * Runs the threshold action if the threshold is exceeded, and resets the parameter values.
	 *
	 */
	@Override
	public void run() {
		if (logger.isDebugEnabled()) {
			logger.debug("Timer expired for paramID ["+paramID+"]");
		}
		LC_Thread lc_thread = new LC_Thread();
		if(lc_thread.isParam_Threshold_Exceeded(paramID))
		{
			logger.warn("Threshold Exceeded for paramID ["+paramID+"]");
			// Values are reset before the report, so counting restarts while the server exchange
			// below still runs on this timer thread.
			lc_thread.reset_Param_values(paramID);
			param_thershold_Action(paramID);
		}
		else
		{
			//reset the values
			lc_thread.reset_Param_values(paramID);
			if (logger.isInfoEnabled()) {
				logger.info("Threshold not exceeded for paramID [" + paramID + "]");
			}
		}
	}

	/**
	 * Method takes an action of parameter threshold exceed.
	 *
	 */
	void param_thershold_Action(int tParamID){
		int processID = LC_Utility.getProcessID();
		// A result of -1 means the process ID could not be found; nothing has been opened yet, so
		// returning needs no cleanup.
		if(-1 == processID) {
			logger.warn("Process ID determination failed hence retuning");
			return;
		}
		
		LC_Thread lc_thread = new LC_Thread();
		// Created without a path, this instance only reads the static values left by an earlier
		// read_Config_File. If that never ran, the port is null and parseInt throws
		// NumberFormatException, which the catch below turns into a logged return.
		LC_ReadConfig config = new LC_ReadConfig();
		int index;

		DatagramChannel dataChannel = null;
		InetSocketAddress server =null;
		Selector selector = null;
		SelectionKey sKey = null;
		ByteBuffer buffer = null;
		

		try {
			dataChannel = DatagramChannel.open();
			server = new InetSocketAddress (config.getServerIP(), Integer.parseInt(config.getServerPort()));
			// Non-blocking mode lets the select call below bound each wait, and the key registered
			// for reads is what incoming packets are matched against.
			dataChannel.configureBlocking(false);
			selector= Selector.open();
			sKey = dataChannel.register(selector, SelectionKey.OP_READ);
		} catch(Exception e) {
			logger.warn("UDP channel - "+e,e);
			try {
				dataChannel.close();
			} catch (IOException e1) {

			}
			return;
		}

		// variables for reading incoming traffic
		buffer = ByteBuffer.allocate(LC_IDs.MSG_SIZE);
		int bytesRead=0;
		byte[] recvdData= new byte[LC_IDs.MSG_SIZE];

		int retryCount=0;

		boolean seq_complete = false;
		int ret=-1;
		Set<SelectionKey> selectedKeys = null;
		int returnId;
		// The packet is built once, and the same bytes are resent on every attempt.
		byte[] threshold_Info_Required =
			LC_Utility.prepare_Threshold_Exceed(tParamID, processID);

		if(null == threshold_Info_Required) {
			logger.warn("Error while constructing the THRESHOLD_EXCEED"+
					" packet hence retruning");
			try {
				selector.close();
				dataChannel.close();
			} catch (IOException e) {

			}
			return;
		}
		while(true) {
			// retryCount grows on each timeout, failed receive, or empty or unreadable datagram,
			// and the expiry path starts once it exceeds RETRY_COUNTER. With a limit of 3, for
			// example, four unanswered sends lead to the script.
			if(retryCount > LC_IDs.RETRY_COUNTER) {
				seq_complete =true;
			}
			// Only retry exhaustion sets seq_complete; an acknowledgement returns further down
			// without running the script.
			if(seq_complete) {
				//execute License Expiry script and informing to apps
				if (logger.isDebugEnabled()) {
					logger.debug("Running License Expiry script");
				}
				int result = LC_Utility.start_Script(config.getExpiryScript());
				if(LC_IDs.RETURN_OK != result) {
					logger.warn("Failed to execute the expiry scrpt");
				} else {
					if (logger.isDebugEnabled()) {
						logger.debug("Expiry script executed successfully");
					}
				}
				//FOR Serializing the Parameter values in temporary file
				Timer paramSerializeTimer = new Timer();
				// Runs LC_SerializeParam once, immediately, on the new timer's own thread, then
				// cancels that timer so its thread can end.
				paramSerializeTimer.schedule(new LC_SerializeParam() {
					@Override
					public void run() {
						super.run();
						paramSerializeTimer.cancel();
					}
				} , 0);
				LC_CallBack callBack = lc_thread.get_Callback();
				// A null callback means none is registered, and no application is notified.
				if (null != callBack) {
					logger.debug("Inside Thread Timer");
					callBack.LC_callBack(LC_IDs.PARAMETER_THRESHOLD_EXCEED, tParamID);
				}
				try {
					selector.close();
					dataChannel.close();
				} catch (IOException e) {

				}
				return;
			}
			// send the threshold exceed message
			buffer.clear();
			buffer.put(threshold_Info_Required);
			buffer.flip();
			try {
				ret = dataChannel.send(buffer, server);
			} catch (IOException e) {
				logger.warn("Parameter Threshold exceed pkt - " +e, e);
			}
			if (logger.isDebugEnabled()) {
				logger.debug("Parameter Threshold exceed message send to server successfully");
			}
			try {
				// Waits Alive_Timer seconds for a reply; for example, 5 gives 5000 ms. Zero ready
				// keys counts as one failed attempt, and the loop sends again.
				ret = selector.select(1000 *  Integer.parseInt(config.getAliveTimer()));
				if (ret == 0) {
					if (logger.isInfoEnabled()) {
						logger.info("Timeout... no message from server");
					}
					retryCount++;
					continue;
				}
				selectedKeys = selector.selectedKeys();
			} catch(IOException e) {
				logger.warn("Select - "+e, e);
			}
			for(SelectionKey s : selectedKeys) {
				selectedKeys.remove(s);
				if(s ==sKey) {
					// read response
					buffer.clear();
					try {
						dataChannel.receive(buffer);
					} catch (IOException e) {
						logger.warn("Receive - "+e,e);
						++retryCount;
						continue;
					}
					buffer.flip();
					// After flip, the limit equals the number of bytes received, so an empty
					// datagram counts as a failure.
					bytesRead=buffer.limit();
					if(bytesRead<1) {
						if (logger.isInfoEnabled()) {
							logger.info("No data received from the server!!!");
						}
						++retryCount;
						continue;
					}
					// copy the received data
					try {
						buffer.get(recvdData, 0, buffer.limit());
					} catch (Exception e) {
						logger.warn("ReveiveData - " + e,e);
						++retryCount;
						continue;
					}
					// The message ID sits at byte offset 3 of the reply. IDs other than BUSY_ID
					// and THRESHOLD_EXCEED_ID fall through without touching retryCount, and the
					// loop sends again.
					returnId = recvdData[3];
					if (logger.isDebugEnabled()) {
						logger.debug("Return ID [" + returnId + "]");
					}
					if(LC_IDs.BUSY_ID== returnId) {
						if (logger.isInfoEnabled()) {
							logger.info("BUSY message received from server," +
									" hence sending Threshold exceed again");
						}
						// A busy server resets the counter, so repeated BUSY replies keep the
						// report being resent and never lead to the expiry script.
						retryCount=0;
						continue;
					}
					if(LC_IDs.THRESHOLD_EXCEED_ID== returnId) {
						// Any THRESHOLD_EXCEED reply resets the counter, even one whose parameter
						// ID does not match.
						retryCount=0;
						// Parse the THRESHOLD_EXCEED response
						for(TLV tTLVObj : LC_Utility.parse_TLV_Response(recvdData)) {
							// Only a PARAM_ID entry equal to tParamID ends the exchange; a
							// mismatch is logged and the next entry is checked.
							if(LC_IDs.PARAM_ID== tTLVObj.getType()) {
								try {
									index= tTLVObj.getValueInt();
									if( tParamID!= index) {
										logger.warn("Wrong Threshold Exceed ACK received"+
												" from server, paramID not matching, received ["+
												index+"] actual ["+ tParamID+"]");
										continue;
									}
									if (logger.isInfoEnabled()) {
										logger.info("Threshold Exceed ACK received from server");
									}
									try {
										selector.close();
										dataChannel.close();
									} catch (IOException e) {

									}
									// Once acknowledged, the method returns and skips the expiry
									// script, the serialization and the callback.
									return;
								} catch (IOException e) {
									// A value that cannot be read as an int is logged, and the
									// remaining entries are still scanned.
									logger.warn(e);
								}
							}
						}
					}
				}
			}
		}
	}
}
