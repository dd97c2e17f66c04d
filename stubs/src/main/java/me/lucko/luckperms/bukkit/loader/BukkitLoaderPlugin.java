// Stand-in for the LuckPerms plugin (me.lucko.luckperms.bukkit.loader.BukkitLoaderPlugin), named "LuckPerms".
package me.lucko.luckperms.bukkit.loader;

import java.lang.reflect.Proxy;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BiFunction;

import net.luckperms.api.LuckPerms;
import net.luckperms.api.LuckPermsRegistration;
import net.luckperms.api.model.user.User;
import net.luckperms.api.platform.PlayerAdapter;

import org.bukkit.OfflinePlayer;
import org.bukkit.plugin.java.JavaPlugin;
import org.jetbrains.annotations.NotNull;

/**
 * The LuckPerms plugin: each player's primary group ({@code default} unless set), offered through
 * {@code getPlayerAdapter(..).getUser(player).getPrimaryGroup()}; other API methods throw
 * {@link UnsupportedOperationException}.
 */
public final class BukkitLoaderPlugin extends JavaPlugin {

    private final Map<UUID, String> primaryGroups = new ConcurrentHashMap<>();

    @Override
    public void onEnable() {
        PlayerAdapter<?> adapter = proxy(PlayerAdapter.class, (method, args) ->
                method.equals("getUser") ? user(((OfflinePlayer) args[0]).getUniqueId()) : null);
        LuckPermsRegistration.register(proxy(LuckPerms.class, (method, args) ->
                method.equals("getPlayerAdapter") ? adapter : null));
    }

    @Override
    public void onDisable() {
        LuckPermsRegistration.unregister();
    }

    /** Sets a player's primary group (kept lower-case, as LuckPerms keeps it). */
    public void setPrimaryGroup(@NotNull UUID id, @NotNull String group) {
        primaryGroups.put(id, group.toLowerCase(Locale.ROOT));
    }

    private User user(UUID id) {
        return proxy(User.class, (method, args) -> switch (method) {
            case "getPrimaryGroup" -> primaryGroups.getOrDefault(id, "default");
            case "getUniqueId" -> id;
            default -> null;
        });
    }

    /** Implements an API interface by method name; a method answered with {@code null} is unsupported. */
    private static <T> T proxy(Class<T> type, BiFunction<String, Object[], Object> answer) {
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (proxy, method, args) -> {
            Object result = answer.apply(method.getName(), args);
            if (result == null) {
                throw new UnsupportedOperationException(type.getSimpleName() + "." + method.getName());
            }
            return result;
        }));
    }
}
