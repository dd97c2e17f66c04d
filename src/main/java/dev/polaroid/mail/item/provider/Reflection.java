package dev.polaroid.mail.item.provider;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Reflective access to item plugins that are not compiled against.
 *
 * <p>A class, method or call that cannot be found or reached yields {@code null} instead of an
 * exception, so a missing or changed plugin API simply leaves its resolver unusable. An exception
 * thrown by the called method itself is passed on when it is unchecked.
 */
final class Reflection {

    private Reflection() {
    }

    /**
     * The class of that name, looked up through the plugin's class loader (which sees the
     * plugins it depends on), or {@code null} when it is not there.
     */
    static @Nullable Class<?> findClass(@NotNull String name) {
        try {
            return Class.forName(name, true, Reflection.class.getClassLoader());
        } catch (ClassNotFoundException | LinkageError missing) {
            return null;
        }
    }

    /**
     * The public method of {@code owner} with that name and those parameter types, or
     * {@code null} when {@code owner} is {@code null} or has no such method. The method is made
     * accessible where possible, since it may be declared on a class that is not public.
     */
    static @Nullable Method findMethod(@Nullable Class<?> owner, @NotNull String name, Class<?>... parameterTypes) {
        if (owner == null) return null;

        Method method;
        try {
            method = owner.getMethod(name, parameterTypes);
        } catch (NoSuchMethodException | SecurityException | LinkageError missing) {
            return null;
        }
        try {
            method.setAccessible(true);
        } catch (RuntimeException denied) {
            // Still usable when the declaring class is public.
        }
        return method;
    }

    /**
     * Calls {@code method} on {@code target} ({@code null} for a static method).
     *
     * @return the result, or {@code null} when the method is {@code null} or cannot be called
     *         with this target and these arguments
     */
    static @Nullable Object invoke(@Nullable Method method, @Nullable Object target, Object... args) {
        if (method == null) return null;

        try {
            return method.invoke(target, args);
        } catch (IllegalAccessException | IllegalArgumentException | NullPointerException unusable) {
            return null;
        } catch (InvocationTargetException thrown) {
            Throwable cause = thrown.getCause();
            if (cause instanceof RuntimeException runtime) throw runtime;
            if (cause instanceof Error error) throw error;
            return null;
        }
    }

    /**
     * As {@link #invoke}, keeping the result only when it is a {@code type}.
     */
    static <T> @Nullable T invokeAs(@NotNull Class<T> type, @Nullable Method method, @Nullable Object target,
                                    Object... args) {
        Object result = invoke(method, target, args);
        return type.isInstance(result) ? type.cast(result) : null;
    }
}
