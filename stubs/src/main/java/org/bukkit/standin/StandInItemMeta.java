// Stand-in for the Bukkit server's item meta: the details of an item kept in memory.
package org.bukkit.standin;

import java.util.EnumSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.minimessage.MiniMessage;

import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.meta.ItemMeta;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The {@link ItemMeta} of ordinary items. {@link #toMap()} is both the saved form and what equality compares, with
 * text in MiniMessage form, so a name that went through the byte form of an item is still the same name.
 */
public class StandInItemMeta implements ItemMeta, Cloneable {

    private static final MiniMessage MINI = MiniMessage.miniMessage();

    private @Nullable Component displayName;
    private @Nullable List<Component> lore;
    private @Nullable Integer customModelData;
    private @Nullable NamespacedKey itemModel;
    private boolean hideTooltip;
    private @Nullable Boolean glintOverride;
    private EnumSet<ItemFlag> flags = EnumSet.noneOf(ItemFlag.class);
    private MemoryDataContainer data = new MemoryDataContainer();

    /** A fresh, empty meta of the class the material uses: books, heads, or plain. */
    public static @NotNull StandInItemMeta forMaterial(@NotNull Material material) {
        // Only written and writable books and player heads get their own meta class in this stub,
        // and every other material, air included, gets a plain meta; Bukkit's item factory instead
        // gives its own meta types to many more materials, such as potions and leather armour, and
        // gives no meta for air.
        return switch (material) {
            case WRITTEN_BOOK, WRITABLE_BOOK -> new StandInBookMeta();
            case PLAYER_HEAD -> new StandInSkullMeta();
            default -> new StandInItemMeta();
        };
    }

    @Override
    public boolean hasDisplayName() {
        return displayName != null;
    }

    @Override
    public @Nullable Component displayName() {
        return displayName;
    }

    @Override
    public void displayName(@Nullable Component displayName) {
        this.displayName = displayName;
    }

    @Override
    public @Nullable List<Component> lore() {
        return lore;
    }

    @Override
    public void lore(@Nullable List<? extends Component> lore) {
        this.lore = lore == null || lore.isEmpty() ? null : List.copyOf(lore);
    }

    @Override
    public void setCustomModelData(@Nullable Integer data) {
        this.customModelData = data;
    }

    @Override
    public void setItemModel(@Nullable NamespacedKey itemModel) {
        this.itemModel = itemModel;
    }

    @Override
    public void setHideTooltip(boolean hideTooltip) {
        this.hideTooltip = hideTooltip;
    }

    @Override
    public void addItemFlags(@NotNull ItemFlag... flags) {
        this.flags.addAll(List.of(flags));
    }

    @Override
    public void setEnchantmentGlintOverride(@Nullable Boolean override) {
        this.glintOverride = override;
    }

    @Override
    public @NotNull MemoryDataContainer getPersistentDataContainer() {
        return data;
    }

    public boolean isEmpty() {
        return toMap().isEmpty();
    }

    @Override
    public @NotNull StandInItemMeta clone() {
        try {
            StandInItemMeta copy = (StandInItemMeta) super.clone();
            copy.flags = EnumSet.copyOf(flags);
            copy.data = data.copy();
            return copy;
        } catch (CloneNotSupportedException impossible) {
            throw new AssertionError(impossible);
        }
    }

    /** The details that are set, as plain values; the book and head metas add theirs. */
    public @NotNull Map<String, Object> toMap() {
        Map<String, Object> map = new LinkedHashMap<>();
        put(map, "name", mini(displayName));
        put(map, "lore", mini(lore));
        put(map, "model-data", customModelData);
        put(map, "item-model", itemModel == null ? null : itemModel.asString());
        put(map, "hide-tooltip", hideTooltip ? true : null);
        put(map, "glint", glintOverride);
        put(map, "flags", flags.isEmpty() ? null : flags.stream().map(Enum::name).toList());
        put(map, "data", data.isEmpty() ? null : data.toMap());
        return map;
    }

    /** Reads the details of {@link #toMap()} into this fresh meta. */
    public void read(@NotNull Map<?, ?> map) {
        displayName = component(map.get("name"));
        lore = components(map.get("lore"));
        customModelData = (Integer) map.get("model-data");
        itemModel = map.get("item-model") instanceof String model ? NamespacedKey.fromString(model) : null;
        hideTooltip = map.containsKey("hide-tooltip");
        glintOverride = (Boolean) map.get("glint");
        if (map.get("flags") instanceof List<?> names) {
            names.forEach(name -> flags.add(ItemFlag.valueOf((String) name)));
        }
        if (map.get("data") instanceof Map<?, ?> values) {
            data.read(values);
        }
    }

    protected static void put(@NotNull Map<String, Object> map, @NotNull String key, @Nullable Object value) {
        if (value != null) {
            map.put(key, value);
        }
    }

    protected static @Nullable String mini(@Nullable Component text) {
        return text == null ? null : MINI.serialize(text);
    }

    protected static @Nullable List<String> mini(@Nullable List<Component> texts) {
        return texts == null ? null : texts.stream().map(MINI::serialize).toList();
    }

    protected static @Nullable Component component(@Nullable Object mini) {
        return mini == null ? null : MINI.deserialize((String) mini);
    }

    protected static @Nullable List<Component> components(@Nullable Object minis) {
        return minis == null ? null : ((List<?>) minis).stream().map(StandInItemMeta::component).toList();
    }

    @Override
    public boolean equals(Object other) {
        return other != null && other.getClass() == getClass() && toMap().equals(((StandInItemMeta) other).toMap());
    }

    @Override
    public int hashCode() {
        return toMap().hashCode();
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + toMap();
    }
}
