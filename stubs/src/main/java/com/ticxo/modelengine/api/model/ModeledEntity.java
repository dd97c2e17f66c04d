// Stand-in for the ModelEngine API (com.ticxo.modelengine.api.model.ModeledEntity): an entity carrying models.
package com.ticxo.modelengine.api.model;

import java.util.Optional;

import org.jetbrains.annotations.NotNull;

/** A base entity together with the models shown on it. */
public interface ModeledEntity {

    /** Adds a model, replacing (and returning) one with the same id. */
    @NotNull Optional<ActiveModel> addModel(@NotNull ActiveModel model, boolean overrideHitbox);

    /** Removes every model and stops tracking the base entity (the entity itself stays). */
    void destroy();
}
