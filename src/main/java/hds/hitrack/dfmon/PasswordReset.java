package hds.hitrack.dfmon;

/**
 * Drops the monitor's stored access password (state key Password), so the default applies again.
 */
final class PasswordReset {
    private PasswordReset() {
    }

    static void resetPassword() {
        final boolean wasSet = ReportStore.getState("Password") != null;
        ReportStore.removeState("Password");
        Log.log(12136, "PASSWORD RESET" + (wasSet ? "" : " (none was set)"));
        System.out.println("Password reset to the default");
    }
}
