// Stand-in for Bukkit's text display entity.
package org.bukkit.standin;

import java.util.UUID;

import net.kyori.adventure.text.Component;
import org.bukkit.Location;
import org.bukkit.entity.TextDisplay;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** Floating text; {@link #describe()} gives its text as plain text, lines joined with " | ". */
public final class StandInTextDisplay extends StandInDisplay implements TextDisplay {

    private Component text = Component.empty();
    /**
     * Both flags are only stored: nothing in this class reads them back, whereas on a Bukkit
     * server they change how clients draw the text.
     */
    private boolean shadowed;
    private boolean seeThrough;

    StandInTextDisplay(@NotNull StandInWorld world, @NotNull Location location, @NotNull UUID id) {
        super(world, location, id);
    }

    @Override
    protected @NotNull String typeName() {
        return "text_display";
    }

    @Override
    protected @NotNull String content() {
        return "\"" + ItemText.plain(text).replace("\n", " | ") + "\"";
    }

    @Override
    public @NotNull Component text() {
        return text;
    }

    @Override
    public void text(@Nullable Component text) {
        this.text = text == null ? Component.empty() : text;
    }

    @Override
    public void setShadowed(boolean shadowed) {
        this.shadowed = shadowed;
    }

    @Override
    public void setSeeThrough(boolean seeThrough) {
        this.seeThrough = seeThrough;
    }
}
