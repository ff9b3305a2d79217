/*
 * Serializable record of one server's details, all as strings; every field starts empty, and Reset
 * clears them back to empty so one instance can be refilled for the next record.
 */
package net.jaldanix.eLookViewerForUE;

import java.io.Serializable;

public class ServerInfo implements Serializable {

	    public String Manufacturer = "";
	    public String ModelName = "";
	    public String ModelNumber = "";
	    public String ProductType	= "";
	    public String IP = "";
	    public String Port = "";
	    public String Mac = "";	
	    public String Type = "";
	    public String Name = "";
   
	    public void Reset()
	    {
	    	Manufacturer = "";
		    ModelName = "";
		    ModelNumber = "";
		    ProductType	= "";
		    IP = "";
		    Port = "";
		    Mac = "";	
		    Type = "";
		    Name = "";
	    }
	}
