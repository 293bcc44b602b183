package cysaLix;

/**
 * Class defines list of fields used in license management.
 *  
 */

final class LC_IDs
{
	/** The Constant VALID_LICENSE. */
	static final byte VALID_LICENSE = 0;
	
	/** The Constant INVALID_LICENSE. */
	static final byte INVALID_LICENSE = -1;

	/** The Constant RETURN_OK. */
	static final int RETURN_OK = 0;
	
	/** The Constant CONFIG_ERROR. */
	static final int CONFIG_ERROR = 1;
	
	/** The Constant PROCESSING_ERROR. */
	static final int PROCESSING_ERROR = 2;
	
	/** The Constant INTERFACE_ERROR. */
	static final int INTERFACE_ERROR = 3;
	
	/** The Constant SYSTEM_ERROR. */
	static final int SYSTEM_ERROR = 4;
	
	//self events
	/** The Constant LICENSE_EXPIRED. */
	static final int LICENSE_EXPIRED = 600;
	
	/** The Constant INVALID_LICENSE_FILE. */
	static final int INVALID_LICENSE_FILE = 601;
	
	/** The Constant PARAMETER_THRESHOLD_EXCEED. */
	static final int PARAMETER_THRESHOLD_EXCEED = 602;
	
	/** The Constant TOTAL_THRESHOLD_EXCEED. */
	static final int TOTAL_THRESHOLD_EXCEED = 603;
	
	/** The Constant REGISTER_PARAM. */
	static final int REGISTER_PARAM = 604;
	
	/** The Constant NO_REGISTER_PARAM. */
	static final int NO_REGISTER_PARAM = 605;
		
	//TAG_IDs
	/** The Constant INIT_REQ_TAG_ID. */
	static final int INIT_REQ_TAG_ID = 1;

	/** The Constant PRODUCT_ID. */
	static final int PRODUCT_ID = 3;

	/** The Constant PRODUCTNAME_ID. */
	static final int PRODUCTNAME_ID = 4;

	/** The Constant MAC_ID. */
	static final int MAC_ID = 5;

	/** The Constant REQ_TAG_ID. */
	static final int REQ_TAG_ID = 2;

	/** The Constant QUERY_ID. */
	static final int QUERY_ID = 6;

	/** The Constant MODEL_ID. */
	static final int MODEL_ID = 7;

	/** The Constant START_DATE. */
	static final int START_DATE = 8;

	/** The Constant END_DATE. */
	static final int END_DATE = 9;

	/** The Constant ALIVE_ID. */
	static final int ALIVE_ID = 10;

	/** The Constant PROCESS_ID. */
	static final int PROCESS_ID = 11;

	/** The Constant ERROR_ID. */
	static final int ERROR_ID = 12;

	/** The Constant RELOAD_ID. */
	static final int RELOAD_ID = 13;

	/** The Constant THRESHOLD_EXCEED_ID. */
	static final int THRESHOLD_EXCEED_ID = 14;

	/** The Constant TOTAL_FEATURES. */
	static final int TOTAL_FEATURES = 15;

	/** The Constant FEATURE_ID. */
	static final int FEATURE_ID = 16;

	/** The Constant FEATURE_VALUE. */
	static final int FEATURE_VALUE = 17;

	/** The Constant TOTAL_PARAMS. */
	static final int TOTAL_PARAMS = 18;

	/** The Constant PARAM_ID. */
	static final int PARAM_ID = 19;

	/** The Constant PARAM_VALUE. */
	static final int PARAM_VALUE = 20;

	/** The Constant PARAM_TIME. */
	static final int PARAM_TIME = 21;

	/** The Constant PARAM_QUERY_ID. */
	static final int PARAM_QUERY_ID = 22;

	/** The Constant BUSY_ID. */
	static final int BUSY_ID = 23;

	/** The Constant MSG_SIZE. */
	static final int MSG_SIZE = 1024;

	// server Retry counter
	/** The Constant RETRY_COUNTER. */
	static final int RETRY_COUNTER = 5;
	
	// Param RECORIDING time
	/** The Constant INFO_WRITE_TIME. */
	static final int INFO_WRITE_TIME = 15;
	
	// ParamType
	/** The Constant INPUT_CURRENT. */
	static final int INPUT_CURRENT = 1;
	
	/** The Constant INPUT_DIFFERENTIAL. */
	static final int INPUT_DIFFERENTIAL = 2;
	
	//IntervalTypes
	/** The Constant INTERVAL_SECOND. */
	static final int INTERVAL_SECOND = 1;
	/** The Constant INTERVAL_MINUTE. */
	static final int INTERVAL_MINUTE = 2;
	/** The Constant INTERVAL_HOUR. */
	static final int INTERVAL_HOUR = 3;
	/** The Constant INTERVAL_DAY. */
	static final int INTERVAL_DAY = 4;
	/** The Constant INTERVAL_DIRECT. */
	static final int INTERVAL_DIRECT = 5;
}
