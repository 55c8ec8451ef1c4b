package telrifen;

import RalveVex.LicenseChecker;

/**
 * Used by the license checker only to find the jar that holds the archive components.
 */
public class TelriFenV16LicenseInstaller extends LicenseChecker {
}
