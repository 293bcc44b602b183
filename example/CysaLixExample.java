import java.util.Arrays;

import cysaLix.CysaLix;
import cysaLix.LC_AppLicenseInfo;
import cysaLix.LC_CallBack;

/**
 * Example application of CysaLix: starts under licence with the product name
 * given as its argument, prints the licence information, registers the first
 * parameter and reports a value for it.
 *
 * Usage: java CysaLixExample productName   (configuration in ./conf)
 */
public class CysaLixExample implements LC_CallBack {

	@Override
	public void LC_callBack(int eventID, int paramID) {
		System.out.println("Event [" + eventID + "] for parameter [" + paramID + "]");
	}

	public static void main(String[] args) {
		CysaLix client = new CysaLix("conf");
		System.out.println("LC_Initiation returned " + client.LC_Initiation(args[0], new CysaLixExample()));

		LC_AppLicenseInfo info = client.LC_Get_License_Info();
		try {
			System.out.println("Features " + info.getFeatures());
			Integer[] paramIDs = info.getParamIDs();
			System.out.println("Parameter ids " + Arrays.toString(paramIDs));
			int paramID = paramIDs[0];
			System.out.println("LC_Set_Param_Info returned " + client.LC_Set_Param_Info(paramID, 2, 1, 0));
			System.out.println("LC_Update_Param returned " + client.LC_Update_Param(paramID, 1));
		} catch (NoSuchFieldException e) {
			System.out.println(e.getMessage());
		}
	}
}
