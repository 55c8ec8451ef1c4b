/*
 * Builds a tree of exported settings and writes it as XML text. put keeps the values in insertion
 * order, and they become attributes in that same order. add appends child nodes. toString writes
 * the node and then each child in turn, so a nested tree is written recursively.
 */
package hds.hitrack.dfmon;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A node of exported settings: its values in order and its child nodes, written as an XML element
 * ({@code <ftp host="h" port="21"><proxy id="None"/></ftp>}).
 */
final class ConfigNode {
    private final String name;
    private final Map<String, Object> values = new LinkedHashMap<String, Object>();
    private final List<ConfigNode> children = new ArrayList<ConfigNode>();

    ConfigNode(final String name) {
        this.name = name;
    }

    void put(final String key, final Object value) {
        this.values.put(key, value);
    }

    void add(final ConfigNode child) {
        this.children.add(child);
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("<").append(this.name);
        for (final Map.Entry<String, Object> v : this.values.entrySet()) {
            // Each value passes through String.valueOf, so a null value is written as the text
            // "null". The value is then escaped by Formatter.escape before it is quoted.
            sb.append(' ').append(v.getKey()).append("=\"").append(Formatter.escape(String.valueOf(v.getValue()))).append('"');
        }
        // A node with no children closes itself, as in <proxy id="None"/>.
        if (this.children.isEmpty()) {
            return sb.append("/>").toString();
        }
        sb.append('>');
        for (final ConfigNode c : this.children) {
            sb.append(c);
        }
        return sb.append("</").append(this.name).append('>').toString();
    }
}
