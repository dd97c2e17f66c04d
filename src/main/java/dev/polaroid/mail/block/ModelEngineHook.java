package dev.polaroid.mail.block;

import com.ticxo.modelengine.api.ModelEngineAPI;
import com.ticxo.modelengine.api.model.ActiveModel;
import com.ticxo.modelengine.api.model.ModeledEntity;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Logger;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.entity.Entity;
import org.bukkit.entity.ItemDisplay;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Soft wrapper around the {@code ModelEngine} API, used to show a mailbox as a model. It is created
 * only when ModelEngine is enabled, and every API call is guarded.
 *
 * <p>Each model rides on a non-persistent {@link ItemDisplay} base entity; callers hold that entity
 * and hand it back to {@link #remove(Entity)}.</p>
 */
public final class ModelEngineHook {

    private final Logger logger;

    /** The modeled entity behind each base entity this hook spawned, by the base's id. */
    private final Map<UUID, ModeledEntity> modeled = new ConcurrentHashMap<>();

    private ModelEngineHook(@NotNull Logger logger) {
        this.logger = logger;
    }

    /**
     * Creates the hook when {@code ModelEngine} is present and its API can be used.
     *
     * @return the hook, or {@code null} when ModelEngine is absent or unusable
     */
    public static @Nullable ModelEngineHook createOrNull(@NotNull Logger logger) {
        if (!Bukkit.getPluginManager().isPluginEnabled("ModelEngine")) {
            return null;
        }
        try {
            // Touch the API once so a missing or mismatched one shows up here, not on placement.
            logger.fine("Using the ModelEngine API " + ModelEngineAPI.class.getName());
            return new ModelEngineHook(logger);
        } catch (LinkageError | RuntimeException failure) {
            logger.warning("Found ModelEngine but could not use its API ("
                + failure.getClass().getSimpleName() + "); mailbox models are disabled.");
            return null;
        }
    }

    /**
     * Shows the model {@code modelId} at a location.
     *
     * @param modelId  the ModelEngine model id
     * @param location where the model stands
     * @param yaw      the direction the model faces
     * @param scale    the model's scale
     * @return the base entity carrying the model, or {@code null} when the model could not be shown
     */
    public @Nullable Entity spawn(@NotNull String modelId, @NotNull Location location, float yaw, double scale) {
        World world = location.getWorld();
        if (world == null) return null;
        ItemDisplay base = null;
        try {
            ActiveModel model = ModelEngineAPI.createActiveModel(modelId);
            if (model == null) {
                logger.warning("ModelEngine has no model called '" + modelId + "'; the mailbox has no model.");
                return null;
            }
            model.setScale(scale);
            Location at = new Location(world, location.getX(), location.getY(), location.getZ(), yaw, 0.0F);
            base = world.spawn(at, ItemDisplay.class, display -> display.setPersistent(false));
            ModeledEntity entity = ModelEngineAPI.createModeledEntity(base);
            entity.addModel(model, true);
            modeled.put(base.getUniqueId(), entity);
            return base;
        } catch (LinkageError | RuntimeException failure) {
            logger.warning("Could not show the ModelEngine model '" + modelId + "': "
                + failure.getClass().getSimpleName() + ": " + failure.getMessage());
            if (base != null) base.remove();
            return null;
        }
    }

    /** Removes a model this hook spawned, together with its base entity. */
    public void remove(@NotNull Entity base) {
        ModeledEntity entity = modeled.remove(base.getUniqueId());
        try {
            if (entity != null) entity.destroy();
        } catch (LinkageError | RuntimeException failure) {
            logger.warning("Could not remove a ModelEngine model: " + failure.getClass().getSimpleName());
        } finally {
            base.remove();
        }
    }
}
