package cysaLix;

import com.comviva.tlv.TLV;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.DatagramChannel;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.Timer;
import java.util.concurrent.Semaphore;

import org.apache.log4j.Logger;

/**
 * LC_Thread class
 * 
 * This class will do following. 1. Will start timer threads for all time interval based parameters.
 * 2. Use UDP protocol to communicate with the license server. 3. Send query message to license
 * server after receiving the validation. 4. Read the license information and store it. 5. Handle
 * all TLV messages based on its type.
 */

final class LC_Thread implements Runnable {
	/** object of log4j */
	static Logger logger = Logger.getLogger(LC_Thread.class);

	/** semaphore object */
	private Semaphore sem;
	/** callback object */
	private static LC_CallBack callObj;
	/** product id */
	private String sProductID;
	/** oobject of LicenseInfo class to store license information */
	private static LicenseInfo licenseInfoObj;
	/** timer objevt */
	private Timer timerObj;
	/** flag for reloading complete or not */
	private boolean bInfoReloading;

	/**
	 * Three parameter constructor. It takes the below details passed from the main application
	 * thread. 1. Product ID 2. Semaphore object for thread synchronization 3. Callback class object
	 * to call its methods.
	 * 
	 * @param sProductID
	 *            product id
	 * @param sem
	 *            semaphore object
	 * @param callObj
	 *            callback object
	 */
	LC_Thread(String sProductID, Semaphore sem, LC_CallBack callObj) {
		this.sProductID = sProductID;
		this.sem = sem;
		LC_Thread.callObj = callObj;
	}// LC_Thread three parameter constructor ends.

	/**
	 * Default constructor.
	 */
	public LC_Thread() {
		if (logger.isDebugEnabled()) {
			logger.debug("LC_Thread(): Default constructor called");
		}
	}// LC_Thread constructor ends.

	/**
	 * run method. Message loop and all maintanence work will be done in this method. <br>
	 * <i> All messages relating to threshold exceed will be written as ERROR messages.</i><br>
	 * <i> Message related with expiry script will be logged with WARN</i>. <br>
	 * 
	 * Following High level tasks will be done in this thread...
	 * <ol>
	 * <li>Read configuration information (License Server IP, port and alive time) and the Process ID
	 * to be registered.
	 * <li>Create alive packet before going into infinite loop
	 * <li>Send REQUEST message to license server.
	 * <li>Handle acknowledgements from server for alive packet.
	 * <li>Store the license and parameter information received from the server.
	 * <li>Check the license end date and call expiry script when necessary
	 * <li>Maintain the Time Intervals and call the callback function when necessary.
	 * </ol>
	 */

