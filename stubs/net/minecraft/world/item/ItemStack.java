// Stand-in for the host (Minecraft), not the game: a stack of one item, its count, and its
// components kept as NBT under their ids (the patch on top of the item's defaults).
package net.minecraft.world.item;

import java.util.Optional;

import com.google.gson.JsonParser;

import net.minecraft.core.Holder;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.ComponentSerialization;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;

import com.mojang.serialization.JsonOps;

public final class ItemStack {
    private static final Item AIR = BuiltInRegistries.ITEM.get(ResourceLocation.withDefaultNamespace("air"));
    public static final ItemStack EMPTY = new ItemStack((ItemLike) null, 0);

    public static final StreamCodec<RegistryFriendlyByteBuf, ItemStack> STREAM_CODEC = new StreamCodec<>() {
        @Override
        public ItemStack decode(RegistryFriendlyByteBuf buf) {
            // Carries the whole stack as NBT, where Minecraft's stream codec writes the count, the
            // item and the component patch as separate fields.
            return parse(buf.registryAccess(), buf.readNbt()).orElse(EMPTY);
        }

        @Override
        public void encode(RegistryFriendlyByteBuf buf, ItemStack stack) {
            buf.writeNbt(stack.saveOptional(buf.registryAccess()));
        }
    };

    private final Item item;
    private int count;
    private final CompoundTag components;

    public ItemStack(ItemLike item) {
        this(item, 1);
    }

    public ItemStack(Holder<Item> item) {
        this(item.value(), 1);
    }

    public ItemStack(ItemLike item, int count) {
        this(item == null ? AIR : item.asItem(), count, new CompoundTag());
    }

    private ItemStack(Item item, int count, CompoundTag components) {
        this.item = item;
        this.count = count;
        this.components = components;
    }

    /** Reads {id, count, components}; empty for air, an unknown id or a count outside 1..99. */
    public static Optional<ItemStack> parse(HolderLookup.Provider registries, Tag tag) {
        if (!(tag instanceof CompoundTag compound)) return Optional.empty();
        ResourceLocation id = ResourceLocation.tryParse(compound.getString("id"));
        if (id == null || !BuiltInRegistries.ITEM.keySet().contains(id) || id.getPath().equals("air")) {
            return Optional.empty();
        }
        int count = compound.contains("count") ? compound.getInt("count") : 1;
        if (count < 1 || count > 99) return Optional.empty();
        return Optional.of(new ItemStack(BuiltInRegistries.ITEM.get(id), count, compound.getCompound("components").copy()));
    }

    public Tag saveOptional(HolderLookup.Provider registries) {
        CompoundTag tag = new CompoundTag();
        if (isEmpty()) return tag;
        tag.putString("id", BuiltInRegistries.ITEM.getKey(item).toString());
        tag.putInt("count", count);
        if (!components.isEmpty()) tag.put("components", components.copy());
        return tag;
    }

    public boolean isEmpty() {
        return item == AIR || count <= 0;
    }

    public ItemStack copy() {
        return isEmpty() ? EMPTY : new ItemStack(item, count, components.copy());
    }

    public Item getItem() {
        return isEmpty() ? AIR : item;
    }

    public Holder<Item> getItemHolder() {
        return BuiltInRegistries.ITEM.wrapAsHolder(getItem());
    }

    public boolean is(TagKey<Item> tag) {
        return getItemHolder().is(tag);
    }

    public int getCount() {
        return isEmpty() ? 0 : count;
    }

    public int getMaxStackSize() {
        return components.contains("minecraft:max_stack_size") ? components.getInt("minecraft:max_stack_size") : item.getDefaultMaxStackSize();
    }

    public int getMaxDamage() {
        return components.contains("minecraft:max_damage") ? components.getInt("minecraft:max_damage") : item.getDefaultMaxDamage();
    }

    /**
     * Enchantments don't raise the rarity here; Minecraft's getRarity lifts common and uncommon to
     * rare, and rare to epic, on an enchanted stack.
     */
    public Rarity getRarity() {
        String rarity = components.getString("minecraft:rarity");
        for (Rarity value : Rarity.values()) {
            if (value.name().equalsIgnoreCase(rarity)) return value;
        }
        return item.getDefaultRarity();
    }

    public Component getHoverName() {
        if (components.contains("minecraft:custom_name", 8)) {
            try {
                Optional<Component> name = ComponentSerialization.CODEC.parse(JsonOps.INSTANCE,
                        JsonParser.parseString(components.getString("minecraft:custom_name"))).result();
                if (name.isPresent()) return name.get();
            } catch (RuntimeException notJson) {
                // falls back to the item's own name
            }
        }
        // The item_name component is not consulted, unlike Minecraft, which uses it before the
        // item's own name.
        return item.getDescription();
    }

    public <T> T get(DataComponentType<T> type) {
        // Only the patch is read, so a component the item has only by default gives null;
        // Minecraft's get also returns the item's default.
        Tag value = components.get(type.id().toString());
        return value == null ? null : type.decoder().apply(value);
    }

    public <T> void set(DataComponentType<T> type, T value) {
        if (value == null) {
            components.remove(type.id().toString());
        } else {
            components.put(type.id().toString(), type.encoder().apply(value));
        }
    }

    @Override
    public String toString() {
        return getCount() + " " + BuiltInRegistries.ITEM.getKey(getItem()) + (components.isEmpty() ? "" : " " + components);
    }
}
