/*
 * Supplies builder-tool metadata for the Snmpagent bean: an icon picked by the requested icon
 * type, and the list of exposed properties with their accessor names, descriptions, hidden flags
 * and custom editors. Both methods keep no state of their own beyond the shared agentClass
 * reference that every descriptor is built against.
 */
package telbeno;

import java.awt.Image;
import java.beans.BeanInfo;
import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;

/**
 * 
 * <p>Defines PropertySet for the <a>Snmpagent</a> bean.</p>
 * 
 *
 */
public class SnmpagentBeanInfo extends SimpleBeanInfo {
	/**
	 * Class against which each PropertyDescriptor below looks up its getter and setter by name
	 * through reflection.
	 */
	Class agentClass = Snmpagent.class;

	/**
   * <p>Defines images for the <a>Snmpagent</a> bean for the different icon types.</p>
   * 
   * <p>The icon names in the image directory are:</p>
   * <ul><li>snmpagent.gif</li></ul>
   * 
   * @param iconType the specified icon type for the <a>Snmpagent</a> bean. 
   * @return the Image of the <a>Snmpagent</a> bean on success, <b>null</b> otherwise.
   * 
   */
	public Image getIcon(int iconType) {
		// Only two image files exist, one per size.
		switch (iconType) {
		case BeanInfo.ICON_COLOR_16x16: 
			return loadImage("img/gif16c/snmpagent.gif");
		case BeanInfo.ICON_COLOR_32x32: 
			return loadImage("img/gif32c/snmpagent.gif");
		// Monochrome requests reuse the color image of the same size.
		case BeanInfo.ICON_MONO_16x16: 
			return loadImage("img/gif16c/snmpagent.gif");
		case BeanInfo.ICON_MONO_32x32: 
			return loadImage("img/gif32c/snmpagent.gif");
		}
		// Reached for any iconType other than the four BeanInfo constants.
		return null;
	}

	/**
   * <p>Returns a PropertyDescriptor array for the <a>Snmpagent</a> bean.</p>
   * 
   * @return a descriptor array for the <a>Snmpagent</a> properties. 
   * @see PropertyDescriptor		a descriptor for the Java Bean properties.
   * 
   */
	public PropertyDescriptor[] getPropertyDescriptors() {
		// Each constructor throws IntrospectionException if a named accessor is missing or has the
		// wrong signature, and that one failure drops the whole list.
		try {
		  PropertyDescriptor _About = new PropertyDescriptor("About", agentClass, "getAbout", "setAbout" );
		  // About and RuntimeLicense get only custom editors, with no description and no hidden
		  // flag, so tools show them.
		  _About.setPropertyEditorClass(SnmpagentAboutPropertyEditor.class);
		  
		  PropertyDescriptor _RuntimeLicense = new PropertyDescriptor("RuntimeLicense", agentClass, "getRuntimeLicense", "setRuntimeLicense");
		  _RuntimeLicense.setPropertyEditorClass(SnmpagentRuntimeLicensePropertyEditor.class);
		  
		  PropertyDescriptor _acceptData = new PropertyDescriptor("acceptData", agentClass, "isAcceptData", "setAcceptData");
		  _acceptData.setShortDescription("Enables or disables data reception.");
		  // Hidden properties stay usable from code, but builder tools normally leave them out of
		  // property sheets.
		  _acceptData.setHidden(true);

		  PropertyDescriptor _active = new PropertyDescriptor("active", agentClass, "isActive", "setActive");
		  _active.setShortDescription("Enables or disables sending and receiving of SNMP packets.");
		  _active.setHidden(true);

		  PropertyDescriptor _localEngineId = new PropertyDescriptor("localEngineId", agentClass, "getLocalEngineId", "setLocalEngineId");
		  _localEngineId.setShortDescription("The Engine Id of the SNMP Agent.");
		  _localEngineId.setHidden(true);

		  PropertyDescriptor _localHost = new PropertyDescriptor("localHost", agentClass, "getLocalHost", "setLocalHost");
		  _localHost.setShortDescription("The name of the local host or user-assigned IP interface through which connections are initiated or accepted.");

		  PropertyDescriptor _localPort = new PropertyDescriptor("localPort", agentClass, "getLocalPort", "setLocalPort");
		  _localPort.setShortDescription("The port in the local host where the component listens.");

		  // A null setter name makes objects read-only.
		  PropertyDescriptor _objects = new PropertyDescriptor("objects", agentClass, "getObjects", null);
		  _objects.setShortDescription("The objects in the current request.");

		  PropertyDescriptor _requestId = new PropertyDescriptor("requestId", agentClass, "getRequestId", "setRequestId");
		  _requestId.setShortDescription("The request-id to mark outgoing packets with.");
		  _requestId.setHidden(true);

		  PropertyDescriptor _SNMPVersion = new PropertyDescriptor("SNMPVersion", agentClass, "getSNMPVersion", "setSNMPVersion");
		  _SNMPVersion.setShortDescription("Version of SNMP used for outgoing requests (traps).");
		  // The editor shows this int as one of three tag names rather than a raw number.
		  _SNMPVersion.setPropertyEditorClass(SnmpagentSNMPVersionPropertyEditor.class);

		  PropertyDescriptor _sysUpTime = new PropertyDescriptor("sysUpTime", agentClass, "getSysUpTime", "setSysUpTime");
		  _sysUpTime.setShortDescription("Time passed since the agent was initialized (in hundredths of a second).");
		  _sysUpTime.setHidden(true);

			// The array order sets the listing order, so About and RuntimeLicense come last even
			// though they are created first.
			PropertyDescriptor rv[] = {_acceptData, _active, _localEngineId, _localHost, _localPort, _objects, _requestId, _SNMPVersion, _sysUpTime, _About, _RuntimeLicense};
			return rv;
		} catch (IntrospectionException ex) { ex.printStackTrace(); }
		// Returning null makes the Introspector fall back to automatic analysis of the class.
		return null;
	}
}