	@Override
	public void run() {

		if (logger.isDebugEnabled()) {
			logger.debug("Thread Started successfully");
		}
		/* Read PID of running process if it fails it is fatal error */
		int iPID = cysaLix.LC_Utility.getProcessID();
		if (-1 == iPID) {
			logger.fatal("Process ID determination failed hence exiting...");
			System.exit(-1);
		} else if (logger.isDebugEnabled()) {
			logger.debug("Process ID [" + iPID + "]");
		}

		/* Read its own MAC address */
		String sMACAddress = cysaLix.LC_Utility.find_MAC();
		if (null == sMACAddress) {
			logger.fatal("Error in finding the MAC adddress hence exiting...");
			System.exit(-1);
		} else if (logger.isDebugEnabled()) {
			logger.debug("MAC Address [" + sMACAddress + "]");
		}

		/* Read Configuration parameters such as server IP, server port, license timer from config file */
		cysaLix.LC_ReadConfig objConfig = new cysaLix.LC_ReadConfig();

		/*
		 * ***********************************************************************************
		 * Initialize UDP socket for send and receive
		 * ***********************************************************************************
		 */
		DatagramChannel dcConn = null;
		Selector selector = null;
		SelectionKey key = null;
		InetSocketAddress isa = null;
		try {
			dcConn = DatagramChannel.open();
			isa = new InetSocketAddress(objConfig.getServerIP(), Integer.parseInt(objConfig.getServerPort()));
			dcConn.configureBlocking(false);
			selector = Selector.open();
			key = dcConn.register(selector, SelectionKey.OP_READ);
		} catch (Exception ex) {
			if (logger.isDebugEnabled()) {
				logger.error("UDP channel - " + ex, ex);
			}
			try {
				dcConn.close();
			} catch (IOException ioe) {
			} finally {
				System.exit(-1);
			}
		}// try-catch ends.

		/* create new buffer object for all send receive all programmatically */
		ByteBuffer sendBuffer = ByteBuffer.allocate(1024);
		byte[] bReceiveData = new byte[1024];

		/* This will be set after receiving of validation complete message */
		int iValResponceReceived = 0;
		/* This will be set after receiving license information */
		int iLicenseReceived = 0;
		/* Indicate script run will be set to 1 after running expiry script */
		int iLicenseExpiryScriptRun = 0;
		/* flag for reloading */
		int iReload = 0;
		/* flag for timers started or not */
		int iTimersStarted = 0;
		/* for skipping alive message after each request message */
		int iSkipAlive = 0;
		/* incremented every time every cycle fails */
		int iFailCount = 0;
		/* day of year on which the license expiry was last checked */
		int iPrevDay = -1;
		/* Set of selected keys */
		Set selectedKeys = null;

		/*
		 * ***********************************************************************************
		 * Prepare Initial Request message
		 * ***********************************************************************************
		 */
		byte[] bInitValidationMessage = cysaLix.LC_Utility.prepare_Init_TLV_Buffer(sProductID,
				sMACAddress, iPID);
		if (null == bInitValidationMessage) {
			logger.fatal("Initial validation request message preparation failed... Hence exiting");
			System.exit(-1);
		}
		/*
		 * ***********************************************************************************
		 * Prepare ALIVE message before going into infinity loop
		 * ***********************************************************************************
		 */
		byte[] bAliveMessage = cysaLix.LC_Utility.prepare_Alive(iPID);
		if (null == bAliveMessage) {
			logger.fatal("Error while constructing the ALIVE packet hence exiting...");
			System.exit(-1);
		}
		/*
		 * ***********************************************************************************
		 * MAIN LOOP IS STARTING FROM HERE
		 * ***********************************************************************************
		 */

		while (true) {
			/*
			 * ***********************************************************************************
			 * While no validation response received send request to license server or send ALIVE
			 * messages.
			 * ***********************************************************************************
			 */
			if (0 == iValResponceReceived) {
				sendBuffer.clear();
				sendBuffer.put(bInitValidationMessage);
				sendBuffer.flip();
				try {
					dcConn.send(sendBuffer, isa);
				} catch (IOException ioe) {
					logger.error("Initial validation request - " + ioe, ioe);
					try {
						dcConn.close();
					} catch (IOException inner) {
					} finally {
						logger.fatal("Sending Initial validation request failed... Hence exiting");
						System.exit(-1);
					}
				}// try-catch ends.
				if (logger.isDebugEnabled()) {
					logger.debug("Initial validation request send to server");
				}
			} else {
				if (0 != iSkipAlive) {
					sendBuffer.clear();
					sendBuffer.put(bAliveMessage);
					sendBuffer.flip();
					iSkipAlive = 0;
					try {
						dcConn.send(sendBuffer, isa);
						if (logger.isDebugEnabled()) {
							logger.debug("ALIVE Send...");
						}
					} catch (IOException ioe) {
						logger.error("Sending ALIVE failed " + ioe, ioe);
					}
				} else {
					iSkipAlive = 1;
				}// if-else ends.
				/*
				 * ***********************************************************************************
				 * Now after receiving client information create threads for all time interval
				 * based parameter
				 * ***********************************************************************************
				 */
				if ((0 != iLicenseReceived) && (0 == iTimersStarted) && (licenseInfoObj.getTotalParams() > 0)) {

					iTimersStarted = 1;
					timerObj = new Timer();

					Calendar timeObj = Calendar.getInstance();
					long iMSleftforSecond = 1000 - timeObj.get(Calendar.MILLISECOND);
					long iMSleftforMinute = (59 - timeObj.get(Calendar.SECOND)) * 1000
							+ iMSleftforSecond;
					long iMSleftforHour = (59 - timeObj.get(Calendar.MINUTE)) * 60 * 1000
							+ iMSleftforMinute;
					long iMSleftforDay = (23 - timeObj.get(Calendar.HOUR_OF_DAY)) * 3600 * 1000
							+ iMSleftforHour;

					if (logger.isDebugEnabled()) {
						logger.debug("Initializing TimersThread class for all time interval based parameters.");
						logger.debug("Time left for this Second to complete - " + iMSleftforSecond
								+ "mSec");
						logger.debug("Time left for this Minute to complete - " + iMSleftforMinute
								/ 1000 + "sec");
						logger.debug("Time left for this Hour to complete - " + iMSleftforHour / 1000
								+ "sec");
						logger.debug("Time left for this Day to complete - " + iMSleftforDay / 1000
								+ "Sec");
					}// if ends.
					for (Integer iParamID : licenseInfoObj.getAllParamIDs()) { // one by one create timer threads
						if (5 != licenseInfoObj.getParamTimeInterval(iParamID.intValue())) {
							if (logger.isDebugEnabled()) {
								logger.debug("Initializing parameter timers for ID ["
										+ iParamID + "] interval" + "["
										+ licenseInfoObj.getParamTimeInterval(iParamID.intValue()) + "]");
							}
							if (1 == licenseInfoObj.getParamTimeInterval(iParamID.intValue())) {
								timerObj.scheduleAtFixedRate
									(new LC_TimerThread(iParamID.intValue()), iMSleftforSecond, 1000);
							} else if (2 == licenseInfoObj.getParamTimeInterval(iParamID.intValue())) {
								timerObj.scheduleAtFixedRate
									(new LC_TimerThread(iParamID.intValue()), iMSleftforMinute, 60000);
							} else if (3 == licenseInfoObj.getParamTimeInterval(iParamID.intValue())) {
								timerObj.scheduleAtFixedRate(new LC_TimerThread
									(iParamID.intValue()), iMSleftforHour, 60000 * 60);
							} else if (4 == licenseInfoObj.getParamTimeInterval(iParamID.intValue())) {
								timerObj.scheduleAtFixedRate(new LC_TimerThread
									(iParamID.intValue()), iMSleftforDay, 60000 * 60 * 24);
							}
						}// if ends.
					}// for ends.
					/*
					 * schedule a task to write param info into file at every 15 minutes interval
					 * by invoking LC_serializeparam thread
					 */
					if (logger.isDebugEnabled()) {
						logger.debug("SerializeParam Timer class to write paramInfo after every [15] minutes");
					}// if ends.
					timerObj.scheduleAtFixedRate(new LC_SerializeParam(), 900000L, 900000L);
				}// if ends.
			}// if-else ends.

			/*
			 * ***********************************************************************************
			 * When no response from license server raise an alarm. After more than 5 failed
			 * tries shut down the process if the license is not yet validated or received.
			 * ***********************************************************************************
			 */
			if (5 < iFailCount) {
				if (0 == iValResponceReceived) {
					if (0 != iReload) {
						logger.fatal("No validation response received from license server after File Reload");
					} else {
						logger.fatal("No validation response received from license server"
								+ " so license product is not validated hence exiting....");
					}// if-else ends.
					LC_SendAlarm.send_Alarm("Licensing", 2,
							"ID [" + sProductID + "] No validation request received, "
							+ "license server not running");
					System.exit(-1);
				} else if (0 == iLicenseReceived) {
					logger.fatal("No Licnese Information received yet, License server is also not running,"
							+ " hence exiting....");
					LC_SendAlarm.send_Alarm("Licensing", 2,
							"ID [" + sProductID + "] License Server not running and "
							+ "no license information received");
					System.exit(-1);
				} else {
					logger.warn("License Server not running");
					LC_SendAlarm.send_Alarm("Licensing", 2,
							"ID [" + sProductID + "] License Server not running");
					Calendar tempTime = Calendar.getInstance();
					if (logger.isDebugEnabled()) {
						logger.debug("iPrevDay [" + iPrevDay + "] Calender[" + tempTime.get(Calendar.DAY_OF_YEAR)
								+ "]");
					}// if ends.
					if (0 == iLicenseExpiryScriptRun) {
						if (iPrevDay != tempTime.get(Calendar.DAY_OF_YEAR)) {
							DateFormat dFormat = new
								SimpleDateFormat
								("dd/MM/yyyy");
							Date tempDate = new Date();
							if (licenseInfoObj.getEndDate().equals(dFormat.format(tempDate))) {
								logger.warn("Timer expired, Product License has expired hence executing script");

								if (0 != cysaLix.LC_Utility.
										start_Script(objConfig.getExpiryScript())) {
									logger.warn("Failed to execute the expiry scrpt");
								} else if (logger.isDebugEnabled()) {
									logger.debug("Expiry script executed successfully");
								}// if-else ends.
									iLicenseExpiryScriptRun = 1;
									String sMessage = "ID [" + sProductID + "] "
											+ "Product License has expired";
									LC_SendAlarm.send_Alarm(objConfig.getComponentName(), 3,
										sMessage);
							} else if (logger.isDebugEnabled()) {
								logger.debug("License not expired");
							}// if-else ends.
							iPrevDay = tempTime.get(Calendar.DAY_OF_YEAR);
						} else if (logger.isDebugEnabled()) {
							logger.debug("License expiry checked for the day");
						}// if-else ends.
					} else if (logger.isInfoEnabled()) {
						logger.info("Expiry script already executed");
					}// if-else ends.
					iFailCount = 0;
				}// if-else ends.
			}// if ends.

			/*
			 * ***********************************************************************************
			 * Wait on the select function for the configured alive time for an event on the
			 * datagram channel. When it times out increment fail count and send alive message
			 * to server.
			 * ***********************************************************************************
			 */

			try {
				if (0 == selector.select(Integer.parseInt(objConfig.getAliveTimer()) * 1000)) {
					if (logger.isInfoEnabled()) {
						logger.info("Timeout... no message from server");
					}
					iFailCount++;
					continue;
				} else {
					selectedKeys = selector.selectedKeys();
				}// if-else ends.
			} catch (IOException ioe) {
				logger.warn("Select - " + ioe, ioe);
			}// try-catch ends.


			/*
			 * ***********************************************************************************
			 * If data received with the selector key then catch it up.
			 * ***********************************************************************************
			 */
			for (Iterator it = selectedKeys.iterator(); it.hasNext();) {
				SelectionKey selKey = (SelectionKey) it.next();
				it.remove();
				if (selKey == key) { // Channel ready to read
					if (logger.isDebugEnabled()) {
						logger.debug("Reading message from server");
					}

					/* receive data into the buffer */
					sendBuffer.clear();
					SocketAddress saSender = null;
					try {
						saSender = dcConn.receive(sendBuffer);
					} catch (IOException ioe) {
						logger.warn("Receive - " + ioe, ioe);
						iFailCount++;
						continue;
					}// try-catch ends.
					sendBuffer.flip();
					if (sendBuffer.limit() < 1) {
						if (logger.isInfoEnabled()) {
							logger.info("No data received from the server!!!");
						}
						iFailCount++;
						continue;
					}// if ends.

					/* accept messages only from the configured license server */
					if (!(saSender instanceof InetSocketAddress)
							|| !isa.getAddress().equals(((InetSocketAddress) saSender).getAddress())) {
						logger.warn("Message from unknown source [" + saSender + "] discarded");
						continue;
					}// if ends.

					/* Get data into another buffer to process the data */
					try {
						sendBuffer.get(bReceiveData, 0, sendBuffer.limit());
					} catch (Exception ex) {
						logger.warn("ReveiveData - " + ex, ex);
						iFailCount++;
						continue;
					}// try-catch ends.

					/* Message ID is at index 3 of the received data */
					int iReturnID = bReceiveData[3];
					if (logger.isDebugEnabled()) {
						logger.debug("Return ID [" + iReturnID + "]");
					}

					if (0 == iReturnID) {
						/*
						 * after receiving of validation success send a query message to server
						 * for details of license information.
						 */
						iValResponceReceived = 1;
						if (logger.isInfoEnabled()) {
							logger.info("License validation successful. Sending query to server");
						}
						byte[] bMessage = cysaLix.LC_Utility.prepare_Query();
						if (null == bMessage) {
							logger.fatal("Unable to send query message... Hence exiting");
							System.exit(-1);
						}// if ends.
						sendBuffer.clear();
						sendBuffer.put(bMessage);
						sendBuffer.flip();
						try {
							dcConn.send(sendBuffer, isa);
						} catch (IOException ioe) {
							logger.error("Sending QUERY failed " + ioe, ioe);
							try {
								selector.close();
								dcConn.close();
							} catch (IOException inner) {
							} finally {
								logger.fatal("Unable to send query message... Hence exiting");
								System.exit(-1);
							}// try-catch ends.
						}// try-catch ends.
						if (logger.isDebugEnabled()) {
							logger.debug("QUERY message sent successfuly");
						}// if ends.
						iFailCount = 0;
					} // if ends.
					else if (-1 == iReturnID) {
						logger.fatal("Product License is not valid message received from server,"
								+ " hence exiting.........");
						try {
							selector.close();
							dcConn.close();
						} catch (IOException ioe) {
						} finally {
							System.exit(-1);
						}// try-catch ends.
					} else {

						/*
						 * after receiving the validation success and above one check the
						 * received message is what and take necessary action depending on the
						 * message received from server.
						 */
						if (0 != iValResponceReceived) {
							List lVal = cysaLix.LC_Utility.parse_TLV_Response(bReceiveData);
							/* param ID passed to the callback, -2 when none received */
							int iTemp = -2;
							if (null != lVal) {
								/*
								 * ***********************************************************************************
								 * Return ID 0x0007 means license information received pouplate
								 * sLicenseModel, sStartDate, sEndDate and add license features
								 * and parameter information accordingly.
								 * ***********************************************************************************
								 */
								if (7 == iReturnID) {
									LicenseInfo newLicenseInfo = store_License_Info(lVal);
									/*
									 * ***********************************************************************************
									 * If licnese reloading is done then it means that a new
									 * license file has been received so
									 * parameter informition has to be taken according to it.
									 * ***********************************************************************************
									 */
									if (0 != iReload) {
										int iTempVal = compare_LicenseInfo_on_Reload
												(newLicenseInfo);
										if (604 == iTempVal) {
											logger.warn("Cancelling the all "
													+ "timer threads including LC_SerializeParam thread"
													+ " and deleting the info file ["
													+ objConfig.getTempFile() + "]");
											if (null != timerObj) {
												timerObj.cancel();
											}// if ends.
											iTimersStarted = 0;
											File fParamInfo = new File(objConfig.getTempFile());
											if (fParamInfo.exists()) {
												fParamInfo.delete();
											}// if ends.

										}// if ends.
										if (logger.isDebugEnabled()) {
											logger.debug("Sending reload code [" + iTempVal
													+ "] to application");
										}// if ends.
										/* CallBack function to application given code */
										if (null != callObj) {
											callObj.LC_callBack(iTempVal, iTemp);
										}// if ends.
										iReload = 0;
									} else {
										/*
										 * ***********************************************************************************
										 * Release the semaphore so that application will get
										 * licnese information.
										 * ***********************************************************************************
										 */
										licenseInfoObj = newLicenseInfo;
										if (licenseInfoObj.getTotalParams() > 0) {
											read_Param_Info_File();
										}// if ends.
										sem.release();
									}// if-else ends.

									if (logger.isDebugEnabled()) {
										logger.debug("licenseModel - "
												+ licenseInfoObj.getLicenseModel()
												+ ", Start Date - "
												+ licenseInfoObj.getStartDate() + ", End Date - "
												+ licenseInfoObj.getEndDate());
										if (licenseInfoObj.getTotalFeatures() > 0) {
											Integer iKey;
											HashMap hm = licenseInfoObj.getFeatureInfo();
											for (Object element : hm.keySet()) {
												iKey = (Integer) element;
												String sVal = (String) hm.get(iKey);
												logger.debug("Feature ID=" + iKey + " Value="
														+ sVal);
											}// for ends.
										}// if ends.
										if (licenseInfoObj.getTotalParams() > 0) {
											for (Integer iID : licenseInfoObj.getAllParamIDs()) {
												logger.debug("Param ID=" + iID
														+ " Threshold Value="
														+ licenseInfoObj.getParamThreshold(iID.intValue())
														+ " Time interval="
														+ licenseInfoObj.getParamTimeInterval(iID.intValue())
														+ " Current value="
														+ licenseInfoObj.getParamCurrentValue(iID.intValue()));
											} // for ends.
										}// if ends.
										logger.debug("License info received successfully from license server");
									}// if ends.

									iLicenseReceived = 1;
									iFailCount = 0;

								} // if ends.
								/*
								 * ***********************************************************************************
								 * Return ID 0x000A means alive message when it comes then
								 * please reset fail count.
								 * ***********************************************************************************
								 */
								else if (10 == iReturnID) {

									for (Iterator i = lVal.iterator(); i.hasNext();) {
										TLV tObj = (TLV) i.next();
										if (11 == tObj.getType()) {
											try {
												int iReceivedPID = tObj.getValueInt();
												if (iPID == iReceivedPID) {
													if (logger.isDebugEnabled()) {
														logger.debug("ACK message received from "
																+ "server in response to ALIVE message");
													}// if ends.
													iFailCount = 0;
													if (0 != iReload) {
														iLicenseReceived = 0;
														iValResponceReceived = 0;
													}// if ends.
												} else {
													logger.warn("Wrong ACK. PID not matching!"
														+ "!!! Received PID [" + iReceivedPID
														+ "] and Process ID [" + iPID + "]");
													iFailCount++;
												}// if-else ends.
											} catch (IOException ie) {
												logger.warn("Parsing ALIVE process ID " + ie, ie);
											}// try-catch ends.
										}// if ends.
									}// for ends.
								} // if ends.
								/*
								 * ***********************************************************************************
								 * Return ID 0x000C means Error message when it comes than take
								 * appropriate action.
								 * ***********************************************************************************
								 */
								else if (12 == iReturnID) {

									iFailCount = 0;
									int iErrorCode = -1;
									for (Iterator i = lVal.iterator(); i.hasNext();) {
										TLV tObj = (TLV) i.next();
										try {
											if (12 == tObj.getType()) {

												iErrorCode = tObj.getValueInt();
											}// if ends.
										} catch (IOException e) {
											e.printStackTrace();
										}// try-catch ends.
									}// for ends.
									if (-1 != iErrorCode) {
										if (logger.isDebugEnabled()) {
											logger.debug("Error code [" + iErrorCode
													+ "] received from server");
										}// if ends.
										/*
										 * schedule a task to write param info into file
										 * immediately by invoking LC_serializeparam thread
										 */
										if (602 == iErrorCode || 603 == iErrorCode) {
											timerObj.schedule(new LC_SerializeParam(), 0);
										}// if ends.

										switch (iErrorCode) {
										case 600:
										case 602:
											/*
											 * ***********************************************************************************
											 * When the license expired then indicate application
											 * for the same and launch the script
											 * ***********************************************************************************
											 */
											if (logger.isDebugEnabled()) {
												logger.debug("running License Expiry script");
											}// if ends.
											if (0 != cysaLix.LC_Utility.start_Script
													(objConfig.getExpiryScript())) {
												logger.warn("Failed to execute the expiry scrpt");
											} else if (logger.isDebugEnabled()) {
												logger.debug("Expiry script executed successfully");
											}// if-else ends.
											iLicenseExpiryScriptRun = 1;//and fall through to call callback also
										case 603:
											/*
											 * ***********************************************************************************
											 * This is done the calling the callback function so
											 * that Application will get it.
											 * ***********************************************************************************
											 */
											if (null != callObj) {
												logger.debug("Callback function called");
												logger.debug("Default Value of ParamID :::: "
														+ iTemp);
												for (Iterator i = lVal.iterator(); i.hasNext();) {
													TLV tObj = (TLV) i.next();
													try {
														if (19 == tObj.getType()) {
															iTemp = tObj.getValueInt();
															logger.debug("Value Extracted from TLV :::: " + iTemp);
														}// if ends.
													} catch (IOException e) {
														e.printStackTrace();
													}// try-catch ends.
												}// for ends.
												logger.debug("ParamId passed into Callback :::: "
														+ iTemp);
												callObj.LC_callBack(iErrorCode, iTemp);
											}// if ends.
											break;
										case 601:

											/*
											 * ***********************************************************************************
											 * Exit from system immediately if the license file is
											 * reported invalid.
											 * ***********************************************************************************
											 */
											logger.warn("INVALID_LICENSE_FILE error code received, hence exiting.....");
											System.exit(-1);
											break;
										default: // do nothing...
											break;
										}// switch-case ends
									}// if ends.
								} // if ends.
								/*
								 * ***********************************************************************************
								 * Return ID 0x000D means file reloading has to be done, so
								 * acknowledge it and set the reloading flags.
								 * ***********************************************************************************
								 */
								else if (13 == iReturnID) {
									if (logger.isDebugEnabled()) {
										logger.debug("Received File Reload message from server");
									}

									byte[] bMessage = cysaLix.LC_Utility.prepare_Reload_Ack();
									if (null == bMessage) {
										continue;
									}
									sendBuffer.clear();
									sendBuffer.put(bMessage);
									sendBuffer.flip();
									try {
										dcConn.send(sendBuffer, isa);
										if (logger.isDebugEnabled()) {
											logger.debug("RELOAD ACK message send "
													+ "successfuly to server...");
										}// if ends.
									} catch (IOException ie) {
										logger.warn("Error in sending RELOAD ACK " + ie, ie);
									}// try-catch ends.
									iReload = 1;
									bInfoReloading = true;
								} // if ends.
								/*
								 * ***********************************************************************************
								 * Return ID 0x0016 means server has asked for parameter
								 * information so send it.
								 * ***********************************************************************************
								 */
								else if (22 == iReturnID) {
									if (logger.isDebugEnabled()) {
										logger.debug("Received File PARAM QUERY message from server");
									}// if ends.
									for (Iterator i = lVal.iterator(); i.hasNext();) {
										TLV tObj = (TLV) i.next();
										if (19 == tObj.getType()) {
											try {
												/* send param value for the first received param id */
												int iParam = tObj.getValueInt();
												int iParamValue = -1;
												if (5 == licenseInfoObj.getParamTimeInterval(iParam)) {

													iParamValue = licenseInfoObj.getParamCurrentValue(iParam);
												} else {
													iParamValue = licenseInfoObj.
														getParamLastIntervalValue(iParam);
												}// if-else ends.
												if (-1 == iParamValue) {
													logger.warn("Param id [" + iParam
														+ "] not registered");
												} else {
													if (logger.isDebugEnabled()) {
														logger.debug("Value [" + iParamValue
																+ "] for received param id ["
																+ iParam + "]");
													}// if ends.
													byte[] bMessage = cysaLix.LC_Utility.prepare_Param_Threshold(iParam, iParamValue);
													if (null == bMessage) {
														logger.warn("Error in preparing Param Threshold TLV");
													} else {
														sendBuffer.clear();
														sendBuffer.put(bMessage);
														sendBuffer.flip();
														try {
															dcConn.send(sendBuffer, isa);
															if (logger.isDebugEnabled()) {
																logger.debug("PARAM_QUERY response send successfuly to server...");
															}// if ends.
														} catch (IOException ie) {
															logger.warn("Error in sending PARAM_QUERY response "
																+ ie, ie);
														}// try-catch ends.
													}// if-else ends.
												}// if-else ends.
											} catch (IOException ie) {
												logger.warn("Parsing PARAM ID " + ie, ie);
											}
											break;
										}// if ends.
									}// for ends.
								} // else-if ends.
							} else {
								logger.warn("TLV parse failed");
								continue;
							} // if-else ends.
							lVal.clear();
						} // if ends.
					} // if-else ends.
				}// if ends.
			}// for ends.
		} // while-loop ends.
	}// run ends.


