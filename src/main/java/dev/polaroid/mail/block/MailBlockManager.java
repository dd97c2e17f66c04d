package dev.polaroid.mail.block;

import dev.polaroid.mail.config.BlockConfig;
import dev.polaroid.mail.mail.MailCounts;
import dev.polaroid.mail.storage.StorageException;
import dev.polaroid.mail.util.Text;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.JoinConfiguration;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.block.data.BlockData;
import org.bukkit.block.data.Directional;
import org.bukkit.block.data.Rotatable;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.entity.TextDisplay;
import org.bukkit.plugin.Plugin;
import org.bukkit.scheduler.BukkitTask;
import org.bukkit.util.Transformation;
import org.bukkit.util.Vector;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.joml.AxisAngle4f;
import org.joml.Vector3f;

/**
 * The placed mailboxes: what stands in the world for each, and the hologram above it.
 *
 * <p>A mailbox is either the vanilla block named by {@code block} in {@code mailbox-block.yml},
 * turned toward the player who placed it when {@code face-player} is on, or, for a
 * {@value BlockConfig#MODEL_PREFIX} block, a ModelEngine model with {@code hitbox-material} blocks
 * at the {@code hitbox} offsets. Each nearby player sees a hologram of their own, carrying their
 * unread count. Everything runs on the main thread except the store writes.</p>
 */
public final class MailBlockManager {

    /** The facings of a rotatable block, clockwise from south (yaw 0) in steps of 22.5 degrees. */
    private static final BlockFace[] ROTATIONS = {
        BlockFace.SOUTH, BlockFace.SOUTH_SOUTH_WEST, BlockFace.SOUTH_WEST, BlockFace.WEST_SOUTH_WEST,
        BlockFace.WEST, BlockFace.WEST_NORTH_WEST, BlockFace.NORTH_WEST, BlockFace.NORTH_NORTH_WEST,
        BlockFace.NORTH, BlockFace.NORTH_NORTH_EAST, BlockFace.NORTH_EAST, BlockFace.EAST_NORTH_EAST,
        BlockFace.EAST, BlockFace.EAST_SOUTH_EAST, BlockFace.SOUTH_EAST, BlockFace.SOUTH_SOUTH_EAST
    };

    /** The facings of a directional block, clockwise from south (yaw 0). */
    private static final BlockFace[] CARDINALS = {
        BlockFace.SOUTH, BlockFace.WEST, BlockFace.NORTH, BlockFace.EAST
    };

    /** A block position, by world name. */
    private record Position(@NotNull String world, int x, int y, int z) {
        static Position of(Block block) {
            return new Position(block.getWorld().getName(), block.getX(), block.getY(), block.getZ());
        }
    }

    /** One mailbox in the world. */
    private static final class Mailbox {
        final Block origin;
        /** Every block the mailbox occupies, the origin first. */
        final List<Block> parts = new ArrayList<>();
        /** The model's base entity, when the mailbox is a model. */
        @Nullable Entity model;
        /** Each viewer's own hologram. */
        final Map<UUID, TextDisplay> holograms = new HashMap<>();

        Mailbox(Block origin) {
            this.origin = origin;
        }
    }

    private final Plugin plugin;
    private final BlockConfig config;
    private final MailBlockStore store;
    private final MailCounts counts;
    private final @Nullable ModelEngineHook models;

    /** The mailboxes by origin. */
    private final Map<Position, Mailbox> mailboxes = new HashMap<>();
    /** The rows the store should hold, by origin; read by the store writes off the main thread. */
    private final Map<Position, MailBlockStore.Entry> rows = new ConcurrentHashMap<>();
    /** The origin of the mailbox occupying each position, hitbox blocks included. */
    private final Map<Position, Position> owners = new HashMap<>();
    private final Set<String> warned = new HashSet<>();
    private @Nullable BukkitTask refreshTask;

    public MailBlockManager(@NotNull Plugin plugin, @NotNull BlockConfig config, @NotNull MailBlockStore store,
                            @NotNull MailCounts counts, @Nullable ModelEngineHook models) {
        this.plugin = plugin;
        this.config = config;
        this.store = store;
        this.counts = counts;
        this.models = models;
    }

    /** Restores every stored mailbox and starts the hologram refresh. */
    public void load() {
        List<MailBlockStore.Entry> entries;
        try {
            entries = store.loadAll();
        } catch (StorageException e) {
            plugin.getLogger().log(Level.SEVERE, "Could not load the mailboxes", e);
            entries = List.of();
        }
        for (MailBlockStore.Entry entry : entries) {
            World world = Bukkit.getWorld(entry.world());
            if (world == null) {
                plugin.getLogger().warning("The mailbox at " + entry.x() + ' ' + entry.y() + ' ' + entry.z()
                    + " is in the world '" + entry.world() + "', which is not loaded; it stays stored.");
                continue;
            }
            build(entry, world.getBlockAt(entry.x(), entry.y(), entry.z()));
        }
        long period = config.hologramRefreshTicks();
        refreshTask = plugin.getServer().getScheduler().runTaskTimer(plugin, this::refreshAll, period, period);
    }

