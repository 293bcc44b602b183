/*
 * Sends one alarm as a single UDP datagram to a manager whose IPv4 address and port are read from
 * an AlarmClient.ini properties file under a given directory. The constructor fixes the file path.
 * SendAlarm rereads that file once per tag through readConfigFileTag and checks the address with
 * validateIPAddress and the port against a range. It then validates its own arguments before
 * building a pipe-separated message and sending it. Every failure prints a line and returns -1,
 * while a sent datagram returns 0.
 */
package tortaRix;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.Properties;

public class OAMSendAlarm {
	
	
	/**
	 * Full path of the properties file, set only by the constructor and used by every lookup.
	 */
	String sCfgFilePath;
	public OAMSendAlarm(String sConfigFilePath){
		sCfgFilePath = sConfigFilePath+"/AlarmClient.ini"; 
	}

    public int SendAlarm( String sComponentName,  int iAlarmID, String sStatus, String sRemark)
    {
    	
    	if(! new File(sCfgFilePath).exists()) {
    		System.out.println("File "+sCfgFilePath+" does not exist");
    		return -1;
    	}
    	
    	String sAlarmIP = null;
    	sAlarmIP = this.readConfigFileTag("ALARM_MANAGER_ADDR");
    	if( sAlarmIP == null){
    		System.out.println("Error in reading ALARM_MANAGER_ADDR");
    		return -1;
    	}
    	sAlarmIP =sAlarmIP.replace('"',' ').trim();
    	if( !validateIPAddress(sAlarmIP)) {
    		System.out.println("Invalid value for tag ALARM_MANAGER_ADDR = "+sAlarmIP);
    		return -1;
    	}
    	System.out.println("ALARM_MANAGER_ADDR = "+sAlarmIP);
    	
    	
    	
    	int iAlarmPort = -1;
    	try {
	    	String sPort = this.readConfigFileTag("ALARM_MANAGER_PORT");
	    	if( sPort == null){
	    		System.out.println("Error in reading ALARM_MANAGER_PORT");
	    		return -1;
	    	}
	    	sPort =sPort.replace('"',' ').trim();
	    	iAlarmPort = Integer.parseInt(sPort);
	    	// Only ports 1025 to 65535 pass; a non-numeric value throws from parseInt and lands in
	    	// the catch below.
	    	if( iAlarmPort<= 1024 || iAlarmPort> 65535) {
	    		System.out.println("Invalid value for tag ALARM_MANAGER_PORT = "+iAlarmPort);
	    		return -1;
	    	}
	    	System.out.println("ALARM_MANAGER_PORT = "+iAlarmPort);
    	}catch(Exception e){
    		System.out.println("Error in reading ALARM_MANAGER_PORT");
    		return -1;
    	}
    	
    	if (sRemark == null){
			System.out.println("Msg Argument is not given ");
			return -1;
		}
		// An overlong remark is cut to its first 256 characters and still sent, whereas an
		// overlong component name below rejects the whole alarm.
		if (sRemark.length() > 256){
			System.out.println("Message is greater than 40 bytes hence truncating the message");
			sRemark = sRemark.substring(0,256);
			System.out.println("New Remark : " + sRemark);
		}
		
		if (sComponentName == null){
			System.out.println("Component Name Argument is not given");
			return -1;
		}

		if (sComponentName.length() > 25){
			System.out.println("Component Name is greater than 25 hence not sending alarm");
			return -1;
		}
		
		if (sStatus == null){
			System.out.println("Alarm Status Argument is not given ");
			return -1;
		}
		
		if (iAlarmID <= 0){
			System.out.println("Alarm ID Argument is not given ");
			return -1;
		}
	
		// Whole seconds since the Unix epoch.
		long time = (System.currentTimeMillis()/1000);
		
		String dataToSend;
		String dataToSendChecked;
		int packetSize = 0;
		// the length prefix is computed over the fields without the timestamp
		dataToSendChecked = sComponentName+"|"+sStatus+"|"+iAlarmID+"|"+sRemark;		
		packetSize= dataToSendChecked.getBytes().length;		
		// Layout is three spaces, the decimal byte count of the fields without the timestamp, then
		// component|status|id|time|remark. For component db, status UP, id 7 and remark ok, the
		// checked string db|UP|7|ok is 10 bytes, giving "   10db|UP|7|<time>|ok".
		dataToSend = "   "+packetSize+sComponentName+"|"+sStatus+"|"+iAlarmID+"|"+time+"|"+sRemark;
				
		DatagramSocket ds = null;
		try {
			ds = new DatagramSocket();
			InetAddress address = InetAddress.getByName(sAlarmIP);
			byte[] b = dataToSend.getBytes();
			DatagramPacket p = new DatagramPacket(b, b.length, address, iAlarmPort);
			ds.send(p);
			System.out.println("message sent..");
			ds.close();
			return 0;
		}catch(Exception e){
			System.out.println("Socket Send failed"+e);
			
			if (ds != null){
				ds.close();
			}
		}
		return -1;
    }
    
    /**
     * Accepts only four dot-separated parts that each parse to 0 to 255. The trailing-dot test
     * matters because split drops trailing empty strings, so 1.2.3.4. would otherwise yield four
     * parts.
     */
    boolean validateIPAddress(String instr)throws NumberFormatException {
		if (instr.length() <= 0) {
		    return false;
		}
		String[] components = instr.split("\\.");
		
		if (instr.endsWith(".")) {
		    return false;
		}
		
		if(components.length != 4) {
		    return false;
		}
		for (String component : components) {
		    try {
		        int value = Integer.parseInt(component);
		        if (value < 0 || value > 255) {
		            return false;
		        }
		    } catch (NumberFormatException nfe) {
		        return false;
		    }
		}   
		return true;
	}
    /**
     * Loads the whole file into a new Properties on each call and returns the tag's raw value, or
     * null when the tag is absent or the file cannot be read.
     */
    String readConfigFileTag (String sValue)
	{		
		if (sValue == null){
			System.out.println("Argument is not given ");
			return null;
		}
		        
		if (sCfgFilePath == null){
			System.out.println("File Path is not given ");
			return null;
		}        
		
		FileInputStream fi = null;
		Properties prop = new Properties();
		try{
			fi = new FileInputStream(sCfgFilePath);
			prop.load(fi);
			fi.close();
			return prop.getProperty(sValue);
		}
		catch(FileNotFoundException fe){
			System.out.println("Exeception File Not Found");
			return null;
		}
		
		catch(Exception e){
			System.out.println("Exeception " + e);
			try{
				fi.close();
			}
			catch(Exception e1){
				System.out.println("Exeception " + e);
			}
		}
				
		return null;
	}
    
}