	/**
	 * store_License_Info method. Here the information will be stored in a new LicenseInfo class
	 * object.
	 * 
	 * @return LicenseInfo object, or null if the list is null or empty
	 * @param lVal
	 *            Java List of TLV
	 */
	private LicenseInfo store_License_Info(List<TLV> lVal) {
		if ((null == lVal) || (1 > lVal.size())) {
			return null;
		}
		LicenseInfo licenseInfoObj = new LicenseInfo();

		try {
			for (Iterator it = lVal.iterator(); it.hasNext();) {
				TLV tObj = (TLV) it.next();
				switch (tObj.getType()) {
				case 7:
					licenseInfoObj.setLicenseModel(tObj.getValueString());
					break;
				case 8:
					licenseInfoObj.setStartDate(tObj.getValueString());
					break;
				case 9:
					licenseInfoObj.setEndDate(tObj.getValueString());
					break;
				case 15:
					licenseInfoObj.setTotalFeatures(tObj.getValueInt());
					break;
				case 17:
					List lFValue = cysaLix.LC_Utility.parse_TLV_Response(tObj.getValue());
					if (null != lFValue) {
						for (Iterator iF = lFValue.iterator(); iF.hasNext();) {
							TLV tvalObj = (TLV) iF.next();
							licenseInfoObj.setFeature(tvalObj.getType(), tvalObj.getValueString());
						}// for ends.
					}// if ends.
					break;
				case 18:
					licenseInfoObj.setTotalParams(tObj.getValueInt());
					break;
				case 20:
					List lTValue = cysaLix.LC_Utility.parse_TLV_Response(tObj.getValue());
					if (null != lTValue) {
						for (Iterator iT = lTValue.iterator(); iT.hasNext();) {
							TLV tvalObj = (TLV) iT.next();
							licenseInfoObj.setParamThreshold(tvalObj.getType(),
									tvalObj.getValueInt());
						}// for ends.
					}// if ends.
					break;
				case 21:
					List lIValue = cysaLix.LC_Utility.parse_TLV_Response(tObj.getValue());
					if (null != lIValue) {
						for (Iterator iT = lIValue.iterator(); iT.hasNext();) {
							TLV tvalObj = (TLV) iT.next();
							licenseInfoObj.setParamTimeInterval(tvalObj.getType(),
									tvalObj.getValueInt());

						}// for ends.
					}// if ends.
					break;
				}// switch-case ends.
			} // for ends.
		} catch (UnsupportedEncodingException ex) {
			logger.fatal("Parsing String" + ex, ex);
			System.exit(-1);
		} catch (IOException ex) {
			logger.fatal("Parsing Integer" + ex, ex);
			System.exit(-1);
		}// try-catch ends.
		return licenseInfoObj;
	}// store_License_Info ends.

