// Stand-in for the Bukkit server's book meta: title, author and pages in memory.
package org.bukkit.standin;

import java.util.List;
import java.util.Map;

import net.kyori.adventure.text.Component;

import org.bukkit.inventory.meta.BookMeta;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** The {@link BookMeta} of written and writable books. */
public final class StandInBookMeta extends StandInItemMeta implements BookMeta {

    private @Nullable Component title;
    private @Nullable Component author;
    private @Nullable List<Component> pages;

    @Override
    public @Nullable Component title() {
        return title;
    }

    @Override
    public @NotNull StandInBookMeta title(@Nullable Component title) {
        this.title = title;
        return this;
    }

    @Override
    public @NotNull StandInBookMeta author(@Nullable Component author) {
        this.author = author;
        return this;
    }

    @Override
    public @NotNull List<Component> pages() {
        return pages == null ? List.of() : pages;
    }

    @Override
    public @NotNull StandInBookMeta pages(@NotNull List<Component> pages) {
        this.pages = pages.isEmpty() ? null : List.copyOf(pages);
        return this;
    }

    @Override
    public @NotNull Map<String, Object> toMap() {
        Map<String, Object> map = super.toMap();
        put(map, "title", mini(title));
        put(map, "author", mini(author));
        put(map, "pages", mini(pages));
        return map;
    }

    @Override
    public void read(@NotNull Map<?, ?> map) {
        super.read(map);
        title = component(map.get("title"));
        author = component(map.get("author"));
        pages = components(map.get("pages"));
    }
}
