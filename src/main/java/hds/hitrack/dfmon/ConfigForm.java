package hds.hitrack.dfmon;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * A submitted configuration form, from its URL-encoded text ("cfg_ftphost=a&cfg_ftppassive=on").
 * A checkbox that is not checked is not submitted.
 */
final class ConfigForm {
    private final Map<String, String> fields = new HashMap<String, String>();

    ConfigForm(final String encoded) {
        for (final String pair : encoded.split("&")) {
            final int eq = pair.indexOf('=');
            if (pair.length() > 0) {
                this.fields.put(decode((eq < 0) ? pair : pair.substring(0, eq)), (eq < 0) ? "" : decode(pair.substring(eq + 1)));
            }
        }
    }

    private static String decode(final String text) {
        return URLDecoder.decode(text, StandardCharsets.UTF_8);
    }

    /**
     * Null when the form does not carry the field.
     */
    String getField(final String name) {
        return this.fields.get(name);
    }
}
