package dev.polaroid.mail.api;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Where other plugins find the {@link PolaroidMailApi} while PolaroidMail is enabled.
 */
public final class PolaroidMailProvider {

    private static volatile @Nullable PolaroidMailApi api;

    private PolaroidMailProvider() {
    }

    /**
     * The API of the enabled plugin.
     *
     * @throws IllegalStateException when PolaroidMail is not enabled
     */
    public static @NotNull PolaroidMailApi get() {
        PolaroidMailApi current = api;
        if (current == null) {
            throw new IllegalStateException("PolaroidMail is not enabled");
        }
        return current;
    }

    /**
     * Publishes the API when the plugin enables, and withdraws it ({@code null}) when it disables.
     */
    public static void set(@Nullable PolaroidMailApi api) {
        PolaroidMailProvider.api = api;
    }
}
