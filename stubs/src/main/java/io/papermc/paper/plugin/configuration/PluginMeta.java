// Stand-in for the Paper API (io.papermc.paper.plugin.configuration.PluginMeta): a plugin's plugin.yml data.
package io.papermc.paper.plugin.configuration;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/** What a plugin declares about itself: name, version, authors. */
public interface PluginMeta {

    @NotNull String getName();

    @NotNull String getVersion();

    @NotNull List<String> getAuthors();

    /** The name with the version, e.g. {@code PolaroidMail v1.0.0}. */
    default @NotNull String getDisplayName() {
        return getName() + " v" + getVersion();
    }
}
