// Stand-in for Bukkit's display entity implementation: billboard, view range and transformation.
package org.bukkit.standin;

import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.entity.Display;
import org.bukkit.util.Transformation;
import org.jetbrains.annotations.NotNull;

/** The common part of text and item displays. */
public abstract class StandInDisplay extends StandInEntity implements Display {

    /**
     * Keeps a display's billboard, view range and transformation as they are set.
     */
    private Billboard billboard = Billboard.FIXED;
    private float viewRange = 1.0f;
    /**
     * Starts null, unlike Bukkit, where a display starts with an identity transformation.
     */
    private Transformation transformation;

    protected StandInDisplay(@NotNull StandInWorld world, @NotNull Location location, @NotNull UUID id) {
        super(world, location, id);
    }

    @Override
    public void setBillboard(@NotNull Billboard billboard) {
        this.billboard = billboard;
    }

    @Override
    public void setViewRange(float range) {
        this.viewRange = range;
    }

    @Override
    public void setTransformation(@NotNull Transformation transformation) {
        this.transformation = transformation;
    }
}
