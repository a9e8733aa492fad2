/*
 * A client screen that edits a copy of the held item through one shared ItemState, split into five
 * tabs whose section objects add and draw their own widgets. On init it loads the main-hand stack
 * into the state once and builds the Apply, Vault and Backups buttons, whose active flags follow
 * the permission flags copied from ClientPermissionState. Sections register widgets through
 * addSectionWidget, so a tab change removes only those widgets before the next tab builds its own.
 * Apply builds an ItemStack from the state, or copies the base item on the Components tab, saves a
 * backup of the pre-edit components, sends the stack to the server and closes the screen.
 */
package com.galrifen.qce.client.screen;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.JsonOps;
import com.galrifen.qce.client.ClientPermissionState;
import com.galrifen.qce.client.screen.other.Backups;
import com.galrifen.qce.client.screen.other.Vault;
import com.galrifen.qce.client.screen.sections.AttributeSection;
import com.galrifen.qce.client.screen.sections.CompSection;
import com.galrifen.qce.client.screen.sections.EnchantmentSection;
import com.galrifen.qce.client.screen.sections.ExtraSection;
import com.galrifen.qce.client.screen.sections.GeneralSection;
import com.galrifen.qce.config.SaveManager;
import com.galrifen.qce.network.ApplyItemPacket;
import com.galrifen.qce.network.NetworkHandler;
import com.galrifen.qce.util.ItemState;
import com.galrifen.qce.util.TextUtil;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.ComponentSerialization;
import net.minecraft.network.chat.Style;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.ItemTags;
import net.minecraft.world.entity.EquipmentSlotGroup;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.ItemAttributeModifiers;

import org.jetbrains.annotations.NotNull;

public class EditorScreen extends Screen {

    /**
     * The stack being edited. init sets it once from a copy of the main-hand item, and
     * setBaseItemFromComp replaces it. On the Components tab, Apply sends a copy of this stack
     * instead of building one from the state.
     */
    private ItemStack baseItem;
    /**
     * The one state instance handed to every section, the Vault and the Backups screens, so an
     * edit made in any of them is seen by the rest.
     */
    private final ItemState state = new ItemState();
    /**
     * Set by loadStateFromItem to whether the loaded stack has a max damage above 0. Being static,
     * it is shared by all instances and keeps the value from the last item loaded.
     */
    public static boolean damageable = true;
    /**
     * Indexes tabs; the values 0 to 4 match the switch cases in refreshCurrentSection and render.
     * It survives repeated init calls, so the same tab is rebuilt.
     */
    private int selectedTab = 0;
    
    /**
     * Static copies of the client permission flags, refreshed on every init and read by render for
     * the access label.
     */
    public static boolean fullAccess = false;
    public static boolean nameAccess = false;
    
    /**
     * The order sets each tab's index, so it must match the section order in every switch on
     * selectedTab.
     */
    private final String[] tabs = {"General", "Enchantments", "Attributes", "Components", "Extra"};
    private GeneralSection generalSection;
    private EnchantmentSection enchantmentSection;
    private AttributeSection attributeSection;
    private CompSection compSection;
    private ExtraSection extraSection;
    
    /**
     * Holds only the widgets added by the current tab, so clearing them on a tab change leaves the
     * fixed buttons in place.
     */
    private final List<AbstractWidget> sectionWidgets = new ArrayList<>();
    
    /**
     * Static and rebuilt on every init; mouseClicked updates its active flag when the tab changes.
     */
    public static Button applyButton;
    
    public EditorScreen() {
        super(Component.literal("Component Editor"));
    }
    
    /**
     * Treats a null id the same as minecraft:air, so a state with no item yet counts as empty.
     */
    public boolean isAir(ResourceLocation id) {
        return id == null || id.getNamespace().equals("minecraft") && id.getPath().equals("air");
    }
    
