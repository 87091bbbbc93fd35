package com.obletix.memegen6source;

/**
 * An emergency message as AppConfigRemote reads it and EmergencyBroadcast stores and shows it.
 * saveEmergency is true only when the config says show="yes".
 */
public class EmergencyData {
	public String title = null;
	public String text = null;
	public String buttonText = null;
	public String linkUrl = null;
	public boolean saveEmergency = false;
}
