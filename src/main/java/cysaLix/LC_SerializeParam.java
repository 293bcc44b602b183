package cysaLix;

import java.util.TimerTask;

import org.apache.log4j.Logger;

/**
 * <B>TIMER TASK CLASS FOR SERIALIZING PARAMETERS in STATISTICS FILE</B>
 *
 */
class LC_SerializeParam extends TimerTask
{
	static Logger logger = Logger.getLogger(LC_SerializeParam.class);

	/**
	 * Called to write LC info to  statistic file.
	 *
	 */
	@Override
	public void run() {
		LC_Thread lc_thread = new LC_Thread();

		if (logger.isInfoEnabled()) {
			logger.info("Writing the parameters in Statistic File");
		}
		//Write the parameter information to the file
		lc_thread.write_Param_Info_File();
	}
}
