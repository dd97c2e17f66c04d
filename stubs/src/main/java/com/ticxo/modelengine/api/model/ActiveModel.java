// Stand-in for the ModelEngine API (com.ticxo.modelengine.api.model.ActiveModel): one model instance.
package com.ticxo.modelengine.api.model;

import org.jetbrains.annotations.NotNull;

/** One instance of a model, shown on a {@link ModeledEntity}. */
public interface ActiveModel {

    @NotNull String getModelId();

    /** @return the scale the model is shown at (1 by default) */
    double getScale();

    void setScale(double scale);
}
