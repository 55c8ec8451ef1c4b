package teltetix;

/**
 * Used by the license checker only to find the jar that holds the components.
 */
public class TelteTixV16LicenseInstaller extends PridaRix.LicenseChecker {
}