    @Override
    protected void init() {
        // Copied on every init, so reopening the screen picks up permission changes.
        fullAccess = ClientPermissionState.canFull;
        nameAccess = ClientPermissionState.canName;
        Player player = Minecraft.getInstance().player;
        // The base item is taken only once, so later calls to init keep the stack already loaded,
        // or the one set by setBaseItemFromComp.
        if (baseItem == null && player != null) {
            baseItem = player.getMainHandItem().copy();
        }
        // The state is loaded only while its id counts as air, so running init again does not
        // throw away edits already held in the state.
        if (isAir(state.itemId)) {
            assert baseItem != null;
            loadStateFromItem(baseItem);
        }
        // Sections are rebuilt on every init, each bound to this screen and the same state.
        generalSection = new GeneralSection(this, state);
        enchantmentSection = new EnchantmentSection(this, state);
        attributeSection = new AttributeSection(this, state);
        compSection = new CompSection(this, state);
        extraSection = new ExtraSection(this, state);
        // Centres the 100-wide Apply button; a 400-wide screen gives x = (400 - 100) / 2 = 150.
        int x = (this.width - 100) / 2;
        applyButton = Button.builder(Component.literal("Apply"), b -> applyItemChanges()).bounds(x, 220, 100, 20).build();
        // Name access may still apply, but only on the General tab (index 0), here and in
        // mouseClicked.
        applyButton.active = fullAccess || (nameAccess && selectedTab == 0);
        addRenderableWidget(applyButton);
        // Vault and Backups are usable only with full access.
        Button vaultButton = Button.builder(Component.literal("Vault"), b -> openVault()).bounds(380, 10, 80, 20).build();
        vaultButton.active = fullAccess;
        vaultButton.setTooltip(Tooltip.create(Component.literal("Open Vault\nThis Is Where You Can Save Objects For Later Use")));
        addRenderableWidget(vaultButton);
        Button backupsButton = Button.builder(Component.literal("Backups"), b -> openBackups()).bounds(380, 30, 80, 20).build();
        backupsButton.active = fullAccess;
        // The backup count shown in the tooltip is read once per init, so it does not change while
        // the screen stays open.
        backupsButton.setTooltip(Tooltip.create(Component.literal("Backups: " + SaveManager.list(true).size() + "\nThese Are Made Automatically")));
        addRenderableWidget(backupsButton);
        // Builds the widgets of the selected tab after the fixed buttons are added.
        refreshCurrentSection();
    }
    
    /**
     * The Vault gets this screen and the shared state, so it can write into the state being
     * edited.
     */
    private void openVault() {
        Minecraft.getInstance().setScreen(new Vault(this, state));
    }
    
    /**
     * Backups gets the same screen and state as the Vault.
     */
    private void openBackups() {
        Minecraft.getInstance().setScreen(new Backups(this, state));
    }
    