    /**
     * Stops the refresh and removes every model and hologram; the blocks and the stored rows stay.
     */
    public void shutdown() {
        if (refreshTask != null) {
            refreshTask.cancel();
            refreshTask = null;
        }
        for (Mailbox mailbox : mailboxes.values()) {
            despawn(mailbox);
        }
        mailboxes.clear();
        owners.clear();
    }

    /** Whether a block is a mailbox or one of its hitbox blocks. */
    public boolean isMailbox(@NotNull Block block) {
        return owners.containsKey(Position.of(block));
    }

    /**
     * Makes a mailbox at a block the player has just placed, and stores it.
     *
     * @param block  where the mailbox stands
     * @param player who placed it; the mailbox faces them when so configured
     */
    public void place(@NotNull Block block, @NotNull Player player) {
        Position position = Position.of(block);
        if (owners.containsKey(position)) return;
        MailBlockStore.Entry entry = new MailBlockStore.Entry(position.world(), position.x(), position.y(),
            position.z(), player.getUniqueId(), System.currentTimeMillis(), player.getLocation().getYaw());
        refresh(build(entry, block));
        persist(position);
    }

    /**
     * Removes the mailbox a block belongs to: its blocks, model and holograms, and its stored row.
     *
     * @param block the mailbox block or one of its hitbox blocks
     * @return false when the block is no mailbox
     */
    public boolean remove(@NotNull Block block) {
        Position origin = owners.get(Position.of(block));
        if (origin == null) return false;
        Mailbox mailbox = mailboxes.remove(origin);
        rows.remove(origin);
        for (Block part : mailbox.parts) {
            owners.remove(Position.of(part));
            part.setType(Material.AIR);
        }
        despawn(mailbox);
        persist(origin);
        return true;
    }

    // --- building --------------------------------------------------

    /** Puts a mailbox into the world and registers every block it occupies. */
    private Mailbox build(MailBlockStore.Entry entry, Block origin) {
        Mailbox mailbox = new Mailbox(origin);
        Position originPosition = Position.of(origin);
        mailboxes.put(originPosition, mailbox);
        rows.put(originPosition, entry);

        String modelId = config.modelId();
        if (modelId != null && models != null) {
            Material hitbox = config.hitboxMaterial();
            for (Vector offset : config.hitbox()) {
                Block part = origin.getLocation().add(offset).getBlock();
                Position position = Position.of(part);
                if (!position.equals(originPosition) && !canOccupy(part, position, hitbox)) continue;
                if (part.getType() != hitbox) part.setType(hitbox);
                claim(mailbox, part, originPosition);
            }
            Location center = new Location(origin.getWorld(),
                origin.getX() + 0.5, origin.getY(), origin.getZ() + 0.5);
            mailbox.model = models.spawn(modelId, center, modelYaw(entry.yaw()), config.modelScale());
        } else {
            if (modelId != null) {
                warnOnce("ModelEngine is not available, so the model '" + modelId
                    + "' cannot be shown; mailboxes are placed as PLAYER_HEAD blocks.");
            }
            placeBlock(origin, entry.yaw());
            claim(mailbox, origin, originPosition);
        }
        return mailbox;
    }

    private void claim(Mailbox mailbox, Block part, Position origin) {
        owners.put(Position.of(part), origin);
        mailbox.parts.add(part);
    }

    /** A hitbox block may only take empty space, or a leftover hitbox block, that no mailbox uses. */
    private boolean canOccupy(Block part, Position position, Material hitbox) {
        return !owners.containsKey(position) && (part.getType().isAir() || part.getType() == hitbox);
    }

    /** Sets the configured vanilla block, turned toward the placer when so configured. */
    private void placeBlock(Block block, float placerYaw) {
        Material material = blockMaterial();
        if (block.getType() != material) block.setType(material);
        if (!config.faceOwner()) return;

        // The block faces back along the placer's line of sight.
        float facing = placerYaw + 180.0F;
        BlockData data = block.getBlockData();
        if (data instanceof Rotatable rotatable) {
            rotatable.setRotation(ROTATIONS[step(facing, ROTATIONS.length)]);
            block.setBlockData(rotatable);
        } else if (data instanceof Directional directional) {
            directional.setFacing(CARDINALS[step(facing, CARDINALS.length)]);
            block.setBlockData(directional);
        }
    }

