package cysaLix;

import java.util.HashMap;
import java.util.Set;

/**
 * LicenseInfo class contains information related to AppLicenseInfo, parameters
 * to monitor, monitored parameter information and features.
 */
class LicenseInfo {
	/**
	 * Required information related to the process, sent by the Licensing Server
	 */
	private String licenseModel, startDate, endDate;

	private int totalFeatures, totalParams;

	/**
	 * This contains information regarding the various parameters for each
	 * feature that have to be monitored.
	 */
	private HashMap<Integer, ParamInfo> paramInfo;

	/**
	 * This contains the name and its Id for each feature.
	 */
	private HashMap<Integer, String> featureInfo;

	/**
	 * Method to set the license model
	 * 
	 * @param model
	 */
	void setLicenseModel(String model) {
		licenseModel = model;
	}

	/**
	 * Method to get the license model
	 * 
	 * @return licenseModel
	 */
	String getLicenseModel() {
		return licenseModel;
	}

	/**
	 * Method to set the license start date
	 * 
	 * @param startDate
	 */
	void setStartDate(String startDate) {
		this.startDate = startDate;
	}

	/**
	 * Method to get the license start date
	 * 
	 * @return start date
	 */
	String getStartDate() {
		return startDate;
	}

	/**
	 * Method to set the license end date
	 * 
	 * @param endDate
	 */
	void setEndDate(String endDate) {
		this.endDate = endDate;
	}

	/**
	 * Method to get the license end date
	 * 
	 * @return end date
	 */
	String getEndDate() {
		return endDate;
	}

	/**
	 * Method to set the total number of features
	 * 
	 * @param totalFeatures
	 */
	void setTotalFeatures(int totalFeatures) {
		this.totalFeatures = totalFeatures;
	}

	/**
	 * Method to get the total number of features
	 * 
	 * @return total number of features
	 */
	int getTotalFeatures() {
		return totalFeatures;
	}

	/**
	 * Method to set the total number of parameters to be monitored
	 * 
	 * @param totalParams
	 */
	void setTotalParams(int totalParams) {
		this.totalParams = totalParams;
	}

	/**
	 * Method to get the total number of parameters to be monitored
	 * 
	 * @return total number of parameters
	 */
	int getTotalParams() {
		return totalParams;
	}

	/**
	 * Method to get the paramInfo structure
	 * @return:paramInfo structure
	 */
	HashMap<Integer, ParamInfo> getParamInfo() {
		return paramInfo;
	}

	/**
	 * Method to set the list of features
	 * 
	 * @param feature
	 */
	void setFeatureInfo(HashMap<Integer, String> feature) {
		featureInfo = feature;
	}

	/**
	 * Method to get the list of features
	 * 
	 * @return featureInfo
	 */
	HashMap<Integer, String> getFeatureInfo() {
		return featureInfo;
	}

	/**
	 * Checks if the Param ID is already existing or not.
	 * 
	 * @param Param_id
	 * @return true/false
	 */
	boolean isParamIDExists(int Param_id) {
		if (null == paramInfo) {
			return false;
		}
		return paramInfo.containsKey(Param_id);
	}

	/**
	 * Method to get the parameter information
	 * 
	 * @return:paramInfo object
	 */
	ParamInfo getParamInfoObj(int Param_id) {
		if (null == paramInfo) {
			return null;
		}
		return paramInfo.get(Param_id);
	}

	/**
	 * Method to set the parameter information
	 * 
	 * @param:paramInfo
	 *            object
	 */
	void setParamInfoObj(int Param_id, ParamInfo param_obj) {
		if (null != paramInfo) {
			paramInfo.put(Param_id, param_obj);
		}
	}

	/**
	 * Method to set the threshold value for the specified parameter
	 * 
	 * @param paramId
	 * @param threshold
	 */
	void setParamThreshold(int paramId, int threshold) {
		if (null == paramInfo) {
			paramInfo = new HashMap<Integer, ParamInfo>();
		}
		if (paramInfo.containsKey(paramId)) {
			ParamInfo tempParam = paramInfo.get(paramId);
			tempParam.setThresholdValue(threshold);
			paramInfo.put(paramId, tempParam);
		} else {
			// default time interval is 5
			paramInfo.put(paramId, new ParamInfo(threshold, 5));
		}
	}

