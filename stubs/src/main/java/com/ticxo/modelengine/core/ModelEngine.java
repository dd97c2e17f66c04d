// Stand-in for the ModelEngine plugin (com.ticxo.modelengine.core.ModelEngine), named "ModelEngine".
package com.ticxo.modelengine.core;

import com.ticxo.modelengine.api.model.ActiveModel;
import com.ticxo.modelengine.api.model.ModeledEntity;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.bukkit.Location;
import org.bukkit.block.Block;
import org.bukkit.entity.Entity;
import org.bukkit.plugin.java.JavaPlugin;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** The ModelEngine plugin: accepts any model id and keeps the modeled entities, to list the models at a block. */
public final class ModelEngine extends JavaPlugin {

    private final List<Modeled> live = new ArrayList<>();

    public @Nullable ActiveModel createActiveModel(@NotNull String modelId) {
        // Any non-blank id yields a model in this stub, unlike ModelEngine, which only creates
        // models it has loaded.
        return modelId.isBlank() ? null : new Model(modelId);
    }

    public synchronized @NotNull ModeledEntity createModeledEntity(@NotNull Entity base) {
        Modeled modeled = new Modeled(base);
        live.add(modeled);
        return modeled;
    }

    /** @return a line {@code model <id> scale <s>} for each model whose (live) base entity stands in the block */
    public synchronized @NotNull List<String> describeAt(@NotNull Block block) {
        List<String> lines = new ArrayList<>();
        for (Modeled modeled : live) {
            Location at = modeled.base.getLocation();
            if (modeled.base.isValid() && block.getWorld().equals(at.getWorld()) && at.getBlockX() == block.getX()
                    && at.getBlockY() == block.getY() && at.getBlockZ() == block.getZ()) {
                for (ActiveModel model : modeled.models.values()) {
                    lines.add("model " + model.getModelId() + " scale "
                            + BigDecimal.valueOf(model.getScale()).stripTrailingZeros().toPlainString());
                }
            }
        }
        return lines;
    }

    private static final class Model implements ActiveModel {

        private final String modelId;
        private double scale = 1.0;

        Model(String modelId) {
            this.modelId = modelId;
        }

        @Override
        public @NotNull String getModelId() {
            return modelId;
        }

        @Override
        public double getScale() {
            return scale;
        }

        @Override
        public void setScale(double scale) {
            this.scale = scale;
        }
    }

    private final class Modeled implements ModeledEntity {

        private final Entity base;
        private final Map<String, ActiveModel> models = new LinkedHashMap<>();

        Modeled(Entity base) {
            this.base = base;
        }

        @Override
        public @NotNull Optional<ActiveModel> addModel(@NotNull ActiveModel model, boolean overrideHitbox) {
            // The overrideHitbox flag is ignored here, whereas ModelEngine uses it to let the
            // model's hitbox replace the base entity's.
            return Optional.ofNullable(models.put(model.getModelId(), model));
        }

        @Override
        public void destroy() {
            synchronized (ModelEngine.this) {
                live.remove(this);
            }
        }
    }
}