    /**
     * Resets the state, then fills it from the stack. An empty stack leaves the state cleared.
     * "old", "oldItemId" and "oldCount" keep the pre-edit values for the backup written on apply.
     */
    public void loadStateFromItem(ItemStack stack) {
        state.clear();
        if (stack.isEmpty()) return;
        assert Minecraft.getInstance().level != null;
        HolderLookup.Provider provider = Minecraft.getInstance().level.registryAccess();
        // The saved form keeps the item's components as one compound under "components", keyed by
        // component id.
        CompoundTag tag = (CompoundTag) stack.saveOptional(provider);
        if (tag.contains("components")) {
            // rawComponents and old get separate copies, so later edits to rawComponents do not
            // change the backup.
            state.rawComponents = tag.getCompound("components").copy();
            state.old = tag.getCompound("components").copy();
        }
        // getCompound gives an empty compound when the key is missing, so every lookup below then
        // simply finds nothing.
        CompoundTag comps = tag.getCompound("components");
        
        // orElseThrow fails if the item holder carries no registry key.
        state.itemId = stack.getItemHolder().unwrapKey().orElseThrow().location();
        state.oldItemId = stack.getItemHolder().unwrapKey().orElseThrow().location();
        state.count = stack.getCount();
        state.oldCount = stack.getCount();
        state.maxStackSize = stack.getMaxStackSize();
        
        // Only a max damage above 0 marks the item as damageable; a missing DAMAGE component reads
        // as 0.
        if (stack.getMaxDamage() > 0) {
            state.maxDamage = stack.getMaxDamage();
            Integer dmg = stack.get(DataComponents.DAMAGE);
            state.damage = dmg != null ? dmg : 0;
            damageable = true;
        } else {
            state.damage = 0;
            damageable = false;
        }
        // The custom name is stored as a JSON text string; applyNameJson splits it into plain text
        // and style flags.
        if (comps.contains("minecraft:custom_name")) {
            applyNameJson(comps.getString("minecraft:custom_name"));
        }
        if (comps.contains("minecraft:enchantments")) {
            CompoundTag enchTag = comps.getCompound("minecraft:enchantments");
            CompoundTag levels = enchTag.getCompound("levels");
            // Keys are enchantment ids and values their levels. A key that tryParse rejects is
            // stored under null.
            for (String key : levels.getAllKeys()) {
                state.enchantments.put(ResourceLocation.tryParse(key), levels.getInt(key));
            }
        }
        state.attributes.clear();
        if (comps.contains("minecraft:attribute_modifiers")) {
            CompoundTag attrTag = comps.getCompound("minecraft:attribute_modifiers");
            // Only compound entries are read.
            ListTag list = attrTag.getList("modifiers", Tag.TAG_COMPOUND);
            for (int i = 0; i < list.size(); i++) {
                CompoundTag entry = list.getCompound(i);
                // Missing keys read as an empty string, so parseOperation and parseSlot fall back
                // to their defaults.
                ResourceLocation id = ResourceLocation.tryParse(entry.getString("type"));
                double amount = entry.getDouble("amount");
                AttributeModifier.Operation op = parseOperation(entry.getString("operation"));
                EquipmentSlotGroup slot = parseSlot(entry.getString("slot"));
                ItemState.AttributeEntry attribute = new ItemState.AttributeEntry(id, amount, op, slot);
                attribute.modifierId = ResourceLocation.tryParse(entry.getString("id"));
                state.attributes.add(attribute);
            }
        }
        // Only the presence of these keys is checked, not their values.
        if (comps.contains("minecraft:unbreakable")) state.unbreakable = true;
        if (comps.contains("minecraft:hide_tooltip")) state.tooltipHidden = true;
        if (comps.contains("minecraft:enchantment_glint_override")) state.glint = true;
        // Rarity is kept as the lower-cased enum name, e.g. UNCOMMON becomes "uncommon", the same
        // form getRarity returns for comparison.
        state.rarity = stack.getRarity().toString().toLowerCase();
        if (comps.contains("minecraft:lore")) {
            ListTag loreTag = comps.getList("minecraft:lore", Tag.TAG_STRING);
            for (int i = 0; i < loreTag.size(); i++) {
                String raw = loreTag.getString(i);
                // Reads the JSON string that each lore line is written as. Stored "\"Hello\"" reads
                // back as Hello.
                if (raw.startsWith("\"") && raw.endsWith("\"")) {
                    state.lore.add(JsonParser.parseString(raw).getAsString());
                } else {
                    state.lore.add(raw);
                }
            }
        }
        // The trim is read only for items in the trimmable armor tag; ResourceLocation.parse
        // throws on a malformed id.
        if (canTrim() && comps.contains("minecraft:trim")) {
            CompoundTag trimTag = comps.getCompound("minecraft:trim");
            state.trim = ResourceLocation.parse(trimTag.getString("pattern"));
            state.trimMaterial = ResourceLocation.parse(trimTag.getString("material"));
        }
    }
    
    /**
     * Maps a serialized operation name to its enum; an unknown or empty name gives ADD_VALUE, e.g.
     * "add_multiplied_base" gives ADD_MULTIPLIED_BASE and "" gives ADD_VALUE.
     */
    private AttributeModifier.Operation parseOperation(String s) {
        return switch (s) {
            case "add_multiplied_total" -> AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL;
            case "add_multiplied_base" -> AttributeModifier.Operation.ADD_MULTIPLIED_BASE;
            default -> AttributeModifier.Operation.ADD_VALUE;
        };
    }
    
    /**
     * Maps a serialized slot name to a slot group; any name not listed, including "mainhand",
     * "any" or "armor", gives MAINHAND, e.g. "legs" gives LEGS.
     */
    private EquipmentSlotGroup parseSlot(String s) {
        return switch (s) {
            case "offhand" -> EquipmentSlotGroup.OFFHAND;
            case "head" -> EquipmentSlotGroup.HEAD;
            case "chest" -> EquipmentSlotGroup.CHEST;
            case "legs" -> EquipmentSlotGroup.LEGS;
            case "feet" -> EquipmentSlotGroup.FEET;
            default -> EquipmentSlotGroup.MAINHAND;
        };
    }
    
