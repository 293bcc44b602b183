package cysaLix;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * ParamInfo class maintains the information required to keep track of
 * parameters.
 */
class ParamInfo implements Serializable {
	/**
	 * unique id
	 */
	private static final long serialVersionUID = 1L;
	/* Configuration values */
	private int thresholdValue;
	private int currentValue;
	private int timeInterval;
	private int inputType;
	private int reset;
	/*
	 * Set if the threshold information has been received from the Licensing
	 * Server or not
	 */
	private boolean infoReceived;

	/*
	 * time of last update for this parameter
	 */
	private String lastUpdatedTime;
	private int lastIntervalValue;

	/**
	 * Constructor with parameters as input : threshold value,time interval
	 * Initializes the values with the passed values
	 * 
	 * @param threshold
	 * @param time
	 */
	ParamInfo(int threshold, int time) {
		thresholdValue = threshold;
		currentValue = 0;
		timeInterval = time;
		inputType = 1;
		reset = -1;
		infoReceived = false;
		lastUpdatedTime = new SimpleDateFormat("dd/MM/yyyy|HH:mm:ss")
				.format(new Date());
		lastIntervalValue = 0;
	}

	/**
	 * Method to get the threshold value
	 * @return
	 */
	int getThresholdValue() {
		return thresholdValue;
	}

	/**
	 * Method to set the threshold value
	 * @param threshold
	 */
	void setThresholdValue(int threshold) {
		thresholdValue = threshold;
	}

	/**
	 * Method to get the current value
	 * @return
	 */
	int getCurrentValue() {
		return currentValue;
	}

	/**
	 * Method to set the current value
	 * @param current
	 */
	void setCurrentValue(int current) {
		currentValue = current;
	}

	/**
	 * Method to get the time interval value
	 * @return
	 */
	int getTimeInterval() {
		return timeInterval;
	}

	/**
	 * Method to set the time interval value
	 * @param time
	 */
	void setTimeInterval(int time) {
		timeInterval = time;
	}

	/**
	 * Method to get the input type
	 * @return
	 */
	int getInputType() {
		return inputType;
	}

	/**
	 * Method to set the input type
	 * @param type
	 */
	void setInputType(int type) {
		inputType = type;
	}

	/**
	 * Method to get the type of reset
	 * @return
	 */
	int getReset() {
		return reset;
	}

	/**
	 * Method to set type of reset
	 * @param type
	 */
	void setReset(int type) {
		reset = type;
	}

	/**
	 * Method to get the flag to indicate information about parameter has been
	 * received from license server or not
	 * @return
	 */
	boolean isInfoReceived() {
		return infoReceived;
	}

	/**
	 * Method to set the flag to indicate information about parameter has been
	 * received from license server or not
	 * @param info
	 */
	void setInfoReceived(boolean info) {
		infoReceived = info;
	}

	/**
	 * Method to get the last updated time
	 * @return
	 */
	String getLastUpdatedTime() {
		return lastUpdatedTime;
	}

	/**
	 * Method to set the last updated time to now
	 */
	void setLastUpdatedTime() {
		lastUpdatedTime = new SimpleDateFormat("dd/MM/yyyy|HH:mm:ss")
				.format(new Date());
	}

	/**
	 * Method to get last IntervalValue
	 * @return
	 */
	int getLastIntervalValue() {
		return lastIntervalValue;
	}

	/**
	 * Method to set last IntervalValue
	 * @param value
	 */
	void setLastIntervalValue(int value) {
		lastIntervalValue = value;
	}
}