	/**
	 * Method to get the threshold value of the specified parameter
	 * 
	 * @param Param_id
	 * @return : threshold value of parameter else -1 on error
	 */
	int getParamThreshold(int Param_id) {
		if ((null != paramInfo) && paramInfo.containsKey(Param_id)) {
			return paramInfo.get(Param_id).getThresholdValue();
		}

		return -1;
	}

	/**
	 * Method for getting all the Param IDs
	 * 
	 * @return ID array
	 */
	Integer[] getAllParamIDs() {
		if (null == paramInfo) {
			return null;
		}
		Set<Integer> temp = paramInfo.keySet();
		Integer[] paramID_Array = new Integer[temp.size()];
		int index = 0;
		for (Integer param_id : temp) {
			paramID_Array[index++] = param_id;
		}
		return paramID_Array;
	}

	/**
	 * Method to set the current value of the specified parameter
	 * 
	 * @param paramId
	 * @param currentValue
	 */
	void setParamCurrentValue(int paramId, int currentValue) {
		if ((null != paramInfo) && paramInfo.containsKey(paramId)) {
			ParamInfo tempParam = paramInfo.get(paramId);
			// reset type 0: value is counted from the last interval value
			if (0 == tempParam.getReset()) {
				tempParam.setCurrentValue(currentValue
						- tempParam.getLastIntervalValue());
			} else {
				tempParam.setCurrentValue(currentValue);
			}
			tempParam.setLastUpdatedTime();
			paramInfo.put(paramId, tempParam);
		}
	}

	/**
	 * Method to get the current value of the specified parameter
	 * 
	 * @return : currentValue
	 */
	int getParamCurrentValue(int Param_id) {
		if ((null != paramInfo) && paramInfo.containsKey(Param_id)) {
			return paramInfo.get(Param_id).getCurrentValue();
		}
		return -1;
	}

	/**
	 * Method to set the time interval value of the specified parameter
	 * 
	 * @param paramId
	 * @param timeInterval
	 */
	void setParamTimeInterval(int paramId, int timeInterval) {
		if (null == paramInfo) {
			paramInfo = new HashMap<Integer, ParamInfo>();
		}
		if (paramInfo.containsKey(paramId)) {
			ParamInfo tempParam = paramInfo.get(paramId);
			tempParam.setTimeInterval(timeInterval);
			paramInfo.put(paramId, tempParam);
		} else {
			// default threshold value is 0
			paramInfo.put(paramId, new ParamInfo(0, timeInterval));
		}
	}

	/**
	 * Method to get the time interval value of the specified parameter
	 * 
	 * @return timeInterval
	 */
	int getParamTimeInterval(int Param_id) {
		if ((null != paramInfo) && paramInfo.containsKey(Param_id)) {
			return paramInfo.get(Param_id).getTimeInterval();
		}
		return -1;
	}

	/**
	 * Method to set the input type of the specified parameter
	 * 
	 * @param paramId
	 * @param inputType
	 */
	void setParamInputType(int paramId, int inputType) {
		if ((null != paramInfo) && paramInfo.containsKey(paramId)) {
			ParamInfo tempParam = paramInfo.get(paramId);
			tempParam.setInputType(inputType);
			paramInfo.put(paramId, tempParam);
		}
	}

	/**
	 * Method to get the inputType of the specified parameter
	 * 
	 * @return inputType
	 */
	int getParamInputType(int Param_id) {
		if ((null != paramInfo) && paramInfo.containsKey(Param_id)) {
			return paramInfo.get(Param_id).getInputType();
		}
		return -1;
	}