	/**
	 * compare_LicenseInfo_on_Reload method. This function will be called when the license
	 * information is received from server and client is in reloading mode. It compares the
	 * parameter ids and time intervals of the new information with the current one. The existing
	 * parameter info is carried over into the new object with the new threshold values and, when
	 * the parameters changed, with the new time interval and reset settings. The new object then
	 * becomes the current license information.
	 * 
	 * @return 605 if the parameters are unchanged, 604 otherwise
	 * @param licenseInfoObj
	 *            newly received license information
	 */
	private int compare_LicenseInfo_on_Reload(LicenseInfo licenseInfoObj) {
		int iTempVal = 605;
		Integer[] iIDs = licenseInfoObj.getAllParamIDs();
		if ((licenseInfoObj.getTotalParams() == LC_Thread.licenseInfoObj.getTotalParams()) && (LC_Thread.licenseInfoObj.getTotalParams() > 0)) {
			for (Integer iID : iIDs) {
				if (!LC_Thread.licenseInfoObj.isParamIDExists(iID)
						|| LC_Thread.licenseInfoObj.getParamTimeInterval(iID) != licenseInfoObj.getParamTimeInterval(iID)) {
					iTempVal = 604;
					break;
				}// if ends.
			} // for ends.
		} else {
			iTempVal = 604;
		}// if-else ends.
		if (licenseInfoObj.getTotalParams() > 0) {
			for (Integer iID : iIDs) {
				if (LC_Thread.licenseInfoObj.isParamIDExists(iID)) {
					ParamInfo pObj = LC_Thread.licenseInfoObj.getParamInfoObj(iID);
					pObj.setThresholdValue(licenseInfoObj.getParamThreshold(iID));
					if (604 == iTempVal) {
						pObj.setTimeInterval(licenseInfoObj.getParamTimeInterval(iID));
						pObj.setInfoReceived(false);
						pObj.setInputType(1);
						pObj.setReset(-1);
					}// if ends.
					licenseInfoObj.setParamInfoObj(iID, pObj);
				}// if ends.
			}// for ends.
		}// if ends.
		LC_Thread.licenseInfoObj = licenseInfoObj;
		return iTempVal;
	}// compare_LicenseInfo_on_Reload ends.

