package cysaLix;

import java.io.File;
import java.util.concurrent.Semaphore;

import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;

/**
 * CysaLix class works as a client of the License Server. It sends an
 * application specific information to the License Server for license creation
 * and validation. It sends request to the License Server and decides whether to
 * start or stop an application depending on the response received.
 * 
 * The class provides following public methods:
 * 
 * LC_Initiation(String appName, LC_CallBack listener_obj):required for
 * initialization LC_Get_License_Info():provide application license related
 * information LC_Set_Param_Info(int paramId, int updationType, int resetType,
 * int resetAction):provides client specific parameter information to
 * SLM-Licensing
 * 
 * LC_Update_Param(int param_id, int param_value):parameter information currently
 * logged/used at server
 * 
 */
public final class CysaLix {
	/**
	 * Path of the configuration files directory
	 */
	private String confPath;

	/**
	 * Object of LC_Thread for communicating with the License Server
	 */
	LC_Thread threadObject;

	/**
	 * Object of LC_ReadConfig to read the configuration file
	 */
	private LC_ReadConfig confObj;

	/**
	 * Logger for logging any message with in license client (log4j)
	 */
	static Logger logger = Logger.getLogger(CysaLix.class);

	/**
	 * Constructor - Takes the configuration file path, and prepares the object
	 * that will read and plus validate the configuration files
	 * 
	 * @param conf
	 *            path of the configuration files directory
	 */
	public CysaLix(String conf) {
		/* Validating the configuration file path passed */
		File dir = new File(conf);
		if (dir.exists()) {
			/* Setting the received parameters */
			confPath = new String(conf);
			LC_SendAlarm.setConfPath(conf);
			initializelogger();

		} else {
			System.out.println("Configuration files Directory path [" + conf
					+ "]" + " doesn't exists hence exiting");
			System.exit(-1);
		}
	}

	/**
	 * Constructor - Sets the path of configuration files directory as default
	 * value - ./conf
	 */
	public CysaLix() {
		this("./conf");
	}

	/**
	 * This method performs the following steps: - To read the configuration
	 * files and store the values. - To validate the data retrieved from the
	 * configuration files, during its reading. - Create a different thread
	 * that communicate with the Licensing Server and update all the
	 * feature/parameter related information - Validate all the information
	 * received from the the Licensing Server - If all the license is verified,
	 * send back the return to initiate the application, else end the process.
	 * 
	 * @param App_Name
	 *            : used for getting the License Information
	 * @param obj
	 *            : object that implements the interface method for exit of the
	 *            application
	 * @return 0 on success; the process exits on failure
	 */

	public int LC_Initiation(String App_Name, LC_CallBack obj) {

		int response = -1;

		// used for blocking the method till all the parameter and other
		// information is not updated in the LicenseInfo object (memory)
		Semaphore blocker = new Semaphore(0, true);

		confObj = new LC_ReadConfig(confPath);
		if (0 != confObj.read_Config_File()) {
			logger.fatal("Error in reading the configuration file");
			System.exit(-1);
		} else {
			if (logger.isInfoEnabled()) {
				logger.info("Configuration file read successfully");
			}
		}

		// creation thread object
		threadObject = new LC_Thread(App_Name, blocker, obj);

		// Creating thread and starting the same
		Thread thread = new Thread(threadObject);
		thread.start();

		// Waiting for response from thread to ensure the successful completion
		// of operation
		try {
			blocker.acquire();
		} catch (InterruptedException e) {
			logger.fatal("Error in acquring the semaphore" + e, e);
			System.exit(-1);
		}

		if (logger.isInfoEnabled()) {
			logger.info("Initial validation successful");
		}
		return 0;

	}

	/**
	 * This method is used to get the license information. to return the
	 * licenseInfo_For_Application obtained from the Licensing Server
	 * 
	 * @return LC_AppLicenseInfo object containing the license information of
	 *         particular process
	 */
	public LC_AppLicenseInfo LC_Get_License_Info() {
		return threadObject.licenseInfo_For_Application();
	}

	/**
	 * This method sends the param specific information like an alarm req for
	 * counters, Type of counter, its threshold value and type at local server.
	 * 
	 * @param Param_Id
	 * @param Param_inputtype
	 *            1 or 2
	 * @param Param_resetType
	 *            -1, 0 or 1
	 * @param automaticReset
	 *            0 or 1
	 * @return 0 on success; 2:FAIL
	 */
	public int LC_Set_Param_Info(int Param_Id, int Param_inputtype,
			int Param_resetType, int automaticReset) {
		if ((1 != Param_inputtype) && (2 != Param_inputtype)) {
			logger.warn("Wrong InputType value [" + Param_inputtype
					+ "] for Parameter with ID [" + Param_Id
					+ "] can be either 0 or 1");
			return 2;
		}
		if ((-1 > Param_resetType) || (1 < Param_resetType)) {
			logger.warn("Wrong reset value [" + Param_resetType
					+ "] for Parameter with ID [" + Param_Id + "] "
					+ "can be either -1, 0 or 1");
			return 2;
		}
		if ((0 != automaticReset) && (1 != automaticReset)) {
			logger.warn("Wrong reload value [" + automaticReset
					+ "] for Parameter with ID [" + Param_Id
					+ "] can be either 0 or 1");
			return 2;
		}

		if (0 != threadObject.set_Param_Info(Param_Id, Param_inputtype,
				Param_resetType, automaticReset)) {
			return 2;
		}
		return 0;
	}

	/**
	 * This method sends the client specific parameter information to
	 * SLM-Licensing machine
	 * 
	 * @param Param_Id
	 * @param Param_Value
	 * @return 0 on success; 2:FAIL
	 */
	public int LC_Update_Param(int Param_Id, int Param_Value) {
		/* updating the various parameters' informations to license server */
		if (0 != threadObject.update_Param_Info(Param_Id, Param_Value)) {
			return 2;
		}
		return 0;
	}

	/**
	 * This method initializes the log4j logger
	 */
	void initializelogger() {

		String logConfPath = confPath + "/log4j.properties";
		PropertyConfigurator.configureAndWatch(logConfPath);
		if (logger.isTraceEnabled()) {
			logger.trace("Log4j configuration file [" + logConfPath + "]");
		}
	}
}
