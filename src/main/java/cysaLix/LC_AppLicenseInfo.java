package cysaLix;

import java.util.HashMap;
import java.util.Set;

/**
 * Contains License info of system as whole, associated with requesting process of LC.
 *
 */
public final class LC_AppLicenseInfo {
	LC_AppLicenseInfo(Integer[] parameterIDs, HashMap<Integer, String> features) {
		paramIDs = parameterIDs;
		this.features = features;
	}

	private Integer[] paramIDs=null;
	private HashMap<Integer, String> features=null;

	/**
	 * Returns array of all list of parameterIDs defined in the installed license file,
	 * of NoSuchfieldException exception if no param is installed.
	 *
	 *
	 */
	public Integer[] getParamIDs()throws NoSuchFieldException {
		if (null != paramIDs) {
			return paramIDs;
		} 
			throw new NoSuchFieldException("No paramID is available");
		
	}

	/**
	 * Returns hash map of featureID - featureName for installed product,
	 * or NoSuchfieldException exception if no feature is installed.
	 *
	 *
	 */
	public HashMap<Integer, String> getFeatures()throws NoSuchFieldException {
		if (null != features) {
			return features;
		} 
			throw new NoSuchFieldException("No Features is available");
		
	}

	/**
	 * Returns set of all featureID defined in the installed license file,
	 * or NoSuchfieldException exception if no feature is installed.
	 *
	 *
	 */
	public Set<Integer> getFeatureIDs()throws NoSuchFieldException {
		if (null != features) {
			return features.keySet();
		} 
			throw new NoSuchFieldException("No Features is available");
		
	}
	
	/**
	 * Returns true if feature is available.
	 * 
	 */
	public boolean isFeatureAvailable() {
		if(null != features) {
			return true;
		} 
			return false;
		
	}
	
	/**
	 * Returns true if parameterID is available.
	 * 
	 */
	public boolean isParamAvailable() {
		if(null != paramIDs) {
			return true;
		} 
			return false;
		
	}
	
	/**
	 * Method to check the ParamID Exist in the list of Valid Param IDs.
	 */
	boolean isParamIDExists(int paramID) {
		if (null != this.paramIDs) {
			for (Integer validID : paramIDs) {
				if (validID == paramID) {
					return true;
				}
			}
			return false;
		}
		return true;
	}
}