	/**
	 * get_Callback method. This function returns LC_CallBack object.
	 * 
	 * @return LC_CallBack object
	 */
	LC_CallBack get_Callback() {
		return callObj;
	}// get_Callback ends.

	/**
	 * licenseInfo_For_Application method. This function returns info to application. This
	 * information will be Product parameter list and Product feature list. Application can use it to
	 * decide which parameters to be passed.
	 * 
	 * @return LC_AppLicenseInfo object
	 */
	LC_AppLicenseInfo licenseInfo_For_Application() {
		LC_AppLicenseInfo obj = new LC_AppLicenseInfo(licenseInfoObj.getAllParamIDs(),
				licenseInfoObj.getFeatureInfo());
		return obj;
	}// licenseInfo_For_Application ends.


	/**
	 * set_Param_Info method. This method will be called by application. It contanis info regarding
	 * the input parameter like type of value and the resetting condition for the prameter.
	 * 
	 * @return 0 on success, 2 on failure
	 * @param iParamID
	 *            parameter id
	 * @param iInputType
	 *            type of data
	 * @param iResetOn
	 *            reset condition
	 * @param iParamInputType
	 *            reload flag, 0 clears the stored values while reloading
	 */
	int set_Param_Info(int iParamID, int iInputType, int iResetOn, int iParamInputType) {
		int iRetVal = 0;
		if (!licenseInfoObj.isParamIDExists(iParamID)) {
			logger.error("Parameter with ID [" + iParamID + "] does not exists");
			iRetVal = 2;
		} else if (licenseInfoObj.isParamInfoReceived(iParamID)) {
			logger.warn("Information for Parameter with ID [" + iParamID + "] already received");
			iRetVal = 2;
		} else if ((-1 == iResetOn) && (5 != licenseInfoObj.getParamTimeInterval(iParamID))) {
			logger.error("Wrong reset value [" + iResetOn + "] for Parameter with ID [" + iParamID + "]");
			iRetVal = 2;
		} else if ((-1 != iResetOn) && (5 == licenseInfoObj.getParamTimeInterval(iParamID))) {
			logger.error("Wrong reset value [" + iResetOn + "] for Parameter with ID [" + iParamID + "]");
			iRetVal = 2;
		} else {
			if (logger.isDebugEnabled()) {
				logger.debug("Set Param Info received for paramID [" + iParamID + "] with inputType "
						+ "[" + iInputType + "] reset [" + iResetOn + "] reload ["
						+ iParamInputType + "]");
			}// if ends.
			licenseInfoObj.setParamInfoReceived(iParamID, true);
			licenseInfoObj.setParamInputType(iParamID, iInputType);
			licenseInfoObj.setParamReset(iParamID, iResetOn);
			if ((0 == iParamInputType) && (bInfoReloading)) {
				licenseInfoObj.setParamCurrentValue(iParamID, 0);
				licenseInfoObj.setParamLastIntervalValue(iParamID, 0);
			}// if ends.
			iRetVal = 0;
		}// if-else ends.
		return iRetVal;
	}// set_Param_Info ends.

