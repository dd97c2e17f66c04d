// Stand-in for the Bukkit API (org.bukkit.configuration.MemorySection): a configuration section kept in a map.
package org.bukkit.configuration;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** A {@link ConfigurationSection} over an ordered map, following Bukkit's rules for defaults. */
public class MemorySection implements ConfigurationSection {

    private final Map<String, Object> map = new LinkedHashMap<>();
    private final Configuration root;
    private final String fullPath;

    /** The root section; only a {@link Configuration} calls this. */
    protected MemorySection() {
        this.root = (Configuration) this;
        this.fullPath = "";
    }

    private MemorySection(Configuration root, String fullPath) {
        this.root = root;
        this.fullPath = fullPath;
    }

    /** Replaces the contents with the map's entries; nested maps become sections. */
    protected void fill(@NotNull Map<?, ?> values) {
        map.clear();
        values.forEach((key, value) -> {
            String name = String.valueOf(key);
            if (value instanceof Map<?, ?> nested) {
                MemorySection child = new MemorySection(root, fromRoot(name));
                child.fill(nested);
                map.put(name, child);
            } else {
                map.put(name, value);
            }
        });
    }

    private String fromRoot(String path) {
        return fullPath.isEmpty() ? path : fullPath + '.' + path;
    }

    private @Nullable Object getDefault(String path) {
        Configuration defaults = root.getDefaults();
        return defaults == null ? null : defaults.get(fromRoot(path));
    }

    @Override
    public @NotNull Set<String> getKeys(boolean deep) {
        Set<String> keys = new LinkedHashSet<>();
        if (root.options().copyDefaults() && getDefault("") instanceof ConfigurationSection defaults) {
            keys.addAll(defaults.getKeys(deep));
        }
        map.forEach((key, value) -> {
            keys.add(key);
            if (deep && value instanceof ConfigurationSection child) {
                child.getKeys(true).forEach(sub -> keys.add(key + '.' + sub));
            }
        });
        return keys;
    }

    @Override
    public boolean contains(@NotNull String path) {
        return get(path) != null;
    }

    @Override
    public @Nullable Object get(@NotNull String path) {
        return get(path, getDefault(path));
    }

    @Override
    public @Nullable Object get(@NotNull String path, @Nullable Object def) {
        if (path.isEmpty()) {
            return this;
        }
        MemorySection section = this;
        int start = 0;
        int dot;
        // Splits on a fixed '.', where Bukkit splits on the path separator set in the root's
        // options.
        while ((dot = path.indexOf('.', start)) != -1) {
            if (!(section.map.get(path.substring(start, dot)) instanceof MemorySection next)) {
                return def;
            }
            section = next;
            start = dot + 1;
        }
        Object result = section.map.get(path.substring(start));
        return result == null ? def : result;
    }

    @Override
    public @Nullable String getString(@NotNull String path) {
        Object def = getDefault(path);
        return getString(path, def != null ? def.toString() : null);
    }

    @Override
    public @Nullable String getString(@NotNull String path, @Nullable String def) {
        Object value = get(path, def);
        // A section gives def here, where Bukkit returns the section's toString().
        return value != null && !(value instanceof ConfigurationSection) ? value.toString() : def;
    }

    @Override
    public int getInt(@NotNull String path) {
        return getInt(path, getDefault(path) instanceof Number def ? def.intValue() : 0);
    }

    @Override
    public int getInt(@NotNull String path, int def) {
        return get(path, def) instanceof Number value ? value.intValue() : def;
    }

    @Override
    public boolean getBoolean(@NotNull String path) {
        return getBoolean(path, getDefault(path) instanceof Boolean def && def);
    }

    @Override
    public boolean getBoolean(@NotNull String path, boolean def) {
        return get(path, def) instanceof Boolean value ? value : def;
    }

    @Override
    public double getDouble(@NotNull String path) {
        return getDouble(path, getDefault(path) instanceof Number def ? def.doubleValue() : 0);
    }

    @Override
    public double getDouble(@NotNull String path, double def) {
        return get(path, def) instanceof Number value ? value.doubleValue() : def;
    }

    @Override
    public long getLong(@NotNull String path) {
        return getLong(path, getDefault(path) instanceof Number def ? def.longValue() : 0);
    }

    @Override
    public long getLong(@NotNull String path, long def) {
        return get(path, def) instanceof Number value ? value.longValue() : def;
    }

    @Override
    public boolean isList(@NotNull String path) {
        return get(path) instanceof List;
    }

    @Override
    public @Nullable List<?> getList(@NotNull String path) {
        return get(path) instanceof List<?> list ? list : null;
    }

    @Override
    public @NotNull List<String> getStringList(@NotNull String path) {
        List<String> result = new ArrayList<>();
        for (Object element : listOrEmpty(path)) {
            if (element instanceof String || element instanceof Number || element instanceof Boolean) {
                result.add(String.valueOf(element));
            }
        }
        return result;
    }

    @Override
    public @NotNull List<Integer> getIntegerList(@NotNull String path) {
        List<Integer> result = new ArrayList<>();
        for (Object element : listOrEmpty(path)) {
            if (element instanceof Number number) {
                result.add(number.intValue());
            } else if (element instanceof String text && text.trim().matches("-?\\d+")) {
                result.add(Integer.valueOf(text.trim()));
            }
        }
        return result;
    }

    private List<?> listOrEmpty(String path) {
        List<?> list = getList(path);
        return list == null ? List.of() : list;
    }

    @Override
    public @Nullable ConfigurationSection getConfigurationSection(@NotNull String path) {
        Object value = get(path, null);
        if (value != null) {
            return value instanceof ConfigurationSection section ? section : null;
        }
        // The new empty section is not stored in this section's map, whereas Bukkit makes it
        // through createSection and keeps it, so later lookups here still miss it.
        return getDefault(path) instanceof ConfigurationSection ? new MemorySection(root, fromRoot(path)) : null;
    }
}
