// Stand-in for the Bukkit API (org.bukkit.util.Transformation): the transform of a display entity.
package org.bukkit.util;

import org.jetbrains.annotations.NotNull;
import org.joml.AxisAngle4f;
import org.joml.Quaternionf;
import org.joml.Vector3f;

/** Translation, left rotation, scale and right rotation of a display, copied on creation. */
public final class Transformation {

    private final Vector3f translation;
    private final Quaternionf leftRotation;
    private final Vector3f scale;
    private final Quaternionf rightRotation;

    /**
     * Unlike Bukkit's Transformation, this one has no getters.
     */
    public Transformation(@NotNull Vector3f translation, @NotNull AxisAngle4f leftRotation, @NotNull Vector3f scale,
            @NotNull AxisAngle4f rightRotation) {
        this.translation = new Vector3f(translation);
        this.leftRotation = new Quaternionf(leftRotation);
        this.scale = new Vector3f(scale);
        this.rightRotation = new Quaternionf(rightRotation);
    }
}
