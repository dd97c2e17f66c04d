// Stand-in for the Bukkit server's persistent data container: typed values kept in a map.
package org.bukkit.standin;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.NamespacedKey;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.persistence.PersistentDataType;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** A {@link PersistentDataContainer} in memory; a value reads back only with a type of its own class. */
public final class MemoryDataContainer implements PersistentDataContainer {

    /** The value classes, in the order of their tag numbers in {@link #toMap()}. */
    private static final List<Class<?>> TYPES = List.of(Byte.class, Integer.class, Long.class, String.class);

    private final Map<NamespacedKey, Object> values = new LinkedHashMap<>();

    public @NotNull MemoryDataContainer copy() {
        MemoryDataContainer copy = new MemoryDataContainer();
        copy.values.putAll(values);
        return copy;
    }

    @Override
    public <P, C> void set(@NotNull NamespacedKey key, @NotNull PersistentDataType<P, C> type, @NotNull C value) {
        values.put(key, value);
    }

    @Override
    public <P, C> boolean has(@NotNull NamespacedKey key, @NotNull PersistentDataType<P, C> type) {
        return type.getComplexType().isInstance(values.get(key));
    }

    @Override
    public <P, C> @Nullable C get(@NotNull NamespacedKey key, @NotNull PersistentDataType<P, C> type) {
        return has(key, type) ? type.getComplexType().cast(values.get(key)) : null;
    }

    @Override
    public <P, C> @NotNull C getOrDefault(@NotNull NamespacedKey key, @NotNull PersistentDataType<P, C> type,
                                          @NotNull C defaultValue) {
        C value = get(key, type);
        return value != null ? value : defaultValue;
    }

    public boolean isEmpty() {
        return values.isEmpty();
    }

    /** Each key as text with {@code [tag, value]}. */
    public @NotNull Map<String, Object> toMap() {
        Map<String, Object> map = new LinkedHashMap<>();
        values.forEach((key, value) -> map.put(key.asString(), List.of(TYPES.indexOf(value.getClass()), value)));
        return map;
    }

    /** Reads entries written by {@link #toMap()} (numbers may come back as other number classes). */
    public void read(@NotNull Map<?, ?> map) {
        map.forEach((key, entry) -> {
            List<?> pair = (List<?>) entry;
            Object value = pair.get(1);
            values.put(NamespacedKey.fromString((String) key), switch ((Integer) pair.get(0)) {
                case 0 -> ((Number) value).byteValue();
                case 1 -> ((Number) value).intValue();
                case 2 -> ((Number) value).longValue();
                default -> value;
            });
        });
    }
}
