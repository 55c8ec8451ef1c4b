package hds.hitrack.dfmon;

/**
 * HTML text encoding for the configuration pages.
 */
final class HtmlEncoder {
    private HtmlEncoder() {
    }

    static String encode(final String text) {
        return Formatter.escape(text);
    }

    /**
     * The program serves no configuration pages, so there are no page workers to start.
     */
    static void startWorkers() {
        Log.log(12127, "No configuration page workers");
    }
}