	/**
	 * update_Param_Info method. This method is used to update the paramter values according
	 * to the algorithm. First value will be collected and then it is updated and then again checked
	 * for the threshold value. <br>
	 * 
	 * @return 0 on success, 2 on failure
	 * @param iParamID
	 *            parameter id
	 * @param iParamValue
	 *            new value
	 */
	int update_Param_Info(int iParamID, int iParamValue) {
		int iRetVal = 0;
		if (!licenseInfoObj.isParamIDExists(iParamID)) {
			logger.error("Parameter with ID [" + iParamID + "] does not exists");
			iRetVal = 2;
		} else if (!licenseInfoObj.isParamInfoReceived(iParamID)) {
			logger.error("Information for Parameter with ID [" + iParamID + "] not received yet");
			iRetVal = 2;
		} else {
			/*
			 * ******************************************************************
			 * Input type 2 adds the new value to the current one, otherwise
			 * the current value is replaced.
			 * ******************************************************************
			 */
			if (logger.isDebugEnabled()) {
				logger.debug("Param value updatation for paramID [" + iParamID
						+ "] last Value [" + licenseInfoObj.getParamCurrentValue(iParamID)
						+ "] inputType is [" + licenseInfoObj.getParamInputType(iParamID)
						+ "] updating with [" + iParamValue + "]");
			}// if ends...
			if (2 == licenseInfoObj.getParamInputType(iParamID)) {
				licenseInfoObj.setParamCurrentValue(iParamID, licenseInfoObj.getParamCurrentValue(iParamID) + iParamValue);
			} else {
				licenseInfoObj.setParamCurrentValue(iParamID, iParamValue);
			}

			if (logger.isDebugEnabled()) {
				logger.debug("Param value updated for paramID [" + iParamID + "] " + "new Value [" + licenseInfoObj.getParamCurrentValue(iParamID) + "]");
			}// if ends...

			/*
			 * **************************************************************************
			 * When a particular param threshold value has exceeded its value log an
			 * ERROR and, for event based parameters, run its timer task immediately.
			 * **************************************************************************
			 */
			if (licenseInfoObj.isParamThresholdExceeded(iParamID)) {
				logger.error("Parameter with ID [" + iParamID + "] value exceeded its threshold value");
				if (5 == licenseInfoObj.getParamTimeInterval(iParamID)) {
					timerObj.schedule(new LC_TimerThread(iParamID), 0);
				}// if ends.
			}// if ends.
			iRetVal = 0;
		}// if-else ends.
		return iRetVal;
	}// update_Param_Info ends.

