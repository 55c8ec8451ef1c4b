/*
 * Adapter for FtpEventListener in which each method has an empty body; a subclass or anonymous
 * class overrides only the FTP events it needs, and any event left alone is received and dropped.
 */
package teltetix;

public class DefaultFtpEventListener implements FtpEventListener {

   public void connectionStatus(FtpConnectionStatusEvent event)
   {
   }

   public void dirList(FtpDirListEvent event)
   {
   }

   public void endTransfer(FtpEndTransferEvent event)
   {
   }

   public void error(FtpErrorEvent event)
   {
   }

   public void PITrail(FtpPITrailEvent event)
   {
   }

   public void SSLServerAuthentication(FtpSSLServerAuthenticationEvent event)
   {
   }

   public void SSLStatus(FtpSSLStatusEvent event)
   {
   }

   public void startTransfer(FtpStartTransferEvent event)
   {
   }

   public void transfer(FtpTransferEvent event)
   {
   }


}
