// Stand-in for the JCE/TAF struct printer (com.qq.taf.jce), not the real library.
package com.qq.taf.jce;

import java.util.Collection;
import java.util.Map;

/**
 * Prints struct fields into a StringBuilder: display writes one "name: value" line per field,
 * indented by level; displaySimple writes the bare values, separated by "|" when asked.
 */
public class JceDisplayer {
    private final StringBuilder sb;
    private final int level;

    public JceDisplayer(StringBuilder sb, int level) {
        this.sb = sb;
        this.level = level;
    }

    private void indent(String name) {
        for (int i = 0; i < level; i++) {
            sb.append('\t');
        }
        if (name != null) {
            sb.append(name).append(": ");
        }
    }

    public JceDisplayer display(int value, String name) {
        indent(name);
        sb.append(value).append('\n');
        return this;
    }

    public JceDisplayer display(long value, String name) {
        indent(name);
        sb.append(value).append('\n');
        return this;
    }

    public JceDisplayer display(double value, String name) {
        indent(name);
        sb.append(value).append('\n');
        return this;
    }

    public JceDisplayer display(boolean value, String name) {
        indent(name);
        sb.append(value ? 'T' : 'F').append('\n');
        return this;
    }

    public JceDisplayer display(String value, String name) {
        indent(name);
        sb.append(value == null ? "null" : value).append('\n');
        return this;
    }

    public JceDisplayer display(JceStruct value, String name) {
        indent(name);
        if (value == null) {
            sb.append("null\n");
        } else {
            sb.append("{\n");
            value.display(sb, level + 1);
            indent(null);
            sb.append("}\n");
        }
        return this;
    }

    public <K, V> JceDisplayer display(Map<K, V> map, String name) {
        indent(name);
        if (map == null) {
            sb.append("null\n");
            return this;
        }
        sb.append(map.size()).append(", {\n");
        JceDisplayer inner = new JceDisplayer(sb, level + 1);
        for (Map.Entry<K, V> entry : map.entrySet()) {
            inner.displayObject(entry.getKey(), null);
            inner.displayObject(entry.getValue(), null);
        }
        indent(null);
        sb.append("}\n");
        return this;
    }

    public <T> JceDisplayer display(Collection<T> list, String name) {
        indent(name);
        if (list == null) {
            sb.append("null\n");
            return this;
        }
        sb.append(list.size()).append(", [\n");
        JceDisplayer inner = new JceDisplayer(sb, level + 1);
        for (T element : list) {
            inner.displayObject(element, null);
        }
        indent(null);
        sb.append("]\n");
        return this;
    }

    @SuppressWarnings("unchecked")
    private void displayObject(Object value, String name) {
        if (value instanceof JceStruct) {
            display((JceStruct) value, name);
        } else if (value instanceof Map) {
            display((Map<Object, Object>) value, name);
        } else if (value instanceof Collection) {
            display((Collection<Object>) value, name);
        } else {
            display(String.valueOf(value), name);
        }
    }

    public JceDisplayer displaySimple(int value, boolean withSeparator) {
        return simple(String.valueOf(value), withSeparator);
    }

    public JceDisplayer displaySimple(long value, boolean withSeparator) {
        return simple(String.valueOf(value), withSeparator);
    }

    public JceDisplayer displaySimple(double value, boolean withSeparator) {
        return simple(String.valueOf(value), withSeparator);
    }

    public JceDisplayer displaySimple(boolean value, boolean withSeparator) {
        return simple(value ? "T" : "F", withSeparator);
    }

    public JceDisplayer displaySimple(String value, boolean withSeparator) {
        return simple(value == null ? "null" : value, withSeparator);
    }

    public <K, V> JceDisplayer displaySimple(Map<K, V> map, boolean withSeparator) {
        if (map == null) {
            return simple("null", withSeparator);
        }
        StringBuilder inner = new StringBuilder("{");
        boolean first = true;
        for (Map.Entry<K, V> entry : map.entrySet()) {
            inner.append(first ? "" : ",").append(simpleText(entry.getKey())).append(':').append(simpleText(entry.getValue()));
            first = false;
        }
        return simple(inner.append('}').toString(), withSeparator);
    }

    public <T> JceDisplayer displaySimple(Collection<T> list, boolean withSeparator) {
        if (list == null) {
            return simple("null", withSeparator);
        }
        StringBuilder inner = new StringBuilder("[");
        boolean first = true;
        for (T element : list) {
            inner.append(first ? "" : ",").append(simpleText(element));
            first = false;
        }
        return simple(inner.append(']').toString(), withSeparator);
    }

    private String simpleText(Object value) {
        if (value instanceof JceStruct) {
            StringBuilder inner = new StringBuilder("{");
            ((JceStruct) value).displaySimple(inner, level + 1);
            return inner.append('}').toString();
        }
        return String.valueOf(value);
    }

    private JceDisplayer simple(String text, boolean withSeparator) {
        sb.append(text);
        if (withSeparator) {
            sb.append('|');
        }
        return this;
    }
}
