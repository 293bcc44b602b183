package cysaLix;

import tortaRix.OAMSendAlarm;

import org.apache.log4j.Logger;

final class LC_SendAlarm {
	static Logger logger = Logger.getLogger(LC_SendAlarm.class);

	/** The alarm obj. */
	private static OAMSendAlarm alarmObj;

	/**
	 * Sets the conf path.
	 *
	 * @param confPath
	 *            - configuration path
	 */
	static void setConfPath(String confPath) {
		alarmObj = new OAMSendAlarm(confPath);
	}

	/**
	 * Threshold alarm function.
	 *
	 * @param componentName
	 *            - component name
	 * @param errorId
	 *            - error Id
	 * @param info
	 *            - information fields
	 */
	static void send_Alarm(String componentName, int errorId, String info) {
		int status = alarmObj.SendAlarm(componentName, errorId, "RAISED", info);
		if (status == -1) {
			logger.warn("Error in Sending Alarm " + "- component Name[" + componentName + "] " + "alarmID["
					+ errorId + "] alarmMsg[" + info + "]");
		} else {
			if (logger.isInfoEnabled()) {
				logger.info("Alarm Send Successfully");
			}
		}
	}
}
