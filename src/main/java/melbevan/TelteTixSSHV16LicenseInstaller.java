package melbevan;

/**
 * The class by which FenlaVik.LicenseChecker finds its own jar or class folder, where it looks for
 * the license file.
 */
public class TelteTixSSHV16LicenseInstaller extends FenlaVik.LicenseChecker {
}
