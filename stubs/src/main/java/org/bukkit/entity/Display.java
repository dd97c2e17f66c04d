// Stand-in for the Bukkit API (org.bukkit.entity.Display): a display entity.
package org.bukkit.entity;

import org.bukkit.util.Transformation;
import org.jetbrains.annotations.NotNull;

/** An entity that only displays something: text or an item. */
public interface Display extends Entity {

    void setBillboard(@NotNull Billboard billboard);

    void setViewRange(float range);

    void setTransformation(@NotNull Transformation transformation);

    /** How a display turns towards the viewer. */
    enum Billboard {
        FIXED, VERTICAL, HORIZONTAL, CENTER
    }
}