    /**
     * Builds a JSON text object holding only the flags that are true and decodes it through the
     * component codec. A name "Sword" that is bold and "red" becomes
     * {"text":"Sword","bold":true,"color":"red"}. If decoding fails, the plain name is returned
     * without style.
     */
    private Component buildFormattedName() {
        JsonObject obj = new JsonObject();
        obj.addProperty("text", state.name);
        if (state.nameBold) obj.addProperty("bold", true);
        if (state.nameUnderline) obj.addProperty("underlined", true);
        if (state.nameItalic) obj.addProperty("italic", true);
        if (state.nameObfuscated) obj.addProperty("obfuscated", true);
        if (state.nameColor != null && !state.nameColor.isEmpty()) obj.addProperty("color", state.nameColor);
        return ComponentSerialization.CODEC.parse(JsonOps.INSTANCE, obj).result().orElse(Component.literal(state.name));
    }
    
    /**
     * Reads the attribute registry from the client level's registry access; it needs a loaded
     * level.
     */
    private HolderLookup.RegistryLookup<Attribute> getAttributeRegistry() {
        assert Minecraft.getInstance().level != null;
        HolderLookup.Provider provider = Minecraft.getInstance().level.registryAccess();
        return provider.lookupOrThrow(Registries.ATTRIBUTE);
    }
    
    /**
     * Input that starts with { or [ after trimming is parsed as a JSON component; anything else
     * has all double quotes removed, so "\"Sword\"" becomes Sword. getString flattens the text,
     * while style is read only from the root component. A failed JSON decode gives an empty name;
     * a thrown exception is swallowed before any name field is set.
     */
    public void applyNameJson(String raw) {
        try {
            boolean isJson = raw.trim().startsWith("{") || raw.trim().startsWith("[");
            Component component;
            if (isJson) {
                JsonElement jsonElement = JsonParser.parseString(raw);
                DataResult<Component> result = ComponentSerialization.CODEC.parse(JsonOps.INSTANCE, jsonElement);
                component = result.result().orElse(Component.literal(""));
            } else {
                component = Component.literal(raw.replace("\"", ""));
            }
            this.state.name = component.getString();
            Style style = component.getStyle();
            this.state.nameBold = style.isBold();
            this.state.nameUnderline = style.isUnderlined();
            this.state.nameItalic = style.isItalic();
            this.state.nameObfuscated = style.isObfuscated();
            this.state.nameColor = (style.getColor() != null) ? style.getColor().serialize() : null;
        } catch (Exception ignored) {}
    }
    
