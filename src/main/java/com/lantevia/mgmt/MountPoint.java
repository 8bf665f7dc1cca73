package com.lantevia.mgmt;

import com.lantevia.vomp.types.Link;

public interface MountPoint
{
	/**
	 * Values for setState; pages and tree expansion treat any state other than CONNECTED as
	 * unusable.
	 */
	public static final int 
		DISCONNECTED = 0,
		CONNECTING = 1,
		CONNECTED = 2;
		
	/**
		Open connection to VOMP server (or other device). If error occurs
		(such as network error), the Exception is thrown. 
	**/
	public void connect() throws Exception;

	public void disconnect();

	public void setName (String name);

	public String getName();

	public void setState (int state);

	public int getState();

	public void setLink (Link link);

	public Login getLogin();
	
	public void setLogin (Login login);

	public Link getLink();

	public void setConnector (Object connector);
}
