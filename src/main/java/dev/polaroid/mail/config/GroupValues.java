package dev.polaroid.mail.config;

import java.util.Locale;

import org.bukkit.configuration.ConfigurationSection;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A value tiered by a player's permission group -- the shape shared by
 * {@code mail.send-cost} and {@code mail.delivery-delay}.
 *
 * <p>Both settings answer the same question ("how much, depending on which
 * group?"), read from the same {@code config.yml} layout:
 *
 * <pre>{@code
 *   amount: 0                 # flat value
 *   per-group: true
 *   bypass-permission: polaroidmail.bypasscost
 *   groups:
 *     default: 0
 *     vip:     0
 *     mvp:     5
 * }</pre>
 *
 * @param flat the value used when the groups do not decide it
 * @param perGroup whether {@code groups} decides the value by permission group
 * @param bypassPermission permission that opts a sender out entirely
 * @param groups the per-group value section, or {@code null} when absent
 */
public record GroupValues(double flat, boolean perGroup,
                          @NotNull String bypassPermission,
                          @Nullable ConfigurationSection groups) {

    /** The fallback entry in {@code groups} when the sender's group has no entry. */
    private static final String FALLBACK_GROUP = "default";

    /**
     * Resolves {@code group} against {@code groups}, falling back to the
     * {@code default} entry and then to the flat value.
     */
    public double valueFor(@Nullable String group) {
        // With per-group off, the groups section is ignored even when present.
        if (!perGroup || groups == null) {
            return flat;
        }
        if (group != null) {
            // Group names are lowercased before lookup, so a sender in "VIP" matches the key
            // "vip", and a key written as "VIP" in groups is never matched.
            String key = group.toLowerCase(Locale.ROOT);
            if (groups.contains(key)) {
                return groups.getDouble(key);
            }
        }
        // With the sample layout, group "MVP" gives 5, an unlisted "builder" gives the default
        // entry's 0, and with no default entry the flat value is used.
        return groups.contains(FALLBACK_GROUP) ? groups.getDouble(FALLBACK_GROUP) : flat;
    }

    /** The permission that opts a sender out. */
    @Override
    public @NotNull String bypassPermission() {
        return bypassPermission;
    }

    /** {@code groups} is null when the section is absent. */
    @Override
    public @Nullable ConfigurationSection groups() {
        return groups;
    }
}