	/**
	 * isParam_Threshold_Exceeded method. This method will be called by application to see whether
	 * the threshold of the identified parameter is exceeded or not.
	 * 
	 * @return boolean true if exceeded false if not
	 * @param iParamID
	 *            parameter id
	 */
	boolean isParam_Threshold_Exceeded(int iParamID) {
		boolean bRetVal = false;
		if (licenseInfoObj.isParamThresholdExceeded(iParamID)) {
			bRetVal = true;
		}// if ends.
		return bRetVal;
	}// isParam_Threshold_Exceeded ends.

	/**
	 * reset_Param_values method. Depending on the reset setting of the parameter, reset value 1 or
	 * -1 sets the current value to 0 and reset value 0 updates the last interval value.
	 * 
	 * @param iParamID
	 *            parameter id
	 */
	void reset_Param_values(int iParamID) {
		if (licenseInfoObj.isParamIDExists(iParamID)) {
			int iResetVal = licenseInfoObj.getParamReset(iParamID);
			if ((1 == iResetVal) || (-1 == iResetVal)) {
				licenseInfoObj.setParamCurrentValue(iParamID, 0);
			} else if (0 == iResetVal) {
				licenseInfoObj.setParamLastIntervalValue(iParamID);
			}// if ends.
			if (logger.isDebugEnabled()) {
				logger.debug("Param values reset for paramID [" + iParamID + "]");
			}// if ends.
		} else {
			logger.warn("Param ID [" + iParamID + "] not found or reset not allowed");
		}// if-else ends.
	}// reset_Param_values ends.

	/**
	 * write_Param_Info_File method. This method is called by LC_serializeParam class periodically
	 * every 15 minutes. This method write paramater information into a file which uses ParamInfo
	 * class objects. Paramater information shall be written to this file using object serialization.
	 */
	void write_Param_Info_File() {
		HashMap paramInfoObj = licenseInfoObj.getParamInfo();
		cysaLix.LC_ReadConfig objConfig = new cysaLix.LC_ReadConfig();
		try {
			FileOutputStream fileOut = new FileOutputStream(objConfig.getTempFile());
			ObjectOutputStream objectOut = new ObjectOutputStream(fileOut);
			objectOut.writeObject(paramInfoObj);
			objectOut.close();
			fileOut.close();
			if (logger.isDebugEnabled()) {
				logger.debug("ParamInfo written in - [" + objConfig.getTempFile() + "] file");
			}// if ends.
		} catch (Exception ex) {
			logger.warn("ParamInfo File write - " + ex, ex);
		}// try-catch ends.
	}// write_Param_Info_File ends.

