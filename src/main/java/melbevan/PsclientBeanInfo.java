/*
 * Describes Psclient to java.beans tools through icons by size and an explicit property list. The
 * list names each getter and setter, attaches editors for About, RuntimeLicense and SSHAuthMode,
 * marks read-only and hidden properties, and supplies short descriptions. Because the descriptors
 * are returned explicitly, the Introspector uses them instead of scanning Psclient's methods, so a
 * property left out of the array is not shown to tools.
 */
package melbevan;

import java.awt.Image;
import java.beans.BeanInfo;
import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;

public class PsclientBeanInfo extends SimpleBeanInfo {

    /**
     * Every descriptor is built against this class, so renaming a Psclient method requires
     * changing the matching name string below.
     */
    Class beanClass = melbevan.Psclient.class;

    @Override
    public Image getIcon(int iconKind) {
        // SimpleBeanInfo.loadImage resolves the paths as resources relative to this class. Both
        // 16x16 kinds load the gif16c file and both 32x32 kinds load the gif32c file.
        switch( iconKind ) {
        case BeanInfo.ICON_COLOR_16x16:
            return loadImage("img/gif16c/psclient.gif");
        case BeanInfo.ICON_COLOR_32x32:
            return loadImage("img/gif32c/psclient.gif");
        case BeanInfo.ICON_MONO_16x16:
            return loadImage("img/gif16c/psclient.gif");
        case BeanInfo.ICON_MONO_32x32:
            return loadImage("img/gif32c/psclient.gif");
        }
        // Any other icon kind returns null, which tools read as having no icon.
        return null;
    }

