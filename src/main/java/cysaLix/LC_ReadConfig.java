/*
 * Loads the client's configuration file with java.util.Properties, then cleans and checks six
 * required keys in a fixed order: Server_IP, Server_Port, Component_Name, Statistics_File,
 * Expiry_Script and Alive_Timer. The cleaned strings are kept in static fields that
 * package-private getters expose. Because the fields are static, every instance sees whatever the
 * last read_Config_File call stored, including instances made with the no-argument constructor, so
 * that call must succeed before the getters are relied on. read_Config_File stops at the first bad
 * key and returns LC_IDs.CONFIG_ERROR, while LC_IDs.RETURN_OK means all six keys were accepted.
 */
package cysaLix;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Properties;
import java.util.regex.Pattern;

import org.apache.log4j.Logger;

/**
 * Reads CysaLix.conf configuration file. It parsers,
 * validates and stores the information into corresponding fields.
 *
 */
class LC_ReadConfig
{
	static Logger logger = Logger.getLogger(LC_ReadConfig.class);
	/**
	 * Full path of the file to read. It is set only by the path constructor, so it stays null for
	 * instances made with the no-argument one.
	 */
	private String cfgFile;

	/**
	 * Shared by all instances, each of these holds the cleaned value of one key and stays null
	 * until read_Config_File reaches that key. A failed read leaves keys checked before the
	 * failure with their new values and later keys unchanged.
	 */
	private static String serverIP;
	private static String serverPort;
	private static String aliveTimer;
	private static String expiryScript;
	private static String componentName;
	private static String tempFile;

	/**
	 * Constructor.
	 *
	 * @param confPath - configuration path
	 */
	LC_ReadConfig(String confPath){
		// For example, confPath /opt/lc gives the path /opt/lc/CysaLix.conf.
		cfgFile = confPath + "/CysaLix.conf";

	}

	/**
	 * Leaves cfgFile unset, so such an instance serves only the getters, which return the static
	 * values stored by an earlier read_Config_File on another instance.
	 */
	LC_ReadConfig() {
		if (logger.isDebugEnabled()) {
			logger.debug("Constructor without argument called");
		}
	}

	/**
	 * Returns server IP.
	 *
	 * @return - server IP
	 */
	String getServerIP() {
		return serverIP;
	}

	/**
	 * Returns server port.
	 *
	 * @return - server port
	 */
	String getServerPort() {
		return serverPort;
	}

	/**
	 * Returns component name.
	 *
	 * @return - component name
	 */
	String getComponentName() {
		return componentName;
	}

	/**
	 * Returns alivetimer duration.
	 *
	 * @return - alive timer
	 */
	String getAliveTimer() {
		return aliveTimer;
	}

	/**
	 * Returns expiry script path.
	 *
	 * @return - expiry script path
	 */
	String getExpiryScript() {
		return expiryScript;
	}

	/**
	 * Returns temp file path.
	 *
	 * @return - temp file path
	 */
	String getTempFile() {
		return tempFile;
	}