	/**
	 * Method to set the reset value (-1|0|1) of the specified parameter
	 * 
	 * @param paramId
	 * @param reset
	 */
	void setParamReset(int paramId, int reset) {
		if ((null != paramInfo) && paramInfo.containsKey(paramId)) {
			ParamInfo tempParam = paramInfo.get(paramId);
			tempParam.setReset(reset);
			paramInfo.put(paramId, tempParam);
		}
	}

	/**
	 * Method to get the reset value (-1|0|1) of the specified parameter
	 * 
	 * @return resetAction
	 */
	int getParamReset(int Param_id) {
		if ((null != paramInfo) && paramInfo.containsKey(Param_id)) {
			return paramInfo.get(Param_id).getReset();
		}
		return -1;
	}

	/**
	 * Method to set the flag if info received regarding the parameter
	 * 
	 * @param paramId
	 * @param infoReceived
	 */
	void setParamInfoReceived(int paramId, boolean infoReceived) {
		if ((null != paramInfo) && paramInfo.containsKey(paramId)) {
			ParamInfo tempParam = paramInfo.get(paramId);
			tempParam.setInfoReceived(infoReceived);
			paramInfo.put(paramId, tempParam);
		}
	}

	/**
	 * Method to get the flag if info received regarding the parameter
	 * 
	 * @return if info received for parameter
	 */
	boolean isParamInfoReceived(int Param_id) {
		if ((null != paramInfo) && paramInfo.containsKey(Param_id)) {
			return paramInfo.get(Param_id).isInfoReceived();
		}
		return false;
	}

	/**
	 * Method to get if the threshold if exceeded for the parameter
	 * 
	 * @param Param_id
	 * @return threshold exceeded or not
	 */
	boolean isParamThresholdExceeded(int Param_id) {
		if ((null != paramInfo) && paramInfo.containsKey(Param_id)) {
			ParamInfo tempParam = paramInfo.get(Param_id);
			if (tempParam.getCurrentValue() >= tempParam.getThresholdValue()) {
				return true;
			} else {
				return false;
			}
		}
		return false;
	}

	/**
	 * Method to get the last updated time
	 * 
	 * @param Param_id
	 * @return time
	 */
	String getParamLastUpdatedTime(int Param_id) {
		if ((null != paramInfo) && paramInfo.containsKey(Param_id)) {
			return paramInfo.get(Param_id).getLastUpdatedTime();
		}
		return null;
	}

	/**
	 * Method to set the last IntervalValue to the current value
	 * 
	 * @param Param_id
	 */
	void setParamLastIntervalValue(int Param_id) {
		if ((null != paramInfo) && paramInfo.containsKey(Param_id)) {
			ParamInfo tempParam = paramInfo.get(Param_id);
			tempParam.setLastIntervalValue(tempParam.getCurrentValue());
			paramInfo.put(Param_id, tempParam);
		}
	}

	void setParamLastIntervalValue(int Param_id, int Param_value) {
		if ((null != paramInfo) && paramInfo.containsKey(Param_id)) {
			ParamInfo tempParam = paramInfo.get(Param_id);
			tempParam.setLastIntervalValue(Param_value);
			paramInfo.put(Param_id, tempParam);
		}
	}

	/**
	 * Method to get the lastIntervalValue
	 * 
	 * @param Param_id
	 * @return lastIntervalValue
	 */
	int getParamLastIntervalValue(int Param_id) {
		if ((null != paramInfo) && paramInfo.containsKey(Param_id)) {
			return paramInfo.get(Param_id).getLastIntervalValue();
		}
		return -1;
	}

	/**
	 * Method to set the features
	 * 
	 * @param featureId
	 * @param featureName
	 */
	void setFeature(int featureId, String featureName) {
		if (null == featureInfo) {
			featureInfo = new HashMap<Integer, String>();
		}
		featureInfo.put(featureId, featureName);
	}

	/**
	 * Method to get the feature.
	 * 
	 * @param featureId
	 * @return: feature name|else null on error
	 */
	String getFeature(int featureId) {
		if ((null != featureInfo) && featureInfo.containsKey(featureId)) {
			return featureInfo.get(featureId);
		}
		return null;
	}
}
