// Stand-in for the host (Minecraft), not the game: the built-in registries with a handful of real
// vanilla entries each (not the game's full lists), and the world's registries, which add the
// data-driven ones (enchantments, armour trims).
package net.minecraft.core.registries;

import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.ItemTags;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.armortrim.TrimMaterial;
import net.minecraft.world.item.armortrim.TrimPattern;
import net.minecraft.world.item.enchantment.Enchantment;

public final class BuiltInRegistries {
    public static final Registry<Item> ITEM = new Registry<>(Registries.ITEM, ResourceLocation.withDefaultNamespace("air"));
    public static final Registry<Attribute> ATTRIBUTE = new Registry<>(Registries.ATTRIBUTE, null);
    public static final Registry<EntityType<?>> ENTITY_TYPE = new Registry<>(Registries.ENTITY_TYPE, ResourceLocation.withDefaultNamespace("pig"));

    static {
        for (String id : new String[]{"air", "stone", "dirt", "oak_planks", "apple", "diamond", "emerald",
                "iron_ingot", "gold_ingot", "redstone", "amethyst_shard", "netherite_ingot", "experience_bottle"}) {
            ITEM.register(id, new Item(new Item.Properties().rarity(id.equals("experience_bottle") ? Rarity.UNCOMMON : Rarity.COMMON)));
        }
        ITEM.register("totem_of_undying", new Item(new Item.Properties().stacksTo(1).rarity(Rarity.UNCOMMON)));
        ITEM.register("beacon", new Item(new Item.Properties().rarity(Rarity.RARE)));
        ITEM.register("dragon_egg", new Item(new Item.Properties().rarity(Rarity.EPIC)));
        ITEM.register("enchanted_golden_apple", new Item(new Item.Properties().rarity(Rarity.EPIC)));
        // These tool and armour items are built with only a durability, whereas the game's ones
        // also get attack or armour attributes.
        ITEM.register("diamond_sword", new Item(new Item.Properties().durability(1561)));
        ITEM.register("netherite_sword", new Item(new Item.Properties().durability(2031)));
        ITEM.register("iron_pickaxe", new Item(new Item.Properties().durability(250)));
        ITEM.register("iron_helmet", new Item(new Item.Properties().durability(165)), ItemTags.TRIMMABLE_ARMOR);
        ITEM.register("iron_chestplate", new Item(new Item.Properties().durability(240)), ItemTags.TRIMMABLE_ARMOR);
        ITEM.register("iron_leggings", new Item(new Item.Properties().durability(225)), ItemTags.TRIMMABLE_ARMOR);
        ITEM.register("iron_boots", new Item(new Item.Properties().durability(195)), ItemTags.TRIMMABLE_ARMOR);
        ITEM.register("netherite_chestplate", new Item(new Item.Properties().durability(592)), ItemTags.TRIMMABLE_ARMOR);
        for (String pattern : new String[]{"coast", "sentry", "vex", "wild"}) {
            ITEM.register(pattern + "_armor_trim_smithing_template", new Item(new Item.Properties().rarity(Rarity.UNCOMMON)));
        }

        for (String id : new String[]{"generic.armor", "generic.armor_toughness", "generic.attack_damage",
                "generic.attack_speed", "generic.knockback_resistance", "generic.luck", "generic.max_health",
                "generic.movement_speed", "player.block_interaction_range"}) {
            ATTRIBUTE.register(id, new Attribute());
        }
        EntityType.ZOMBIE.getClass(); // loads EntityType, which registers the entity types
    }

    private BuiltInRegistries() {
    }

    /** The registries a world is loaded with: the built-in ones and the data-driven ones. */
    public static RegistryAccess worldRegistries() {
        // Each enchantment is built with no arguments here; the game loads every enchantment from
        // data packs with its levels, costs and effects.
        Registry<Enchantment> enchantments = new Registry<>(Registries.ENCHANTMENT, null);
        enchantments.register("sharpness", new Enchantment());
        enchantments.register("smite", new Enchantment());
        enchantments.register("unbreaking", new Enchantment());
        enchantments.register("mending", new Enchantment());
        enchantments.register("fire_aspect", new Enchantment());
        enchantments.register("looting", new Enchantment());
        enchantments.register("protection", new Enchantment());

        Registry<TrimPattern> patterns = new Registry<>(Registries.TRIM_PATTERN, null);
        for (String pattern : new String[]{"coast", "sentry", "vex", "wild"}) {
            Item template = ITEM.get(ResourceLocation.withDefaultNamespace(pattern + "_armor_trim_smithing_template"));
            // Only the template item is given; the game's trim patterns also carry an asset id, a
            // description and a decal flag.
            patterns.register(pattern, new TrimPattern(ITEM.wrapAsHolder(template)));
        }
        Registry<TrimMaterial> materials = new Registry<>(Registries.TRIM_MATERIAL, null);
        for (String material : new String[]{"amethyst", "diamond", "emerald", "gold", "iron", "redstone"}) {
            String ingredient = material.equals("gold") || material.equals("iron") ? material + "_ingot"
                    : material.equals("amethyst") ? "amethyst_shard" : material;
            // Only the ingredient is given; the game's trim materials also carry an asset name, a
            // model index, armour overrides and a description.
            materials.register(material, new TrimMaterial(ITEM.wrapAsHolder(ITEM.get(ResourceLocation.withDefaultNamespace(ingredient)))));
        }
        return new RegistryAccess(ITEM, ATTRIBUTE, ENTITY_TYPE, enchantments, patterns, materials);
    }
}
