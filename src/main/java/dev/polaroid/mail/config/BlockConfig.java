package dev.polaroid.mail.config;

import dev.polaroid.mail.item.ConfiguredItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.bukkit.Material;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.entity.Display;
import org.bukkit.plugin.Plugin;
import org.bukkit.util.Vector;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The {@code mailbox-block.yml} file -- the physical mailbox item, the
 * optional place-able block, and its floating hologram.
 */
public final class BlockConfig extends ConfigFile {

    /** Prefix that marks {@code block} as a custom model. */
    public static final String MODEL_PREFIX = "meg:";

    public BlockConfig(@NotNull Plugin plugin) {
        super(plugin, "mailbox-block.yml");
    }

    // --- the handed-out item ----------------------------------------

    public @NotNull ConfiguredItem item() {
        return ConfiguredItem.from(section("item"), "PLAYER_HEAD");
    }

    public boolean recipeEnabled() {
        return yaml().getBoolean("recipe.enabled", true);
    }

    /** Three rows placed on a 3x3 grid; each character maps via {@code ingredients}. */
    public @NotNull List<String> recipeShape() {
        List<String> shape = yaml().getStringList("recipe.shape");
        // A list of any length other than three is replaced whole by the default shape; a shorter
        // list is not padded.
        return shape.size() == 3 ? shape : List.of("III", "ICI", "III");
    }

    /** Ingredient definitions for {@link #recipeShape()} characters, or {@code null} if unset. */
    public @Nullable ConfigurationSection recipeIngredients() {
        return section("recipe.ingredients");
    }

    // --- the placed block -------------------------------------------

    /** A vanilla block id, or a {@value #MODEL_PREFIX} model. */
    public @NotNull String placedBlock() {
        return yaml().getString("block", "PLAYER_HEAD");
    }

    /** {@code true} when the placed block is a custom model. */
    public boolean usesModel() {
        // The prefix check ignores case, so "MEG:box" counts as a model just like "meg:box".
        return placedBlock().toLowerCase(Locale.ROOT).startsWith(MODEL_PREFIX);
    }

    /** The model id without the {@value #MODEL_PREFIX} prefix; {@code null} for a vanilla block. */
    public @Nullable String modelId() {
        String raw = placedBlock();
        // Strips by length rather than by matching text, which works for either case: "MEG: box"
        // gives "box".
        return usesModel() ? raw.substring(MODEL_PREFIX.length()).trim() : null;
    }

    /** Whether the mailbox faces the player when placed. */
    public boolean faceOwner() {
        return yaml().getBoolean("face-player", true);
    }

    /** {@code model-scale} -- the model's own scale, at least 0.05. */
    public double modelScale() {
        // Values below 0.05, including zero and negatives, become 0.05; there is no upper bound.
        return Math.max(0.05, yaml().getDouble("model-scale", 1.0));
    }

    // --- hitbox ------------------------------------------------------

    /**
     * Block offsets a multi-block mailbox also occupies, as {@code x, y, z}
     * triples. Always includes offset zero. Malformed and duplicate entries
     * are skipped.
     */
    public @NotNull List<Vector> hitbox() {
        List<Vector> offsets = new ArrayList<>();
        // Offset zero goes in first, so a configured "0,0,0" is dropped as a duplicate and the
        // origin is always the first entry.
        offsets.add(new Vector(0, 0, 0));
        for (String raw : yaml().getStringList("hitbox")) {
            Vector parsed = parseOffset(raw);
            // Vector equality compares components, so "1,0,0" and "1, 0, 0" collapse into one
            // offset.
            if (parsed != null && !offsets.contains(parsed)) {
                offsets.add(parsed);
            }
        }
        return offsets;
    }

    /** The hitbox block material; {@link Material#BARRIER} if unset, unknown or not a block. */
    public @NotNull Material hitboxMaterial() {
        Material material = Material.matchMaterial(
                yaml().getString("hitbox-material", "BARRIER"));
        // An item-only material matches by name but is not a block, so it also falls back to
        // BARRIER.
        return material != null && material.isBlock() ? material : Material.BARRIER;
    }

    /** Parses an {@code "x, y, z"} offset, or {@code null} when malformed. */
    private static @Nullable Vector parseOffset(String raw) {
        // Only spaces are removed before splitting: "1, 2, -1" becomes (1, 2, -1), while "1,2" or
        // "1,2,3,4" gives null.
        String[] parts = raw.replace(" ", "").split(",");
        if (parts.length != 3) {
            return null;
        }
        try {
            return new Vector(Integer.parseInt(parts[0]),
                    Integer.parseInt(parts[1]), Integer.parseInt(parts[2]));
        } catch (NumberFormatException notNumbers) {
            // Decimal parts such as "0.5" fail integer parsing, so offsets are whole blocks only.
            return null;
        }
    }

    // --- hologram ---------------------------------------------------

    public boolean hologramEnabled() {
        return yaml().getBoolean("hologram.enabled", true);
    }

    /** The hologram's text lines; a single "Mail" line when none are set. */
    public @NotNull List<String> hologramLines() {
        List<String> lines = yaml().getStringList("hologram.lines");
        // An empty list never yields a blank hologram; it becomes the single "Mail" line.
        return lines.isEmpty() ? List.of("Mail") : lines;
    }

    public @NotNull Vector hologramOffset() {
        // Each axis falls back on its own, so setting only y keeps x and z at 0.5.
        return new Vector(
                yaml().getDouble("hologram.offset.x", 0.5),
                yaml().getDouble("hologram.offset.y", 1.4),
                yaml().getDouble("hologram.offset.z", 0.5));
    }

    public float hologramScale() {
        // Clamped to 0.1..10; 25 becomes 10 and 0 becomes 0.1.
        return (float) Math.clamp(yaml().getDouble("hologram.scale", 1.0), 0.1, 10.0);
    }

    public @NotNull Display.Billboard hologramBillboard() {
        try {
            // Trimmed and upper-cased first, so " fixed" selects FIXED; an unknown name falls back
            // to CENTER instead of failing.
            return Display.Billboard.valueOf(
                    yaml().getString("hologram.billboard", "CENTER").trim().toUpperCase(Locale.ROOT));
        } catch (IllegalArgumentException unknown) {
            return Display.Billboard.CENTER;
        }
    }

    public float hologramViewRange() {
        return (float) Math.clamp(yaml().getDouble("hologram.view-range", 1.0), 0.1, 10.0);
    }

    public boolean hologramSeeThrough() {
        return yaml().getBoolean("hologram.see-through", false);
    }

    public boolean hologramShadow() {
        return yaml().getBoolean("hologram.text-shadow", true);
    }

    public double hologramRadius() {
        // Clamped to 4..64; 100 becomes 64.
        return Math.clamp(yaml().getDouble("hologram.render-distance", 24.0), 4.0, 64.0);
    }

    public int hologramRefreshTicks() {
        // Clamped to 5..200 ticks; at the normal 20 ticks per second the default refreshes once a
        // second.
        return Math.clamp(yaml().getInt("hologram.refresh-ticks", 20), 5, 200);
    }
}
