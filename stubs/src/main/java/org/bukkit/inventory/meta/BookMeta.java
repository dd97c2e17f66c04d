// Stand-in for the Bukkit API (org.bukkit.inventory.meta.BookMeta): the details of a book.
package org.bukkit.inventory.meta;

import java.util.List;

import net.kyori.adventure.text.Component;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** The details of a written or writable book: title, author and pages. */
public interface BookMeta extends ItemMeta {

    @Nullable Component title();

    @NotNull BookMeta title(@Nullable Component title);

    @NotNull BookMeta author(@Nullable Component author);

    @NotNull List<Component> pages();

    @NotNull BookMeta pages(@NotNull List<Component> pages);
}
