// Stand-in for the ModelEngine API (com.ticxo.modelengine.api.ModelEngineAPI): creates models and modeled entities.
package com.ticxo.modelengine.api;

import com.ticxo.modelengine.api.model.ActiveModel;
import com.ticxo.modelengine.api.model.ModeledEntity;
import com.ticxo.modelengine.core.ModelEngine;

import org.bukkit.entity.Entity;
import org.bukkit.standin.StandInPlugins;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** ModelEngine's entry point; both methods throw {@link IllegalStateException} when ModelEngine is not enabled. */
public final class ModelEngineAPI {

    private ModelEngineAPI() {
    }

    /** @return a new instance of the model, or {@code null} when the id is blank */
    public static @Nullable ActiveModel createActiveModel(@NotNull String modelId) {
        return StandInPlugins.require("ModelEngine", ModelEngine.class).createActiveModel(modelId);
    }

    public static @NotNull ModeledEntity createModeledEntity(@NotNull Entity base) {
        return StandInPlugins.require("ModelEngine", ModelEngine.class).createModeledEntity(base);
    }
}
