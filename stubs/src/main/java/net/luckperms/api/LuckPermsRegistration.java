// Stand-in for LuckPerms' own registration of its API with LuckPermsProvider (package-private in the API jar).
package net.luckperms.api;

import org.jetbrains.annotations.NotNull;

/** Registers the {@link LuckPerms} implementation {@link LuckPermsProvider#get()} returns. */
public final class LuckPermsRegistration {

    private LuckPermsRegistration() {
    }

    public static void register(@NotNull LuckPerms luckPerms) {
        LuckPermsProvider.register(luckPerms);
    }

    public static void unregister() {
        LuckPermsProvider.unregister();
    }
}
