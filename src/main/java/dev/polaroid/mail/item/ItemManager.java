package dev.polaroid.mail.item;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Logger;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Turns stored item type ids into {@link ItemStack}s.
 *
 * <p>Custom items come from whichever item plugins have registered a resolver. If
 * resolution fails, the item degrades to {@link Material#BARRIER} and a missing
 * type is logged just once.</p>
 *
 * <p>{@link #resolveId(ItemStack)} returns the first id a resolver reports for a
 * stack, while {@link #resolveEveryId(ItemStack)} asks every resolver.</p>
 */
public final class ItemManager {

    /** Last-resort display item for ids that cannot be resolved at all. */
    private static final Material UNRESOLVED_FALLBACK = Material.BARRIER;

    /** A registered provider together with its priority. */
    public record Registration(@NotNull String namespace, @NotNull ItemResolver resolver, int priority) {
    }

    /**
     * This list is copy-on-write because guard() may unregister a resolver while resolveId or
     * resolveEveryId is looping over it. The loop keeps its snapshot, and later calls no longer
     * see the removed entry.
     */
    private final List<Registration> ordered = new CopyOnWriteArrayList<>();
    /**
     * This map is used for direct lookup by namespace in tryResolveItem, and the list above is
     * used for priority-ordered matching. register and unregister must keep the two in step.
     */
    private final Map<String, Registration> byNamespace = new ConcurrentHashMap<>();

    /**
     * The set is keyed by the id's string form. clear() empties it, so warnings appear again after
     * the resolvers are re-registered.
     */
    private final Set<String> warnedIds = ConcurrentHashMap.newKeySet();
    private final Logger logger;

    public ItemManager(@NotNull Logger logger) {
        this.logger = logger;
    }

    /**
     * Registers a provider, keeping the registry sorted by priority: higher
     * priorities are consulted first. A registration for an already-present
     * namespace replaces the earlier one. Providers whose plugin is not enabled
     * are skipped.
     */
    public void register(@NotNull ItemResolver resolver, int priority) {
        // The namespace is lowercased to match TypeId, whose namespace is always lowercase.
        String namespace = resolver.namespace().toLowerCase(Locale.ROOT);
        if (!resolver.isPluginEnabled()) {
            logger.fine(() -> "Skipping item resolver '" + namespace + "': plugin not enabled.");
            return;
        }

        Registration registration = new Registration(namespace, resolver, priority);
        // insertSorted drops any earlier entry for this namespace, so a replacement never leaves
        // two entries in the list.
        byNamespace.put(namespace, registration);
        insertSorted(registration);
        logger.info("Registered item resolver '" + namespace + "' (priority " + priority + ").");
    }

    public void unregister(@NotNull String namespace) {
        String key = namespace.toLowerCase(Locale.ROOT);
        ordered.removeIf(registration -> registration.namespace().equals(key));
        byNamespace.remove(key);
    }

    /** Removes every provider; resolution then falls back to vanilla minecraft. */
    public void clear() {
        ordered.clear();
        byNamespace.clear();
        warnedIds.clear();
    }

    /** The active providers in the order resolution consults them. */
    public @NotNull List<Registration> registrations() {
        return Collections.unmodifiableList(ordered);
    }

    public boolean hasNamespace(@NotNull String namespace) {
        return byNamespace.containsKey(namespace.toLowerCase(Locale.ROOT));
    }

    /**
     * The type id an existing item stack resolves to: the match of the
     * highest-priority resolver that recognises it, or its vanilla material when
     * none does.
     */
    public @NotNull TypeId resolveId(@NotNull ItemStack item) {
        // Air resolves without asking any resolver.
        if (item.getType().isAir()) {
            return TypeId.from(Material.AIR);
        }

        for (Registration registration : ordered) {
            TypeId resolved = guard(registration, () -> registration.resolver().oneStepMatch(item));
            if (resolved != null) {
                return resolved;
            }
        }
        return TypeId.from(item.getType());
    }

    /**
     * Every id the given stack resolves to: one entry per provider that
     * recognises it, in priority order, followed by the item's own vanilla
     * material.
     */
    public @NotNull List<TypeId> resolveEveryId(@NotNull ItemStack item) {
        // The capacity allows one entry per resolver plus the vanilla material.
        List<TypeId> ids = new ArrayList<>(ordered.size() + 1);
        if (item.getType().isAir()) {
            ids.add(TypeId.from(Material.AIR));
            return ids;
        }

        for (Registration registration : ordered) {
            TypeId resolved = guard(registration, () -> registration.resolver().oneStepMatch(item));
            if (resolved != null) {
                ids.add(resolved);
            }
        }
        // The vanilla material is always last, so a vanilla blacklist entry matches custom items
        // built on that material.
        ids.add(TypeId.from(item.getType()));
        return ids;
    }

    /**
     * Whether the stack is an instance of the given id, checked against every
     * id the stack resolves to, including its vanilla material.
     */
    public boolean isInstanceOf(@NotNull ItemStack item, @NotNull TypeId id) {
        return resolveEveryId(item).contains(id);
    }

    /**
     * Builds the display item for a stored type. Never returns {@code null}: an
     * unresolvable id yields a barrier item so the UI keeps rendering, and missing
     * types are logged only once per id.
     *
     * @param player used for context-dependent resolution
     */
    public @NotNull ItemStack resolveItem(@NotNull TypeId id, int amount, @Nullable Player player) {
        ItemStack resolved = tryResolveItem(id, player);
        if (resolved == null) {
            // Set.add returns false once the id has been seen, which limits the warning to one per
            // id.
            if (warnedIds.add(id.toString())) {
                // The namespace hint is added only for a non-vanilla namespace that has no
                // resolver registered.
                logger.warning("Could not resolve item '" + id + "'"
                    + (id.isVanilla() || hasNamespace(id.namespace())
                        ? "."
                        : ": no resolver registered for namespace '" + id.namespace() + "'.")
                    + " Using " + UNRESOLVED_FALLBACK + " instead.");
            }
            resolved = new ItemStack(UNRESOLVED_FALLBACK);
        }

        // The amount is clamped to at least 1 but has no upper bound here.
        resolved.setAmount(Math.max(1, amount));
        return resolved;
    }

    /** Convenience overload with no player context and an amount of one. */
    public @NotNull ItemStack resolveItem(@NotNull TypeId id) {
        return resolveItem(id, 1, null);
    }

    /** Convenience overload accepting a raw type-id string. */
    public @NotNull ItemStack resolveItem(@NotNull String raw, int amount, @Nullable Player player) {
        return resolveItem(TypeId.fromString(raw), amount, player);
    }

    /** Resolves an id, or returns {@code null} when it cannot be resolved. */
    public @Nullable ItemStack tryResolveItem(@NotNull TypeId id, @Nullable Player player) {
        // Vanilla ids never reach a resolver.
        if (id.isVanilla()) {
            return vanilla(id);
        }

        // An unregistered namespace, or a resolver that fails, falls through to the vanilla
        // material of the same id. For example, oraxen:stone becomes minecraft:stone.
        Registration registration = byNamespace.get(id.namespace());
        if (registration != null) {
            ItemStack resolved = guard(registration, () -> registration.resolver().resolveItem(id.id(), player));
            // An air stack from a resolver counts as a failure.
            if (resolved != null && !resolved.getType().isAir()) {
                return resolved;
            }
        }

        /* No provider produced an item: fall back to a vanilla material with the
           same id, if there is one. */
        return vanilla(id);
    }

    private @Nullable ItemStack vanilla(TypeId id) {
        Material material = Material.matchMaterial(TypeId.VANILLA + ':' + id.id());
        // Materials that are not items, such as block-only types, cannot be put in a stack, so
        // they count as unresolved.
        return (material == null || material.isAir() || !material.isItem()) ? null : new ItemStack(material);
    }

    /**
     * Runs a resolver call. A linkage failure, meaning the plugin's API no longer
     * matches the integration, disables the resolver; a runtime exception is
     * logged and the call yields {@code null}.
     */
    private <T> @Nullable T guard(Registration registration, ResolverCall<T> call) {
        try {
            return call.run();
        } catch (LinkageError error) {
            /* Not a RuntimeException, so it has to be named. The provider is
               removed so later calls skip it. */
            logger.severe("Item resolver '" + registration.namespace()
                + "' is incompatible with the installed version of that plugin and has been disabled: "
                + error.getClass().getSimpleName() + ": " + error.getMessage());
            // The resolver is removed from both the list and the map, so it is skipped for the
            // rest of the session or until it is registered again.
            unregister(registration.namespace());
            return null;
        } catch (RuntimeException exception) {
            logger.warning("Item resolver '" + registration.namespace() + "' failed: "
                + exception.getClass().getSimpleName() + ": " + exception.getMessage());
            return null;
        }
    }

    /** A resolver call, parameterised so {@link #guard} can name the provider. */
    @FunctionalInterface
    private interface ResolverCall<T> {
        @Nullable T run();
    }

    private void insertSorted(Registration registration) {
        // Any earlier entry for the same namespace is removed before the new position is found.
        ordered.removeIf(existing -> existing.namespace().equals(registration.namespace()));
        for (int i = 0; i < ordered.size(); i++) {
            // The comparison is strict, so a newcomer goes after entries of equal priority. With
            // priorities 40, 30, 30, a new 30 lands fourth.
            if (registration.priority() > ordered.get(i).priority()) {
                ordered.add(i, registration);
                return;
            }
        }
        ordered.add(registration);
    }
}
