// Stand-in for the Paper server API: a tree of values under dotted paths.
package org.bukkit.configuration;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ConfigurationSection {
    protected final Map<String, Object> values = new LinkedHashMap<>();

    /** The section holding the last part of the path, made on the way when create is set; else null if absent. */
    private ConfigurationSection parent(String path, boolean create) {
        ConfigurationSection s = this;
        String[] parts = path.split("\\.");
        for (int i = 0; i < parts.length - 1 && s != null; i++) {
            Object o = s.values.get(parts[i]);
            if (!(o instanceof ConfigurationSection) && create) s.values.put(parts[i], o = new ConfigurationSection());
            s = o instanceof ConfigurationSection c ? c : null;
        }
        return s;
    }

    private static String last(String path) { return path.substring(path.lastIndexOf('.') + 1); }

    public Object get(String path) {
        ConfigurationSection s = parent(path, false);
        return s == null ? null : s.values.get(last(path));
    }

    public void set(String path, Object value) {
        ConfigurationSection s = parent(path, true);
        if (value == null) s.values.remove(last(path));
        else s.values.put(last(path), value instanceof Map<?, ?> m ? fromMap(m) : value);
    }

    protected static ConfigurationSection fromMap(Map<?, ?> map) {
        ConfigurationSection s = new ConfigurationSection();
        map.forEach((k, v) -> s.values.put(String.valueOf(k), v instanceof Map<?, ?> m ? fromMap(m) : v));
        return s;
    }

    protected Map<String, Object> toMap() {
        Map<String, Object> out = new LinkedHashMap<>();
        // Lists are copied so that equal ones are written out in full, not as YAML aliases.
        values.forEach((k, v) -> out.put(k, v instanceof ConfigurationSection c ? c.toMap()
                : v instanceof List<?> l ? new ArrayList<>(l) : v));
        return out;
    }

    /** The keys directly under this section; deep is not supported here. */
    public Set<String> getKeys(boolean deep) { return new LinkedHashSet<>(values.keySet()); }

    public boolean isConfigurationSection(String path) { return get(path) instanceof ConfigurationSection; }

    public ConfigurationSection getConfigurationSection(String path) {
        return get(path) instanceof ConfigurationSection c ? c : null;
    }

    public String getString(String path) {
        Object o = get(path);
        return o == null || o instanceof ConfigurationSection ? null : String.valueOf(o);
    }

    public int getInt(String path) { return get(path) instanceof Number n ? n.intValue() : 0; }

    public double getDouble(String path) { return get(path) instanceof Number n ? n.doubleValue() : 0; }

    public List<String> getStringList(String path) {
        List<String> out = new ArrayList<>();
        if (get(path) instanceof List<?> l) for (Object o : l) if (o != null) out.add(String.valueOf(o));
        return out;
    }
}