    /**
     * Starts from a copy of rawComponents, then overwrites or removes each key this editor
     * manages, so other components pass through unchanged. The id, count and components are then
     * parsed into a stack, and the attributes are set on that stack afterwards.
     */
    private ItemStack buildFinalItemFromState() {
        assert Minecraft.getInstance().level != null;
        HolderLookup.Provider provider = Minecraft.getInstance().level.registryAccess();
        CompoundTag tag = new CompoundTag();
        tag.putString("id", state.itemId.toString());
        tag.putInt("count", state.count);
        CompoundTag components = state.getRawComponents().copy();
        // An empty name removes any custom name the raw components carried.
        if (!state.name.isEmpty()) {
            DataResult<JsonElement> encoded = ComponentSerialization.CODEC.encodeStart(JsonOps.INSTANCE, buildFormattedName());
            encoded.resultOrPartial(msg -> {}).ifPresent(json -> components.putString("minecraft:custom_name", json.toString()));
        } else {
            components.remove("minecraft:custom_name");
        }
        if (!state.enchantments.isEmpty()) {
            CompoundTag enchTag = new CompoundTag();
            CompoundTag levels = new CompoundTag();
            // Only positive levels are written into "levels".
            state.enchantments.forEach((id, lvl) -> {
                if (lvl > 0) {
                    levels.putInt(id.toString(), lvl);
                } else {
                    state.enchantments.remove(id);
                }
            });
            enchTag.put("levels", levels);
            components.put("minecraft:enchantments", enchTag);
        } else {
            components.remove("minecraft:enchantments");
        }
        // A damage of 0 removes the component, leaving the item undamaged.
        if (state.damage > 0) {
            components.putInt("minecraft:damage", state.damage);
        } else {
            components.remove("minecraft:damage");
        }
        // Rarity is written only when it differs from the item's default. For example, a common
        // item set to "rare" stores the rarity, and setting it back to "common" removes the key.
        if (!state.rarity.equals(getRarity())) {
            components.putString("minecraft:rarity", state.rarity);
        } else {
            components.remove("minecraft:rarity");
        }
        if (state.unbreakable) {
            components.put("minecraft:unbreakable", new CompoundTag());
        } else {
            components.remove("minecraft:unbreakable");
        }
        if (state.glint) {
            // The glint override is written as byte 1, meaning glint on.
            components.putByte("minecraft:enchantment_glint_override", (byte)1);
        } else {
            components.remove("minecraft:enchantment_glint_override");
        }
        if (state.tooltipHidden) {
            components.put("minecraft:hide_tooltip", new CompoundTag());
        } else {
            components.remove("minecraft:hide_tooltip");
        }
        if (!state.lore.isEmpty()) {
            ListTag lore = new ListTag();
            for (String line : state.lore) {
                // Each line is written as a JSON string literal, Hello becoming "\"Hello\"", which
                // is the form loadStateFromItem unquotes.
                lore.add(StringTag.valueOf(new JsonPrimitive(line).toString()));
            }
            components.put("minecraft:lore", lore);
        } else {
            components.remove("minecraft:lore");
        }
        // A trim is written only when both pattern and material are set; otherwise any trim in the
        // raw components stays.
        if (state.trim != null && state.trimMaterial != null) {
            CompoundTag trimTag = new CompoundTag();
            trimTag.putString("material", state.trimMaterial.toString());
            trimTag.putString("pattern", state.trim.toString());
            components.put("minecraft:trim", trimTag);
        }
        tag.put("components", components);
        // If parsing fails, the result is an empty stack.
        ItemStack finalItem = ItemStack.parse(provider, tag).orElse(ItemStack.EMPTY);
        // Attributes go through the typed component after parsing and replace any raw
        // attribute_modifiers; when the list is empty, the raw entry is kept. The true argument is
        // the show-in-tooltip flag.
        if (!state.attributes.isEmpty()) {
            HolderLookup.RegistryLookup<Attribute> attrReg = getAttributeRegistry();
            List<ItemAttributeModifiers.Entry> entries = new ArrayList<>();
            for (ItemState.AttributeEntry e : state.attributes) {
                ResourceKey<Attribute> key = ResourceKey.create(Registries.ATTRIBUTE, e.attributeId);
                // getOrThrow fails for an attribute id the registry does not know.
                Holder<Attribute> attrHolder = attrReg.getOrThrow(key);
                // A new entry's modifier id reuses the attribute id. Entries whose amount is 0 are
                // dropped.
                AttributeModifier mod = new AttributeModifier(e.modifierId != null ? e.modifierId : e.attributeId, e.value, e.operation);
                if (e.value != 0) {
                    entries.add(new ItemAttributeModifiers.Entry(attrHolder, mod, e.slot));
                }
            }
            ItemAttributeModifiers mods = new ItemAttributeModifiers(entries, true);
            finalItem.set(DataComponents.ATTRIBUTE_MODIFIERS, mods);
        }
        return finalItem;
    }
    
    /**
     * Removes the previous tab's widgets, then lets the current section add its own through
     * addSectionWidget. The sections must already exist, which init ensures.
     */
    public void refreshCurrentSection() {
        clearSectionWidgets();
        switch(selectedTab) {
            case 0 -> generalSection.init();
            case 1 -> enchantmentSection.init();
            case 2 -> attributeSection.init();
            case 3 -> compSection.init();
            case 4 -> extraSection.init();
        }
    }
    
    /**
     * Records the widget so clearSectionWidgets can remove it on the next tab change.
     */
    public void addSectionWidget(AbstractWidget widget) {
        sectionWidgets.add(widget);
        addRenderableWidget(widget);
    }
    
    public void clearSectionWidgets() {
        for (AbstractWidget widget : sectionWidgets) {
            removeWidget(widget);
        }
        sectionWidgets.clear();
    }
    
    /**
     * Removes the widget from both the input children and the render list, so it neither draws nor
     * takes clicks.
     */
    private void removeWidget(AbstractWidget widget) {
        children().remove(widget);
        renderables.remove(widget);
    }
    
