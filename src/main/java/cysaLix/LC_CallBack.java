package cysaLix;

/**
 * Interface provides the model in which parameter threshold
 * events will be communicated to the application. Application
 * can provide the implementation of this class.
 *
 */
public interface LC_CallBack
{
	/**
	 * This function will be called to inform
	 * about a threshold exceed event
	 * @param eventID - event ID
	 * @param paramID - ParameterID
	 * 
	 */
	public void LC_callBack(int eventID, int paramID);
}
