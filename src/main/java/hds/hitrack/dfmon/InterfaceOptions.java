package hds.hitrack.dfmon;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The options of a local-interface selector.
 */
final class InterfaceOptions {
    private InterfaceOptions() {
    }

    /**
     * "-any-" and the names of the local interfaces (loopback ones too when loopback is not 0),
     * with the current choice selected; a choice that no interface has now stays an option.
     */
    static String buildOptions(final String selected, final int loopback) {
        final List<String> names = new ArrayList<String>();
        names.add("-any-");
        names.addAll(Arrays.asList(Formatter.getLocalAddresses(loopback != 0)));
        if (selected != null && !names.contains(selected)) {
            names.add(selected);
        }
        final StringBuilder sb = new StringBuilder();
        for (final String n : names) {
            sb.append("<option").append(n.equals(selected) ? " selected" : "").append('>').append(HtmlEncoder.encode(n)).append("</option>");
        }
        return sb.toString();
    }
}
