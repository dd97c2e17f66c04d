// Stand-in for the Bukkit API (org.bukkit.inventory.ShapedRecipe): a crafting recipe with a fixed shape.
package org.bukkit.inventory;

import java.util.HashMap;
import java.util.Map;

import org.bukkit.Keyed;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** A shaped crafting recipe: 1-3 rows of 1-3 characters, each standing for an ingredient (space: empty). */
public class ShapedRecipe implements Recipe, Keyed {

    private final NamespacedKey key;
    private final ItemStack result;
    private String[] rows = {};
    private final Map<Character, RecipeChoice> ingredients = new HashMap<>();

    public ShapedRecipe(@NotNull NamespacedKey key, @NotNull ItemStack result) {
        this.key = key;
        this.result = result.clone();
    }

    /** Sets the shape; throws IllegalArgumentException unless it has 1-3 rows of the same length 1-3. */
    public @NotNull ShapedRecipe shape(@NotNull String... shape) {
        if (shape.length < 1 || shape.length > 3) {
            throw new IllegalArgumentException("Crafting recipes should be 1, 2 or 3 rows, not " + shape.length);
        }
        for (String row : shape) {
            if (row.isEmpty() || row.length() > 3 || row.length() != shape[0].length()) {
                throw new IllegalArgumentException("Crafting rows should be 1, 2, or 3 characters and rectangular");
            }
        }
        this.rows = shape.clone();
        return this;
    }

    public @NotNull ShapedRecipe setIngredient(char key, @NotNull Material ingredient) {
        return setIngredient(key, new RecipeChoice.MaterialChoice(ingredient));
    }

    public @NotNull ShapedRecipe setIngredient(char key, @NotNull RecipeChoice ingredient) {
        ingredients.put(key, ingredient);
        return this;
    }

    public @NotNull String @NotNull [] getShape() {
        return rows.clone();
    }

    /** Each character of the shape with its choice. */
    public @NotNull Map<Character, @Nullable RecipeChoice> getChoiceMap() {
        return new HashMap<>(ingredients);
    }

    @Override
    public @NotNull ItemStack getResult() {
        return result.clone();
    }

    @Override
    public @NotNull NamespacedKey getKey() {
        return key;
    }
}
