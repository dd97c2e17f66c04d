// Stand-in for the Bukkit API (org.bukkit.entity.TextDisplay): floating text.
package org.bukkit.entity;

import net.kyori.adventure.text.Component;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** A display showing text. */
public interface TextDisplay extends Display {

    @NotNull Component text();

    void text(@Nullable Component text);

    void setShadowed(boolean shadowed);

    void setSeeThrough(boolean seeThrough);
}