    /** The vanilla block a mailbox is made of; a player head when the setting names no block. */
    private Material blockMaterial() {
        if (config.usesModel()) return Material.PLAYER_HEAD;
        Material material = Material.matchMaterial(config.placedBlock());
        if (material != null && material.isBlock()) return material;
        warnOnce("'" + config.placedBlock() + "' in mailbox-block.yml is not a block; mailboxes are placed as "
            + "PLAYER_HEAD blocks.");
        return Material.PLAYER_HEAD;
    }

    /** The yaw a model takes: facing the placer when so configured. */
    private float modelYaw(float placerYaw) {
        return config.faceOwner() ? normalize(placerYaw + 180.0F) : 0.0F;
    }

    /** The index of the nearest of {@code steps} even directions around the circle. */
    private static int step(float yaw, int steps) {
        return Math.round(normalize(yaw) / (360.0F / steps)) % steps;
    }

    private static float normalize(float yaw) {
        return ((yaw % 360.0F) + 360.0F) % 360.0F;
    }

    private void despawn(Mailbox mailbox) {
        if (mailbox.model != null && models != null) {
            models.remove(mailbox.model);
            mailbox.model = null;
        }
        mailbox.holograms.values().forEach(Entity::remove);
        mailbox.holograms.clear();
    }

    // --- holograms -------------------------------------------------

    private void refreshAll() {
        for (Mailbox mailbox : mailboxes.values()) {
            refresh(mailbox);
        }
    }

    /**
     * Gives each player within the render distance their own hologram, updates its text, and
     * removes the holograms of players who have left the area.
     */
    private void refresh(Mailbox mailbox) {
        Set<UUID> nearby = new HashSet<>();
        if (config.hologramEnabled()) {
            World world = mailbox.origin.getWorld();
            Location at = mailbox.origin.getLocation().add(config.hologramOffset());
            double radius = config.hologramRadius();
            for (Player viewer : world.getPlayers()) {
                if (viewer.getLocation().distanceSquared(at) > radius * radius) continue;
                nearby.add(viewer.getUniqueId());
                Component text = hologramText(viewer);
                TextDisplay display = mailbox.holograms.get(viewer.getUniqueId());
                if (display == null || !display.isValid()) {
                    display = spawnHologram(world, at, text);
                    mailbox.holograms.put(viewer.getUniqueId(), display);
                    viewer.showEntity(plugin, display);
                } else if (!text.equals(display.text())) {
                    display.text(text);
                }
            }
        }
        mailbox.holograms.entrySet().removeIf(shown -> {
            if (nearby.contains(shown.getKey())) return false;
            shown.getValue().remove();
            return true;
        });
    }

    private Component hologramText(Player viewer) {
        Map<String, String> values = Map.of(
            "unread", String.valueOf(counts.unread(viewer.getUniqueId())),
            "player", viewer.getName());
        List<Component> lines = new ArrayList<>();
        for (String line : config.hologramLines()) {
            lines.add(Text.parse(line, values));
        }
        return Component.join(JoinConfiguration.newlines(), lines);
    }

    /** A hologram seen by nobody until shown to its viewer. */
    private TextDisplay spawnHologram(World world, Location at, Component text) {
        float scale = config.hologramScale();
        return world.spawn(at, TextDisplay.class, display -> {
            display.setPersistent(false);
            display.setVisibleByDefault(false);
            display.text(text);
            display.setBillboard(config.hologramBillboard());
            display.setViewRange(config.hologramViewRange());
            display.setSeeThrough(config.hologramSeeThrough());
            display.setShadowed(config.hologramShadow());
            display.setTransformation(new Transformation(new Vector3f(), new AxisAngle4f(),
                new Vector3f(scale, scale, scale), new AxisAngle4f()));
        });
    }

    // --- storage ---------------------------------------------------

    /**
     * Writes the current state of one position off the main thread: its row when a mailbox stands
     * there, no row otherwise. Writes are serialised, so the last one leaves the current state.
     */
    private void persist(Position position) {
        plugin.getServer().getScheduler().runTaskAsynchronously(plugin, () -> {
            synchronized (store) {
                try {
                    MailBlockStore.Entry row = rows.get(position);
                    if (row != null) {
                        store.save(row);
                    } else {
                        store.delete(position.world(), position.x(), position.y(), position.z());
                    }
                } catch (StorageException e) {
                    plugin.getLogger().log(Level.WARNING, "Could not store the mailbox at " + position.world()
                        + ' ' + position.x() + ' ' + position.y() + ' ' + position.z(), e);
                }
            }
        });
    }

    private void warnOnce(String message) {
        if (warned.add(message)) plugin.getLogger().warning(message);
    }
}