	/**
	 * read_Param_Info_File method. This method reads paramater information from file which uses
	 * ParamInfo class objects. This method is called when the license information is received for
	 * the first time. It will read parameter information from file and update the inforamtion
	 * accordingly.
	 */
	void read_Param_Info_File() {
		HashMap paramInfoObj = null;
		cysaLix.LC_ReadConfig objConfig = new cysaLix.LC_ReadConfig();
		File fParamInfo = new File(objConfig.getTempFile());
		if (fParamInfo.exists()) {
			try {
				FileInputStream fileIn = new FileInputStream(fParamInfo);
				ObjectInputStream objectIn = new ObjectInputStream(fileIn);
				paramInfoObj = (HashMap) objectIn.readObject();
				objectIn.close();
				fileIn.close();
				if (logger.isDebugEnabled()) {
					logger.debug("ParamInfo read from - [" + objConfig.getTempFile() + "] file");
				}// if ends.
			} catch (Exception ex) {
				logger.warn("ParamInfo File write - " + ex, ex);
			}// try-catch ends.
			if ((null != paramInfoObj) && (!paramInfoObj.isEmpty())) {

				Calendar now = Calendar.getInstance();
				Calendar tempTime = Calendar.getInstance();

				for (Object iKeyID : licenseInfoObj.getAllParamIDs()) {
					if (paramInfoObj.containsKey(iKeyID)) {
						ParamInfo pObj = (ParamInfo) paramInfoObj.get(iKeyID);

						/*
						 * Event based parameters take the stored current value. Time interval
						 * based parameters take the stored values only if they are within the
						 * current or the previous interval.
						 */
						if (5 == licenseInfoObj.getParamTimeInterval(Integer.parseInt(iKeyID.toString()))) {
							// updating current values for event based parameters in AP events only
							if (logger.isDebugEnabled()) {
								logger.debug("Updating Current value for paramID [" + iKeyID + "] " + "with " + pObj.getCurrentValue());
							}// if ends.
							licenseInfoObj.setParamCurrentValue(Integer.parseInt(iKeyID.toString()), pObj.getCurrentValue());
							continue;
						} else {
							// for time interval based parameters
							long lDifference = 0;
							DateFormat dFormat = new SimpleDateFormat(
									"dd/MM/yyyy|HH:mm:ss");
							Date tempDate = new Date();
							Date tDate = null;
							try {
								tDate = (Date) dFormat.parse(pObj.getLastUpdatedTime());
								lDifference = (tempDate.getTime() - tDate.getTime()) / 1000;
								if (logger.isDebugEnabled()) {
									logger.debug("Current Time:" + dFormat.format(tempDate)
											+ " Older Time:" + pObj.getLastUpdatedTime()
											+ " Difference:" + lDifference + "sec");
								}// if ends.
								tempTime.setTime(tDate);
							} catch (ParseException pe) {
								logger.warn("Date parsing " + pe, pe);
								continue;
							}// try-catch ends.
							if (2 ==
									licenseInfoObj.getParamTimeInterval(Integer.
											parseInt(iKeyID.toString()))) {
								if ((lDifference < 60) && (now.get(Calendar.MINUTE) == tempTime.get(Calendar.MINUTE))) {
									if (logger.isDebugEnabled()) {
										logger.debug("Updating Current value for paramID ["
											+ iKeyID + "] with [" + pObj.getCurrentValue()
											+ "] and last interval  value with ["
											+ pObj.getLastIntervalValue() + "]");
									}// if ends.
									licenseInfoObj.setParamCurrentValue(Integer.
											parseInt(iKeyID.toString()), pObj.getCurrentValue());
									licenseInfoObj.setParamLastIntervalValue(Integer.
											parseInt(iKeyID.toString()), pObj.getLastIntervalValue());
								} else if ((lDifference < 120) && ((now.get(Calendar.MINUTE)
									== tempTime.get(Calendar.MINUTE)) || (now.get(Calendar.MINUTE)
								== ((tempTime.get(Calendar.MINUTE) + 1) % 60)))) {
									if (logger.isDebugEnabled()) {
										logger.debug("Updating Last Interval value for paramID ["
											+ iKeyID + "] with [" + pObj.getCurrentValue() + "]");
									}// if ends.
									licenseInfoObj.setParamLastIntervalValue(Integer.
											parseInt(iKeyID.toString()), pObj.getCurrentValue());
								} else if (logger.isDebugEnabled()) {
									logger.debug("Descarding the Param Info file values for "
											+ "paramID [" + iKeyID + "]. Time is greater than 120 sec");
								}// if-else ends.
							} else if (3 ==
						licenseInfoObj.getParamTimeInterval(Integer.parseInt(iKeyID.toString()))) {
								if ((lDifference < 3600) && (now.get(Calendar.HOUR_OF_DAY) == tempTime.get(Calendar.HOUR_OF_DAY))) {
									if (logger.isDebugEnabled()) {
										logger.debug("Updating Current value for paramID ["
											+ iKeyID + "] with [" + pObj.getCurrentValue()
											+ "] and last interval  value with ["
											+ pObj.getLastIntervalValue() + "]");
									}// if ends.
									licenseInfoObj.setParamCurrentValue(Integer.
											parseInt(iKeyID.toString()), pObj.getCurrentValue());
									licenseInfoObj.setParamLastIntervalValue(
											Integer.parseInt(iKeyID.toString()),
											pObj.getLastIntervalValue());
								} else if ((lDifference < 7200) && ((now.get(Calendar.HOUR_OF_DAY) == tempTime.get(Calendar.HOUR_OF_DAY)) || (now.get(Calendar.HOUR_OF_DAY) == ((tempTime.get(Calendar.HOUR_OF_DAY) + 1) % 24)))) {
									if (logger.isDebugEnabled()) {
										logger.debug("Updating Last Interval value for paramID ["
												+ iKeyID + "] with [" + pObj.getCurrentValue() + "]");
									}// if ends.
									licenseInfoObj.setParamLastIntervalValue(Integer
											.parseInt(iKeyID.toString()), pObj.getCurrentValue());
								} else if (logger.isDebugEnabled()) {
									logger.debug("Descarding the Param Info file values for "
										+ "paramID [" + iKeyID + "]. Time is greater than 120 sec");
								}// if-else ends.
							} else if (4 ==
						licenseInfoObj.getParamTimeInterval(Integer.parseInt(iKeyID.toString()))) {
								if ((lDifference < 86400) && (now.get(Calendar.DAY_OF_YEAR) == tempTime.get(Calendar.DAY_OF_YEAR))) {
									if (logger.isDebugEnabled()) {
										logger.debug("Updating Current value for paramID ["
											+ iKeyID + "] with [" + pObj.getCurrentValue()
											+ "] and last interval  value with ["
											+ pObj.getLastIntervalValue() + "]");
									}// if ends.
									licenseInfoObj.setParamCurrentValue(Integer.
											parseInt(iKeyID.toString()), pObj.getCurrentValue());
									licenseInfoObj.
											setParamLastIntervalValue(Integer.parseInt(iKeyID.
											toString()), pObj.getLastIntervalValue());
								} else if ((lDifference < 172800) && ((now
									.get(Calendar.DAY_OF_YEAR) == tempTime.get(Calendar.DAY_OF_YEAR))
										|| (now.get(Calendar.DAY_OF_YEAR) == ((tempTime
									.get(Calendar.DAY_OF_YEAR) + 1) % 365)))) {
									if (logger.isDebugEnabled()) {
										logger.debug("Updating Last Interval value for paramID ["
											+ iKeyID + "] with [" + pObj.getCurrentValue() + "]");
									}// if ends.
									licenseInfoObj.setParamLastIntervalValue(Integer.
											parseInt(iKeyID.toString()), pObj.getCurrentValue());
								} else if (logger.isDebugEnabled()) {
									logger.debug("Descarding the Param Info file values for "
										+ "paramID [" + iKeyID + "]. Time is greater than 120 sec");
								}// if-else ends.
							}// if-else ends.
						}// if-else ends.
					}// if ends.
				}// for ends.
			}// if ends.
		} else if (logger.isDebugEnabled()) {
			logger.debug("No parameter information file exists for this client");
		}// if-else ends.
	}// read_Param_Info_File ends.
}// LC_Thread class eds.