    @Override
    public PropertyDescriptor[] getPropertyDescriptors() {

        // Method names are given explicitly, so a property name need not match them; for example,
        // "localHost" maps to getLocalHost.
        try {
            PropertyDescriptor AboutPdes = new PropertyDescriptor("About", beanClass, "getAbout",  "setAbout" );
            AboutPdes.setPropertyEditorClass(PsclientAboutPropertyEditor.class);

            PropertyDescriptor RuntimeLicensePdes = new PropertyDescriptor("RuntimeLicense", beanClass, "getRuntimeLicense",  "setRuntimeLicense" );
            RuntimeLicensePdes.setPropertyEditorClass(PsclientRuntimeLicensePropertyEditor.class);
            // Hidden affects tools only; the property stays fully usable from code.
            PropertyDescriptor ConnectedPdes = new PropertyDescriptor("connected", beanClass, "isConnected", "setConnected");
            ConnectedPdes.setShortDescription("Triggers a connection or disconnection.");
            ConnectedPdes.setHidden(true);
            PropertyDescriptor FirewallPdes = new PropertyDescriptor("firewall", beanClass, "getFirewall", "setFirewall");
            FirewallPdes.setShortDescription("A set of properties related to firewall access.");
            PropertyDescriptor LocalHostPdes = new PropertyDescriptor("localHost", beanClass, "getLocalHost", "setLocalHost");
            LocalHostPdes.setShortDescription("The name of the local host or user-assigned IP interface through which connections are initiated or accepted.");
            PropertyDescriptor LocalPortPdes = new PropertyDescriptor("localPort", beanClass, "getLocalPort", "setLocalPort");
            LocalPortPdes.setShortDescription("The TCP port in the local host where IPPort binds.");
            // A null write-method name makes the property read-only to tools.
            PropertyDescriptor PSObjectPdes = new PropertyDescriptor("PSObject", beanClass, "getPSObject", (String)null);
            PSObjectPdes.setShortDescription("A collection of properties associated with the current output object selected by PSObjectIndex .");
            PropertyDescriptor PSObjectBaseTypePdes = new PropertyDescriptor("PSObjectBaseType", beanClass, "getPSObjectBaseType", (String)null);
            PSObjectBaseTypePdes.setShortDescription("The base type name of the current output object.");
            PropertyDescriptor PSObjectCountPdes = new PropertyDescriptor("PSObjectCount", beanClass, "getPSObjectCount", (String)null);
            PSObjectCountPdes.setShortDescription("The number of objects returned by the pipeline execution.");
            PSObjectCountPdes.setHidden(true);
            PropertyDescriptor PSObjectIndexPdes = new PropertyDescriptor("PSObjectIndex", beanClass, "getPSObjectIndex", "setPSObjectIndex");
            PSObjectIndexPdes.setShortDescription("The index of the current object selected in the list of outputs.");
            PSObjectIndexPdes.setHidden(true);
            PropertyDescriptor PSObjectValuePdes = new PropertyDescriptor("PSObjectValue", beanClass, "getPSObjectValue", (String)null);
            PSObjectValuePdes.setShortDescription("The value of the current output object.");
            PropertyDescriptor SSHAcceptServerHostKeyPdes = new PropertyDescriptor("SSHAcceptServerHostKey", beanClass, "getSSHAcceptServerHostKey", "setSSHAcceptServerHostKey");
            SSHAcceptServerHostKeyPdes.setShortDescription("Instructs the component to accept the server host key that matches the supplied key.");
            PropertyDescriptor SSHAuthModePdes = new PropertyDescriptor("SSHAuthMode", beanClass, "getSSHAuthMode", "setSSHAuthMode");
            SSHAuthModePdes.setShortDescription("The authentication method to be used the component when performing an SSHLogon .");
            // The editor lets tools present the am* constants instead of raw ints.
            SSHAuthModePdes.setPropertyEditorClass(PsclientSSHAuthModePropertyEditor.class);
            PropertyDescriptor SSHCertPdes = new PropertyDescriptor("SSHCert", beanClass, "getSSHCert", "setSSHCert");
            SSHCertPdes.setShortDescription("A certificate to be used for authenticating the SSHUser .");
            PropertyDescriptor SSHCompressionAlgorithmsPdes = new PropertyDescriptor("SSHCompressionAlgorithms", beanClass, "getSSHCompressionAlgorithms", "setSSHCompressionAlgorithms");
            SSHCompressionAlgorithmsPdes.setShortDescription("A comma-separated list containing all allowable compression algorithms.");
            PropertyDescriptor SSHEncryptionAlgorithmsPdes = new PropertyDescriptor("SSHEncryptionAlgorithms", beanClass, "getSSHEncryptionAlgorithms", "setSSHEncryptionAlgorithms");
            SSHEncryptionAlgorithmsPdes.setShortDescription("A comma-separated list containing all allowable compression algorithms.");
            PropertyDescriptor SSHHostPdes = new PropertyDescriptor("SSHHost", beanClass, "getSSHHost", "setSSHHost");
            SSHHostPdes.setShortDescription("The address of the SSH host.");
            PropertyDescriptor SSHKeyExchangeAlgorithmsPdes = new PropertyDescriptor("SSHKeyExchangeAlgorithms", beanClass, "getSSHKeyExchangeAlgorithms", "setSSHKeyExchangeAlgorithms");
            SSHKeyExchangeAlgorithmsPdes.setShortDescription("A comma-separated list containing all allowable key exchange algorithms.");
            PropertyDescriptor SSHMacAlgorithmsPdes = new PropertyDescriptor("SSHMacAlgorithms", beanClass, "getSSHMacAlgorithms", "setSSHMacAlgorithms");
            SSHMacAlgorithmsPdes.setShortDescription("A comma-separated list containing all allowable message authentication algorithms.");
            PropertyDescriptor SSHPasswordPdes = new PropertyDescriptor("SSHPassword", beanClass, "getSSHPassword", "setSSHPassword");
            SSHPasswordPdes.setShortDescription("The password for SSH password-based authentication.");
            PropertyDescriptor SSHPortPdes = new PropertyDescriptor("SSHPort", beanClass, "getSSHPort", "setSSHPort");
            SSHPortPdes.setShortDescription("The port on the SSH server where the SSH service is running; by default, 22.");
            PropertyDescriptor SSHPublicKeyAlgorithmsPdes = new PropertyDescriptor("SSHPublicKeyAlgorithms", beanClass, "getSSHPublicKeyAlgorithms", "setSSHPublicKeyAlgorithms");
            SSHPublicKeyAlgorithmsPdes.setShortDescription("A comma-separated list containing all allowable public key authentication algorithms.");
            PropertyDescriptor SSHUserPdes = new PropertyDescriptor("SSHUser", beanClass, "getSSHUser", "setSSHUser");
            SSHUserPdes.setShortDescription("The username for SSH authentication.");
            PropertyDescriptor TimeoutPdes = new PropertyDescriptor("timeout", beanClass, "getTimeout", "setTimeout");
            TimeoutPdes.setShortDescription("A timeout for the component.");

            // Tools receive the properties in this order, with About and RuntimeLicense placed
            // last.
            PropertyDescriptor[] pdes = new PropertyDescriptor[] {
  
                ConnectedPdes,
                FirewallPdes,
                LocalHostPdes,
                LocalPortPdes,
                PSObjectPdes,
                PSObjectBaseTypePdes,
                PSObjectCountPdes,
                PSObjectIndexPdes,
                PSObjectValuePdes,
                SSHAcceptServerHostKeyPdes,
                SSHAuthModePdes,
                SSHCertPdes,
                SSHCompressionAlgorithmsPdes,
                SSHEncryptionAlgorithmsPdes,
                SSHHostPdes,
                SSHKeyExchangeAlgorithmsPdes,
                SSHMacAlgorithmsPdes,
                SSHPasswordPdes,
                SSHPortPdes,
                SSHPublicKeyAlgorithmsPdes,
                SSHUserPdes,
                TimeoutPdes,

                AboutPdes,
                RuntimeLicensePdes,
            };
            return pdes;
        } catch(IntrospectionException ex) {
            // Any IntrospectionException, such as a name string above that no longer matches a
            // method, is printed, and the method then returns null. The Introspector treats that
            // null as having no explicit property information and falls back to reflection.
            ex.printStackTrace();
        }
        return null;
    }
}
