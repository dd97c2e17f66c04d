package dev.polaroid.mail.block;

import dev.polaroid.mail.config.BlockConfig;
import dev.polaroid.mail.item.ItemManager;
import dev.polaroid.mail.item.TypeId;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.RecipeChoice;
import org.bukkit.inventory.ShapedRecipe;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataType;
import org.bukkit.plugin.Plugin;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The mailbox item players place to make a mailbox, and its crafting recipe.
 *
 * <p>The item is the one configured in {@code mailbox-block.yml}, tagged so a placed copy is known
 * as a mailbox whatever it looks like.</p>
 */
public final class MailBlockItem {

    private final Plugin plugin;
    private final BlockConfig config;
    private final ItemManager items;
    /** Tags the item, and names the recipe. */
    private final NamespacedKey key;

    public MailBlockItem(@NotNull Plugin plugin, @NotNull BlockConfig config, @NotNull ItemManager items) {
        this.plugin = plugin;
        this.config = config;
        this.items = items;
        this.key = new NamespacedKey(plugin, "mailbox");
    }

    /** A fresh mailbox item. */
    public @NotNull ItemStack create() {
        ItemStack stack = config.item().build(items, null);
        ItemMeta meta = stack.getItemMeta();
        if (meta != null) {
            meta.getPersistentDataContainer().set(key, PersistentDataType.BYTE, (byte) 1);
            stack.setItemMeta(meta);
        }
        return stack;
    }

    /** Whether a stack is a mailbox item. */
    public boolean isMailbox(@Nullable ItemStack stack) {
        if (stack == null || !stack.hasItemMeta()) return false;
        return stack.getItemMeta().getPersistentDataContainer().has(key, PersistentDataType.BYTE);
    }

    /**
     * Registers the crafting recipe as configured, replacing the one registered before; with the
     * recipe disabled, or an ingredient that cannot be resolved, none is left registered.
     */
    public void registerRecipe() {
        Bukkit.removeRecipe(key);
        if (!config.recipeEnabled()) return;

        List<String> shape = config.recipeShape();
        ConfigurationSection ingredients = config.recipeIngredients();
        try {
            ShapedRecipe recipe = new ShapedRecipe(key, create());
            recipe.shape(shape.toArray(String[]::new));
            for (char symbol : symbolsOf(shape)) {
                String raw = ingredients == null ? null : ingredients.getString(String.valueOf(symbol));
                if (raw == null || raw.isBlank()) {
                    warn("no ingredient is set for '" + symbol + "'");
                    return;
                }
                if (!setIngredient(recipe, symbol, raw.trim())) {
                    warn("the ingredient '" + raw + "' of '" + symbol + "' is not an item");
                    return;
                }
            }
            Bukkit.addRecipe(recipe);
        } catch (IllegalArgumentException | IllegalStateException invalid) {
            warn(invalid.getMessage());
        }
    }

    /** The ingredient symbols a shape uses, in order; a space is an empty cell. */
    private static Set<Character> symbolsOf(List<String> shape) {
        Set<Character> symbols = new LinkedHashSet<>();
        for (String row : shape) {
            for (char symbol : row.toCharArray()) {
                if (symbol != ' ') symbols.add(symbol);
            }
        }
        return symbols;
    }

    /** Sets a vanilla material, or the exact custom item, for a symbol; false when neither resolves. */
    private boolean setIngredient(ShapedRecipe recipe, char symbol, String raw) {
        TypeId id = TypeId.fromString(raw);
        if (id.isVanilla()) {
            Material material = Material.matchMaterial(id.toString());
            if (material == null || material.isAir() || !material.isItem()) return false;
            recipe.setIngredient(symbol, material);
            return true;
        }
        ItemStack custom = items.tryResolveItem(id, null);
        if (custom == null) return false;
        recipe.setIngredient(symbol, new RecipeChoice.ExactChoice(custom));
        return true;
    }

    private void warn(String reason) {
        plugin.getLogger().warning("The mailbox recipe in mailbox-block.yml is not registered: " + reason + ".");
    }
}
