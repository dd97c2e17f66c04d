// Stand-in for the Bukkit API (org.bukkit.inventory.RecipeChoice): what a recipe slot accepts.
package org.bukkit.inventory;

import java.util.List;

import org.bukkit.Material;
import org.jetbrains.annotations.NotNull;

/** What a recipe slot accepts: any of some materials, or stacks exactly like given ones. */
public interface RecipeChoice {

    /** Accepts any stack of one of the materials. */
    final class MaterialChoice implements RecipeChoice {

        private final List<Material> choices;

        public MaterialChoice(@NotNull Material choice) {
            this.choices = List.of(choice);
        }

        public @NotNull List<Material> getChoices() {
            return choices;
        }
    }

    /** Accepts stacks similar (type and details) to one of the given stacks. */
    final class ExactChoice implements RecipeChoice {

        private final List<ItemStack> choices;

        public ExactChoice(@NotNull ItemStack stack) {
            this.choices = List.of(stack.clone());
        }

        public @NotNull List<ItemStack> getChoices() {
            return choices;
        }
    }
}
