// Stand-in for Bukkit's entity implementation: id, location, persistence and per-player visibility.
package org.bukkit.standin;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.entity.Entity;
import org.jetbrains.annotations.NotNull;

/** The common part of the stand-in entities. */
public abstract class StandInEntity implements Entity {

    private final UUID id;
    private final StandInWorld world;
    private final Location location;
    private volatile boolean valid = true;
    private boolean persistent = true;
    private boolean visibleByDefault = true;

    protected StandInEntity(@NotNull StandInWorld world, @NotNull Location location, @NotNull UUID id) {
        this.world = world;
        this.location = location.clone();
        this.id = id;
    }

    /** The entity type as a vanilla id, e.g. {@code text_display}. */
    protected abstract @NotNull String typeName();

    /** What the entity shows, for the host's {@code look}. */
    protected abstract @NotNull String content();

    /**
     * One line for the host: type, content and, when not everyone sees it, who does, e.g.
     * {@code text_display "Mail" (shown to: Steve)}.
     */
    public @NotNull String describe() {
        String line = typeName() + (content().isEmpty() ? "" : " " + content());
        if (visibleByDefault) {
            return line;
        }
        List<String> seeing = new ArrayList<>();
        for (StandInPlayer player : StandInServer.get().getOnlinePlayers()) {
            if (player.canSee(this)) {
                seeing.add(player.getName());
            }
        }
        return line + " (shown to: " + (seeing.isEmpty() ? "nobody" : String.join(", ", seeing)) + ")";
    }

    boolean isVisibleByDefault() {
        return visibleByDefault;
    }

    @Override
    public @NotNull UUID getUniqueId() {
        return id;
    }

    @Override
    public @NotNull Location getLocation() {
        return location.clone();
    }

    @Override
    public @NotNull StandInWorld getWorld() {
        return world;
    }

    @Override
    public void remove() {
        valid = false;
        world.removeEntity(this);
    }

    @Override
    public boolean isValid() {
        return valid;
    }

    @Override
    public void setPersistent(boolean persistent) {
        this.persistent = persistent;
    }

    @Override
    public void setVisibleByDefault(boolean visible) {
        this.visibleByDefault = visible;
    }
}