	/**
	 * Method to read and validate the LC Config File.
	 *
	 * @return 0, if successful or positive integer (CONFIG_ERROR) on failure.
	 */
	int read_Config_File()
	{
		File fileObj =null;
		int index = -1;
		fileObj = new File(cfgFile);
		// A missing file fails before anything is loaded, so all static fields keep their previous
		// values.
		if(!fileObj.exists())
		{
			logger.error("License Client configuration file ["+fileObj.getName() +"] doesn't exit "+
				"in path ["+fileObj.getParent()+"]");
			return LC_IDs.CONFIG_ERROR;
		}

		Properties configProperty = new Properties();

		try {
			FileInputStream fis = new FileInputStream(fileObj);
			// Properties treats only whole lines starting with '#' or '!' as comments, so a '#'
			// after a value stays part of that value; this is why each key below is stripped by
			// hand.
			configProperty.load(fis);
			fis.close();
		} catch (IOException e) {
			logger.error("Unable to load the LC configuration file ["
					+fileObj.getName()+"]", e);
			return LC_IDs.CONFIG_ERROR;
		}
		serverIP =configProperty.getProperty("Server_IP");
		if( null == serverIP ) {
			logger.error("Server_IP tag not found in LC configuration file ["
					+fileObj.getName() +"]");
			return LC_IDs.CONFIG_ERROR;
		}
		index = serverIP.indexOf('#');
		if( -1 != index )
			serverIP = serverIP.substring(0, index);

		serverIP = serverIP.replace('"',' ');
		serverIP = serverIP.trim();

		// The value must be a dotted IPv4 address, so host names are rejected here.
		if (!validateIPAddress(serverIP)) {
			logger.error("Invalid value of Server_IP ["+serverIP
					+"] in LC configuration file ["+fileObj.getName()+"]");
			return LC_IDs.CONFIG_ERROR;
		}
		if (logger.isDebugEnabled()) {
			logger.debug("Server IP -"+serverIP);
		}

		serverPort =configProperty.getProperty("Server_Port");
		if( null == serverPort ) {
			logger.error("Server_Port tag not found in LC configuration file [" +fileObj.getName() +"]");
			return LC_IDs.CONFIG_ERROR;
		}
		index = serverPort.indexOf('#');
		if( -1 != index )
			serverPort = serverPort.substring(0, index);

		serverPort = serverPort.replace('"', ' ');
		serverPort = serverPort.trim();

		if (!validatePort(serverPort)) {
			logger.error("Invalid value of Server_Port ["+serverPort
					+"] in LC configuration file ["+fileObj.getName() +"]");
			return LC_IDs.CONFIG_ERROR;
		}
		if (logger.isDebugEnabled()) {
			logger.debug("Server Port -"+serverPort);
		}

		componentName =configProperty.getProperty("Component_Name");
		if( null == componentName ) {
			logger.error("Component_Name tag not found in LC configuration file ["
					+fileObj.getName() +"]");
			return LC_IDs.CONFIG_ERROR;
		}
		index = componentName.indexOf('#');
		if( -1 != index )
			componentName = componentName.substring(0, index);

		componentName = componentName.replace('"',' ');
		componentName = componentName.trim();

		// A value that is empty after cleaning, such as one holding only a comment or only quotes,
		// is rejected.
		if(componentName.equals("")) {
			logger.error("Invalid value of Component_Name ["+componentName
				+"] in LC configuration file ["+fileObj.getName() +"]");
			return LC_IDs.CONFIG_ERROR;
		}
		if (logger.isDebugEnabled()) {
			logger.debug("Component_Name -"+componentName);
		}
		tempFile =configProperty.getProperty("Statistics_File");
		if( null == tempFile ) {
			logger.error("Statistic_File tag not found in LC configuration file ["
					+fileObj.getName() +"]");
			return LC_IDs.CONFIG_ERROR;
		}
		index = tempFile.indexOf('#');
		if( -1 != index )
			tempFile = tempFile.substring(0, index);

		tempFile = tempFile.replace('"',' ');
		tempFile = tempFile.trim();
		if(tempFile.equals("")) {
			logger.error("Invalid value of Statistics_File ["+tempFile+
				"] in LC configuration file ["+fileObj.getName() +"]");
			return LC_IDs.CONFIG_ERROR;
		} else {
			// The statistics path must not be an existing directory, but the file itself need not
			// exist yet.
			File tFile = new File(tempFile);
			boolean isParentdirectoryExist = false;
			if ((tFile.exists()) && (tFile.isDirectory())) {
				logger.error("Invalid value of Statistics_File [" + tempFile + "] its a directory");
				return LC_IDs.CONFIG_ERROR;
			}
			File parentDirectory = tFile.getParentFile();
			// A bare file name has no parent, so the directory checks are skipped and the name
			// resolves against the working directory.
			if (null != parentDirectory) {
				if ((parentDirectory.exists()) && (parentDirectory.isDirectory())) {
					isParentdirectoryExist = true;
				} else {
					logger.error("Invalid value of Statistics_File [" + tempFile + "] Parent " +
							"directory [" + parentDirectory + "] doesn't exists");
					return LC_IDs.CONFIG_ERROR;
				}
				// The parent is rejected here only when it is neither readable nor writable, so a
				// directory with just one of the two permissions passes.
				if ((isParentdirectoryExist) && (!parentDirectory.canRead()) &&
						(!parentDirectory.canWrite())) {
					logger.error("Invalid value of Statistics_File [" + tempFile + "] Parent " +
							"directory [" + parentDirectory + "] doesn't have read or write permissions");
					return LC_IDs.CONFIG_ERROR;
				}
			}
		}
		if (logger.isDebugEnabled()) {
			logger.debug("Statistic_File -"+tempFile);
		}
		expiryScript =configProperty.getProperty("Expiry_Script");
		if( null == expiryScript ) {
			logger.error("Expiry_Script tag not found in LC config file ["
					+fileObj.getName() +"]");
			return LC_IDs.CONFIG_ERROR;
		}
		index = expiryScript.indexOf('#');
		if( -1 != index )
			expiryScript = expiryScript.substring(0, index);

		expiryScript = expiryScript.replace('"',' ');
		expiryScript = expiryScript.trim();
		if(expiryScript.equals("")) {
			logger.error("Invalid value of Expiry_Script ["+expiryScript
					+"] in LC configuration file ["+fileObj.getName() +"]");
			return LC_IDs.CONFIG_ERROR;
		}
		// The script must already exist, be a regular file and be executable by this process,
		// because LC_TimerThread runs it when the threshold exchange gives up.
		File script = new File(expiryScript);
		if(!script.exists()) {
			logger.error(" Expiry script ["+expiryScript+"] doesn't exists");
			return LC_IDs.CONFIG_ERROR;
		}
		if(!script.isFile()){
			logger.error("Expiry script ["+expiryScript+"] is not a normal"+
					" file");
			return LC_IDs.CONFIG_ERROR;
		}
		if(!script.canExecute()) {
			logger.error("Expiry script ["+expiryScript+"] doesn't have"+
					" executable permissions");
			return LC_IDs.CONFIG_ERROR;
		}
		if (logger.isDebugEnabled()) {
			logger.debug("Expiry Script -"+expiryScript);
		}
		aliveTimer =configProperty.getProperty("Alive_Timer");
		if( null == aliveTimer ) {
			logger.error("Alive_Timer tag not found in LC configuration file ["
					+fileObj.getName() +"]");
			return LC_IDs.CONFIG_ERROR;
		}
		index = aliveTimer.indexOf('#');
		if( -1 != index )
			aliveTimer = aliveTimer.substring(0, index);

		aliveTimer = aliveTimer.replace('"',' ');
		aliveTimer = aliveTimer.trim();
		try {
			// The accepted range is 1 to 10 inclusive, so 0 or 11 fail here, and a non-numeric
			// value such as 5s throws NumberFormatException and fails in the catch below.
			// LC_TimerThread later multiplies this value by 1000 to get a wait in milliseconds.
			if((Integer.parseInt(aliveTimer)<=0) || (Integer.parseInt(aliveTimer)>10)){
				logger.error("Invalid value of Alive_Timer ["+aliveTimer+"] in "+
						"LC configuration file ["+fileObj.getName() +
						"] should be less than 11");
				return LC_IDs.CONFIG_ERROR;
			}
		} catch(NumberFormatException e) {
			logger.error("Invalid value of Alive_Timer ["+aliveTimer+"] " +
					"in LC configuration "+"file ["+fileObj.getName() +
					"]",e);
			return LC_IDs.CONFIG_ERROR;
		}
		if (logger.isDebugEnabled()) {
			logger.debug("Alive Timer -"+aliveTimer);
		}
		// This is reached only when all six keys have passed, so every static field now holds this
		// file's values.
		return LC_IDs.RETURN_OK;
	}

	private boolean validateIPAddress(String ip) {
		Pattern p = Pattern.compile("(([0-9]{1,3}[.]){3}[0-9]{1,3})");
		if (p.matcher(ip).matches()) {
			String[] parts = ip.split("\\.");
			for (String s : parts) {
				try {
					int i = Integer.parseInt(s);
					if ((i < 0) || (i > 255))
						return false;
				} catch (NumberFormatException e) {
					return false;
				}
			}
			return true;
		}
		return false;
	}

	private boolean validatePort(String port) {
		// Only four or five digits are allowed, and the number must then lie between 1025 and
		// 65535. For example, 80 fails the pattern, 1024 fails the lower bound and 70000 fails the
		// upper one.
		Pattern p = Pattern.compile("([0-9]{4,5})");
		if (p.matcher(port).matches()) {
			try {
				if ((Integer.parseInt(port) <= 1024)
						|| (Integer.parseInt(port) > 65535))
					return false;
				return true;
			} catch (NumberFormatException e) {
				return false;
			}
		}
		return false;
	}
}