    @Override
    public void render(@NotNull GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // super.render draws the background, then the widgets; the text follows, so the labels draw
        // on top.
        super.render(graphics, mouseX, mouseY, partialTick);
        graphics.drawString(font, "Component Editor", 20, 20, 0xFFFFFF);
        renderTabs(graphics);
        switch(selectedTab) {
            case 0 -> generalSection.render(graphics);
            case 1 -> enchantmentSection.render(graphics);
            case 2 -> attributeSection.render(graphics);
            case 3 -> compSection.render(graphics);
            case 4 -> extraSection.render(graphics);
        }
        // The access label shows green for full, orange for name only and red for none.
        String accessLabel = fullAccess ? "Full" : (nameAccess ? "Name" : "None");
        int accessColour = fullAccess ? 0x00FF00 : (nameAccess ? 0xFFA500 : 0xFF0000);
        graphics.drawString(font, "Access Level:", 20, 45, 0xFFFFFF);
        graphics.drawString(font, accessLabel, 120, 45, accessColour);
    }
    
    /**
     * Tab labels sit at x 20, with y values 70, 100, 130, 160 and 190, 30 pixels apart, matching
     * the hit boxes in mouseClicked.
     */
    private void renderTabs(GuiGraphics graphics) {
        int y = 70;
        for (int i = 0; i < tabs.length; i++) {
            int colour = (selectedTab == i) ? 0xFFFFFF : 0xAAAAAA;
            graphics.drawString(font, tabs[i], 20, y, colour);
            y += 30;
        }
    }
    
    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        if (button == 0) {
            int y = 70;
            for (int i = 0; i < tabs.length; i++) {
                // Each hit box is 70 wide and 20 high at its label's y. A left click at (50, 105)
                // lands in the box at y 100 and selects Enchantments; clicks in the 10-pixel gaps
                // pass through.
                if (mouseX >= 20 && mouseX <= 90 && mouseY >= y && mouseY <= y + 20) {
                    selectedTab = i;
                    refreshCurrentSection();
                    // Uses the same rule as init: name-only access may apply only from the General
                    // tab.
                    applyButton.active = fullAccess || (nameAccess && selectedTab == 0);
                    return true;
                }
                y += 30;
            }
        }
        // Clicks outside the tab labels go to the widgets.
        return super.mouseClicked(mouseX, mouseY, button);
    }
    
    public void applyItemChanges() {
        // On the Components tab, the section first syncs its edits into the state. The stack sent
        // is then a copy of baseItem, not one built from the state.
        if (selectedTab == 3 && compSection != null) {
            compSection.syncStateFromComp();
        }
        ItemStack finalItem;
        if (selectedTab == 3 && compSection != null) {
            finalItem = baseItem.copy();
        } else {
            finalItem = buildFinalItemFromState();
        }
        JsonObject backup = new JsonObject();
        // A backup is written only when loadStateFromItem recorded the old components. It holds
        // the pre-edit item id, count and components, with the NBT converted to JSON for
        // SaveManager.
        if (state.oldItemId != null && state.old != null) {
            JsonElement componentsJson = NbtOps.INSTANCE.convertTo(
                    JsonOps.INSTANCE, state.old
            );
            backup.add("components", componentsJson);
            backup.addProperty("item", state.oldItemId.toString());
            backup.addProperty("count", state.oldCount);
            SaveManager.save(backup, true);
        }
        // An air id sends nothing; instead the player's open container broadcasts its changes, and
        // the overlay reports the failure.
        if (!state.itemId.toString().equals("minecraft:air")) {
            NetworkHandler.sendToServer(
                    new ApplyItemPacket(finalItem.copy()));
        } else if (Minecraft.getInstance().player != null) {
            Minecraft.getInstance().player.containerMenu.broadcastChanges();
        }
        TextUtil.showOverlayMessage(!state.itemId.toString().equals("minecraft:air") ? "Item Edited" : "Failed Due to Invalid ItemId");
        // The screen closes on both paths.
        getMinecraft().setScreen(null);
    }
    
    public ItemStack getBaseItem() {
        return baseItem;
    }
    
    /**
     * Exposes the screen's protected font so sections can measure and draw text.
     */
    public Font getFont() {
        return font;
    }
    
    public ItemState getState() {
        return state;
    }
    
    /**
     * Parses a stack from only the id and count, so it reports the item's default rarity in the
     * same lower-cased form loadStateFromItem stores. If parsing fails, the empty stack's rarity
     * is returned.
     */
    public String getRarity() {
        assert Minecraft.getInstance().level != null;
        HolderLookup.Provider provider = Minecraft.getInstance().level.registryAccess();
        CompoundTag tag = new CompoundTag();
        tag.putString("id", state.itemId.toString());
        tag.putInt("count", state.count);
        ItemStack parsedStack = ItemStack.parse(provider, tag).orElse(ItemStack.EMPTY);
        return parsedStack.getRarity().toString().toLowerCase();
    }
    
    /**
     * Checks the item's default instance against the trimmable armor tag. An unknown id resolves
     * to the registry default, which is not in that tag.
     */
    public boolean canTrim() {
        Item item = BuiltInRegistries.ITEM.get(state.itemId);
        return item.getDefaultInstance().is(ItemTags.TRIMMABLE_ARMOR);
    }
    
    /**
     * Replaces the base item, reloads the state from it and rebuilds the current tab. On the
     * Components tab, Apply then sends a copy of this stack.
     */
    public void setBaseItemFromComp(ItemStack stack) {
        baseItem = stack.copy();
        loadStateFromItem(stack);
        refreshCurrentSection();
    }
    
    /**
     * Writes the state back into rawComponents in the raw form that loadStateFromItem reads,
     * including attributes as NBT entries. Unlike buildFinalItemFromState, an empty name leaves
     * any existing custom name in place.
     */
    public void updateRawComponents() {
        CompoundTag merged = state.getRawComponents().copy();
        if (!state.name.isEmpty()) {
            DataResult<JsonElement> encoded = ComponentSerialization.CODEC.encodeStart(JsonOps.INSTANCE, buildFormattedName());
            encoded.resultOrPartial(msg -> {}).ifPresent(json -> merged.putString("minecraft:custom_name", json.toString()));
        }
        if (!state.enchantments.isEmpty()) {
            CompoundTag enchTag = new CompoundTag();
            CompoundTag levels = new CompoundTag();
            state.enchantments.forEach((id, lvl) -> {
                if (lvl > 0) levels.putInt(id.toString(), lvl);
            });
            enchTag.put("levels", levels);
            merged.put("minecraft:enchantments", enchTag);
        } else {
            merged.remove("minecraft:enchantments");
        }
        if (state.damage > 0) {
            merged.putInt("minecraft:damage", state.damage);
        } else {
            merged.remove("minecraft:damage");
        }
        if (!state.rarity.equals(getRarity())) {
            merged.putString("minecraft:rarity", state.rarity);
        } else {
            merged.remove("minecraft:rarity");
        }
        if (state.unbreakable) {
            merged.put("minecraft:unbreakable", new CompoundTag());
        } else {
            merged.remove("minecraft:unbreakable");
        }
        if (state.glint) {
            merged.putByte("minecraft:enchantment_glint_override", (byte)1);
        } else {
            merged.remove("minecraft:enchantment_glint_override");
        }
        if (state.tooltipHidden) {
            merged.put("minecraft:hide_tooltip", new CompoundTag());
        } else {
            merged.remove("minecraft:hide_tooltip");
        }
        if (!state.lore.isEmpty()) {
            ListTag lore = new ListTag();
            for (String line : state.lore) {
                lore.add(StringTag.valueOf(new JsonPrimitive(line).toString()));
            }
            merged.put("minecraft:lore", lore);
        } else {
            merged.remove("minecraft:lore");
        }
        if (state.trim != null && state.trimMaterial != null) {
            CompoundTag trimTag = new CompoundTag();
            trimTag.putString("material", state.trimMaterial.toString());
            trimTag.putString("pattern", state.trim.toString());
            merged.put("minecraft:trim", trimTag);
        }
        if (!state.attributes.isEmpty()) {
            CompoundTag attrTag = new CompoundTag();
            ListTag list = new ListTag();
            for (ItemState.AttributeEntry e : state.attributes) {
                CompoundTag entry = new CompoundTag();
                entry.putString("type", e.attributeId.toString());
                // As in buildFinalItemFromState, a missing modifier id falls back to the attribute
                // id.
                entry.putString("id", (e.modifierId != null ? e.modifierId : e.attributeId).toString());
                entry.putDouble("amount", e.value);
                // The operation and the slot are stored as their serialized names.
                entry.putString("operation", e.operation.getSerializedName());
                entry.putString("slot", e.slot.getSerializedName());
                list.add(entry);
            }
            attrTag.put("modifiers", list);
            merged.put("minecraft:attribute_modifiers", attrTag);
        } else {
            merged.remove("minecraft:attribute_modifiers");
        }
        // Replaces rawComponents, so the next build or reload starts from this merged compound.
        state.rawComponents = merged;
    }
}
