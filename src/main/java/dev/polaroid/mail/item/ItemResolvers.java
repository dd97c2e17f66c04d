package dev.polaroid.mail.item;

import dev.polaroid.mail.item.provider.CraftEngineResolver;
import dev.polaroid.mail.item.provider.ExecutableItemsResolver;
import dev.polaroid.mail.item.provider.HeadDatabaseResolver;
import dev.polaroid.mail.item.provider.HeadResolver;
import dev.polaroid.mail.item.provider.ItemsAdderResolver;
import dev.polaroid.mail.item.provider.MythicResolver;
import dev.polaroid.mail.item.provider.NexoResolver;
import dev.polaroid.mail.item.provider.OraxenResolver;

import java.util.function.Supplier;
import java.util.logging.Logger;

import org.bukkit.Bukkit;
import org.jetbrains.annotations.NotNull;

/**
 * Registers the default item-plugin resolvers when their plugins are present.
 * A missing or failing integration is skipped (with a note), never a reason to
 * fail startup.
 */
public final class ItemResolvers {

    private ItemResolvers() {
    }

    /** Clears the manager and wires up every available plugin integration. */
    public static void registerAll(@NotNull ItemManager manager, @NotNull Logger logger) {
        // Clearing first stops a second call from keeping stale resolvers, and it also resets the
        // once-per-id warnings.
        manager.clear();
        register(manager, logger, "Nexo", NexoResolver.NAMESPACE, NexoResolver::new);
        register(manager, logger, "Oraxen", OraxenResolver.NAMESPACE, OraxenResolver::new);
        register(manager, logger, "MythicMobs", MythicResolver.NAMESPACE, MythicResolver::new);
        register(manager, logger, "ItemsAdder", ItemsAdderResolver.NAMESPACE, ItemsAdderResolver::createOrNull);
        register(manager, logger, "CraftEngine", CraftEngineResolver.NAMESPACE, CraftEngineResolver::createOrNull);
        register(manager, logger, "ExecutableItems", ExecutableItemsResolver.NAMESPACE, ExecutableItemsResolver::createOrNull);
        register(manager, logger, "HeadDatabase", HeadDatabaseResolver.NAMESPACE, HeadDatabaseResolver::createOrNull);
        // The head resolver skips the plugin-name check. ItemManager.register still drops it if
        // its isPluginEnabled reports false.
        manager.register(new HeadResolver(), priority(HeadResolver.NAMESPACE));
    }

    /**
     * Hooks one plugin in, or skips it when the plugin is not enabled. Anything
     * the factory throws is caught here so a broken hook cannot stop the rest of
     * the registration.
     */
    private static void register(ItemManager manager, Logger logger, String pluginName,
                                 String namespace, Supplier<ItemResolver> factory) {
        // This checks the Bukkit plugin by name. The manager checks the resolver's own
        // isPluginEnabled as well.
        if (!Bukkit.getPluginManager().isPluginEnabled(pluginName)) {
            return;
        }
        try {
            ItemResolver resolver = factory.get();
            // The createOrNull factories return null when the plugin's API does not have the shape
            // they expect.
            if (resolver == null) {
                logger.warning("Found " + pluginName + " but its API does not match the expected shape; "
                    + "the '" + namespace + ":' namespace will not be available. "
                    + "The integration is probably outdated.");
                return;
            }
            manager.register(resolver, priority(namespace));
        } catch (LinkageError | RuntimeException failure) {
            logger.warning("Could not hook into " + pluginName + " ("
                + failure.getClass().getSimpleName() + ": " + failure.getMessage() + "). The '"
                + namespace + ":' namespace will not be available.");
        }
    }

    /**
     * Resolution order, highest first. Where two plugins could claim the same
     * stack this decides which id it resolves to.
     */
    private static int priority(String namespace) {
        // Higher values are consulted first. Any unlisted namespace gets 0 and goes after all the
        // listed ones.
        return switch (namespace) {
            case ItemsAdderResolver.NAMESPACE -> 40;
            case NexoResolver.NAMESPACE -> 35;
            case OraxenResolver.NAMESPACE -> 30;
            case CraftEngineResolver.NAMESPACE -> 25;
            case MythicResolver.NAMESPACE -> 20;
            case ExecutableItemsResolver.NAMESPACE -> 15;
            case HeadDatabaseResolver.NAMESPACE -> 10;
            case HeadResolver.NAMESPACE -> 5;
            default -> 0;
        };
    }
}
