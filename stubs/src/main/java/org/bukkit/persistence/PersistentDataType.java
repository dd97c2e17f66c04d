// Stand-in for the Bukkit API (org.bukkit.persistence.PersistentDataType): the value types of persistent data.
package org.bukkit.persistence;

import org.jetbrains.annotations.NotNull;

/**
 * A type of value kept in a {@link PersistentDataContainer}.
 *
 * @param <P> the stored type
 * @param <C> the type callers read and write
 */
public interface PersistentDataType<P, C> {

    PersistentDataType<Byte, Byte> BYTE = new PrimitivePersistentDataType<>(Byte.class);
    PersistentDataType<Integer, Integer> INTEGER = new PrimitivePersistentDataType<>(Integer.class);
    PersistentDataType<Long, Long> LONG = new PrimitivePersistentDataType<>(Long.class);
    PersistentDataType<String, String> STRING = new PrimitivePersistentDataType<>(String.class);

    @NotNull Class<C> getComplexType();

    /** A type stored as it is seen. */
    record PrimitivePersistentDataType<P>(@NotNull Class<P> type) implements PersistentDataType<P, P> {

        @Override
        public @NotNull Class<P> getComplexType() {
            return type;
        }
    }
}
