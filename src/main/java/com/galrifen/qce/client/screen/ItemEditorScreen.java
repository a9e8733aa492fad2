/*
 * Client screen for editing the item in the player's main hand. On first init it copies that item
 * and loadStateFromItem fills one shared ItemState from its saved components. Five tab sections
 * edit that same state. Apply runs buildComponents and buildFinalItemFromState to rebuild a stack,
 * backs up the original, and sends the result to the server in an ApplyItemPacket. Static fields
 * (access flags, damageable, compdirty, applyButton) are how other classes read or steer this
 * screen. When compdirty is set, the next refreshCurrentSection reparses the components text box
 * before it builds the selected tab.
 */
package com.galrifen.qce.client.screen;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.JsonOps;
import com.galrifen.qce.client.ClientPermissionState;
import com.galrifen.qce.client.screen.other.item.Backups;
import com.galrifen.qce.client.screen.other.item.Vault;
import com.galrifen.qce.client.screen.sections.item.AttributeSection;
import com.galrifen.qce.client.screen.sections.item.CompSection;
import com.galrifen.qce.client.screen.sections.item.EnchantmentSection;
import com.galrifen.qce.client.screen.sections.item.ExtraSection;
import com.galrifen.qce.client.screen.sections.item.GeneralSection;
import com.galrifen.qce.config.SaveManager;
import com.galrifen.qce.network.ApplyItemPacket;
import com.galrifen.qce.network.NetworkHandler;
import com.galrifen.qce.util.ItemState;
import com.galrifen.qce.util.Logger;
import com.galrifen.qce.util.TextUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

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
import net.minecraft.nbt.TagParser;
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

public class ItemEditorScreen extends Screen {

    /**
     * Copy of the main-hand item, taken only while this is null, so a later init keeps the first
     * copy. applyItemChanges sets it back to null, and setBaseItemFromComp falls back to it when
     * parsing fails.
     */
    private ItemStack baseItem;
    /**
     * One state object for the screen's lifetime. Every section, Vault and Backups receive this
     * same reference, so edits made in any of them are seen by the others.
     */
    private final ItemState state = new ItemState();
    /**
     * Passed to state.clear and also decides whether the old* fields used for the backup are
     * recorded. loadStateFromItem resets it to true after each load.
     */
    private boolean fullClear = true;
    /**
     * Set by loadStateFromItem: true when the loaded item has a max damage above zero.
     */
    public static boolean damageable = true;
    private int selectedTab = 0;
    /**
     * Copied from ClientPermissionState on every init; together they decide which buttons are
     * active.
     */
    public static boolean fullAccess;
    public static boolean nameAccess;
    /**
     * When true, the next refreshCurrentSection parses CompSection.compBox into the state. It is
     * cleared in the constructor, after Apply, on close and after setBaseItemFromComp.
     */
    public static boolean compdirty = false;
    /**
     * Index order must match the selectedTab switches in refreshCurrentSection and render. Index 3
     * is the components tab that applyItemChanges checks.
     */
    private final String[] tabs = {"General", "Enchantments", "Attributes", "Components", "Extra"};
    private GeneralSection generalSection;
    private EnchantmentSection enchantmentSection;
    private AttributeSection attributeSection;
    private CompSection compSection;
    private ExtraSection extraSection;
    /**
     * Only widgets added through addSectionWidget are listed here, so clearing a section leaves
     * the Apply, Vault and Backups buttons in place.
     */
    private final List<AbstractWidget> sectionWidgets = new ArrayList<>();
    /**
     * Rebuilt on each init; it is static so code outside this screen can reach the current button.
     */
    public static Button applyButton;

    public ItemEditorScreen() {
        super(Component.literal("Component Editor"));
        Logger.info("Screen Opened");
        // A new session never reparses a box left by an earlier one, however that one was closed.
        compdirty = false;
    }

    /**
     * A null id counts as air. Since && binds tighter than ||, a non-null id must match both the
     * minecraft namespace and the path air.
     */
    public boolean isAir(ResourceLocation id) {
        return id == null || id.getNamespace().equals("minecraft") && id.getPath().equals("air");
    }

    @Override
    protected void init() {
        Logger.info("Item | init run");
        ItemEditorScreen.fullAccess = ClientPermissionState.canFull;
        ItemEditorScreen.nameAccess = ClientPermissionState.canName;
        Player player = Minecraft.getInstance().player;
        // Only the first init reads the hand; later inits reuse the stored copy.
        if (baseItem == null && player != null) {
            baseItem = player.getMainHandItem().copy();
        }
        // The state is loaded only while its item id is air or null, so re-running init keeps
        // edits already made.
        if (isAir(state.itemId)) {
            assert baseItem != null;
            Logger.info("Loading base item");
            loadStateFromItem(baseItem);
        }
        // Sections are created anew on each init, all over the same state object.
        generalSection = new GeneralSection(this, state);
        enchantmentSection = new EnchantmentSection(this, state);
        attributeSection = new AttributeSection(this, state);
        compSection = new CompSection(this, state);
        extraSection = new ExtraSection(this, state);
        // Centres the 100-wide Apply button; for example a width of 400 gives x = 150.
        int x = (this.width - 100) / 2;
        applyButton = Button.builder(
                        Component.literal("Apply"),
                        b -> applyItemChanges()
                )
                .bounds(x, 220, 100, 20)
                .build();
        // With Name access only, Apply works just on the General tab, here and in mouseClicked.
        applyButton.active = ItemEditorScreen.fullAccess || (ItemEditorScreen.nameAccess && selectedTab == 0);
        this.addRenderableWidget(applyButton);
        Button vaultButton = Button.builder(
                        Component.literal("Vault"),
                        b -> openVault()
                )
                .bounds(380, 10, 80, 20)
                .build();
        vaultButton.active = ItemEditorScreen.fullAccess;
        vaultButton.setTooltip(Tooltip.create(Component.literal("Open Vault\nThis Is Where You Can Save Objects For Later Use")));
        this.addRenderableWidget(vaultButton);
        Button backupsButton = Button.builder(
                        Component.literal("Backups"),
                        b -> openBackups()
                )
                .bounds(380, 30, 80, 20)
                .build();
        backupsButton.active = ItemEditorScreen.fullAccess;
        // The backup count is read once here, so the tooltip shows the count as of the last init.
        backupsButton.setTooltip(Tooltip.create(Component.literal("Backups: " + SaveManager.list(true,1).size() + "\nThese Are Made Automatically")));
        this.addRenderableWidget(backupsButton);
        // Runs last so the selected tab's widgets are added after the fixed buttons, and any
        // pending compdirty text is parsed first.
        refreshCurrentSection();
    }

    private void openVault() {
        Minecraft.getInstance().setScreen(new Vault(this, state));
    }

    private void openBackups() {
        Minecraft.getInstance().setScreen(new Backups(this, state));
    }

    /**
     * Fills the state from a stack by saving it to NBT with the level's registries and reading
     * each known component key. fullClear picks a full or partial state.clear and decides whether
     * the old* backup fields are set.
     */
    public void loadStateFromItem(ItemStack stack) {
        Logger.info("Loading State | Full Clear Value: " + fullClear);
        state.clear(fullClear);
        assert Minecraft.getInstance().level != null;
        HolderLookup.Provider provider = Minecraft.getInstance().level.registryAccess();
        // The saved form holds the item id, count and a components compound. The compound is
        // absent when the stack carries no components.
        CompoundTag tag = (CompoundTag) stack.saveOptional(provider);
        // rawComponents is replaced only when components exist; otherwise it keeps whatever
        // state.clear left.
        if (tag.contains("components")) {
            state.rawComponents = tag.getCompound("components").copy();
        }
        // A missing key gives an empty compound here, so every contains check below is false for
        // an item with no components.
        CompoundTag comps = tag.getCompound("components");
        state.itemId = stack.getItemHolder().unwrapKey().orElseThrow().location();
        state.count = stack.getCount();
        state.maxStackSize = stack.getMaxStackSize();
        // Items with no durability get damage 0; their maxDamage field is left as state.clear set
        // it.
        if (stack.getMaxDamage() > 0) {
            state.maxDamage = stack.getMaxDamage();
            Integer dmg = stack.get(DataComponents.DAMAGE);
            state.damage = dmg != null ? dmg : 0;
            ItemEditorScreen.damageable = true;
        } else {
            state.damage = 0;
            ItemEditorScreen.damageable = false;
        }
        if (comps.contains("minecraft:custom_name")) {
            applyNameJson(comps.getString("minecraft:custom_name"));
        }
        if (comps.contains("minecraft:enchantments")) {
            CompoundTag enchTag = comps.getCompound("minecraft:enchantments");
            CompoundTag levels = enchTag.getCompound("levels");
            // Each enchantment key is parsed as a resource location with its stored level;
            // tryParse gives null for a malformed key.
            for (String key : levels.getAllKeys()) {
                state.enchantments.put(ResourceLocation.tryParse(key), levels.getInt(key));
            }
        }
        // Cleared on both full and partial loads, so attributes always come from the stack being
        // loaded.
        state.attributes.clear();
        if (comps.contains("minecraft:attribute_modifiers")) {
            CompoundTag attrTag = comps.getCompound("minecraft:attribute_modifiers");
            // Only compound entries are read.
            ListTag list = attrTag.getList("modifiers", Tag.TAG_COMPOUND);
            for (int i = 0; i < list.size(); i++) {
                CompoundTag entry = list.getCompound(i);
                ResourceLocation id = ResourceLocation.tryParse(entry.getString("type"));
                double amount = entry.getDouble("amount");
                // Unrecognised operation or slot strings fall back to the defaults in
                // parseOperation and parseSlot.
                AttributeModifier.Operation op = parseOperation(entry.getString("operation"));
                EquipmentSlotGroup slot = parseSlot(entry.getString("slot"));
                ItemState.AttributeEntry attribute = new ItemState.AttributeEntry(id, amount, op, slot);
                // The modifier's own id is kept so buildFinalItemFromState can reuse it instead of
                // the attribute id.
                attribute.modifierId = ResourceLocation.tryParse(entry.getString("id"));
                state.attributes.add(attribute);
            }
        }
        if (comps.contains("minecraft:unbreakable")) {
            state.unbreakable = true;
        }
        if (comps.contains("minecraft:hide_tooltip")) {
            state.tooltipHidden = true;
        }
        if (comps.contains("minecraft:enchantment_glint_override")) {
            state.glint = true;
        }
        // Any item whose id contains netherite is also flagged fire resistant, even without the
        // component.
        if (comps.contains("minecraft:fire_resistant") || state.itemId.toString().contains("netherite")) {
            state.fireResistant = true;
        }
        // Rarity of the loaded stack as a lowercase enum name, compared later against getRarity.
        state.rarity = stack.getRarity().toString().toLowerCase();
        if (comps.contains("minecraft:lore")) {
            ListTag loreTag = comps.getList("minecraft:lore", Tag.TAG_STRING);
            for (int i = 0; i < loreTag.size(); i++) {
                String raw = loreTag.getString(i);
                // Reads the JSON string that buildComponents writes for each lore line. For example,
                // the stored value "Hello" in quotes loads as Hello.
                if (raw.startsWith("\"") && raw.endsWith("\"")) {
                    state.lore.add(JsonParser.parseString(raw).getAsString());
                } else {
                    state.lore.add(raw);
                }
            }
        }
        // Trim is read only when canTrim says the item is trimmable armor; parse throws on an
        // invalid pattern or material string.
        if (canTrim() && comps.contains("minecraft:trim")) {
            CompoundTag trimTag = comps.getCompound("minecraft:trim");
            state.trim = ResourceLocation.parse(trimTag.getString("pattern"));
            state.trimMaterial = ResourceLocation.parse(trimTag.getString("material"));
        }
        // The old id, count and components are captured only on a full clear. applyItemChanges
        // saves them as the backup, so a partial reload keeps the original item's values.
        if (fullClear) {
            state.oldItemId = stack.getItemHolder().unwrapKey().get().location();
            state.oldCount = stack.getCount();
            if (tag.contains("components")) {
                state.old = tag.getCompound("components").copy();
            }
        }
        // Resets to a full clear after every load, so fullClear = false affects exactly one call.
        fullClear = true;
    }

    /**
     * Maps the saved operation names; any other string, including an empty one from a missing key,
     * becomes ADD_VALUE.
     */
    private AttributeModifier.Operation parseOperation(String s) {
        return switch (s) {
            case "add_value" -> AttributeModifier.Operation.ADD_VALUE;
            case "add_multiplied_total" -> AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL;
            case "add_multiplied_base" -> AttributeModifier.Operation.ADD_MULTIPLIED_BASE;
            default -> AttributeModifier.Operation.ADD_VALUE;
        };
    }

    /**
     * Maps the saved slot names; any other string, including an empty one, becomes MAINHAND.
     */
    private EquipmentSlotGroup parseSlot(String s) {
        return switch (s) {
            case "mainhand" -> EquipmentSlotGroup.MAINHAND;
            case "offhand" -> EquipmentSlotGroup.OFFHAND;
            case "head" -> EquipmentSlotGroup.HEAD;
            case "chest" -> EquipmentSlotGroup.CHEST;
            case "legs" -> EquipmentSlotGroup.LEGS;
            case "feet" -> EquipmentSlotGroup.FEET;
            default -> EquipmentSlotGroup.MAINHAND;
        };
    }

    /**
     * Builds a JSON text component holding the name plus only the style flags that are set and a
     * non-empty colour. For example, a bold name Sword gives {"text":"Sword","bold":true}. If the
     * codec rejects the JSON, such as an unknown colour, the plain unstyled name is returned.
     */
    private Component buildFormattedName() {
        JsonObject obj = new JsonObject();
        obj.addProperty("text", state.name);
        if (state.nameBold) {
            obj.addProperty("bold", true);
        }
        if (state.nameUnderline) {
            obj.addProperty("underlined", true);
        }
        if (state.nameItalic) {
            obj.addProperty("italic", true);
        }
        if (state.nameObfuscated) {
            obj.addProperty("obfuscated", true);
        }
        if (state.nameColor != null && !state.nameColor.isEmpty()) {
            obj.addProperty("color", state.nameColor);
        }
        return ComponentSerialization.CODEC.parse(JsonOps.INSTANCE, obj)
                .result()
                .orElse(Component.literal(state.name));
    }

    /**
     * Throws if the level's registries hold no attribute registry.
     */
    private HolderLookup.RegistryLookup<Attribute> getAttributeRegistry() {
        assert Minecraft.getInstance().level != null;
        HolderLookup.Provider provider = Minecraft.getInstance().level.registryAccess();
        return provider.lookupOrThrow(Registries.ATTRIBUTE);
    }

    /**
     * Loads a stored name into the state's name and style fields. Text starting with { or [ after
     * trimming is decoded as a JSON component; if the codec rejects it, the name becomes empty
     * with default style. Other text has every double quote removed, so a stored "Sword" in quotes
     * becomes Sword. Only the root component's style is read, and getString flattens all child
     * text. Any exception is swallowed and leaves the name fields unchanged.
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
            state.name = component.getString();
            Style style = component.getStyle();
            state.nameBold = style.isBold();
            state.nameUnderline = style.isUnderlined();
            state.nameItalic = style.isItalic();
            state.nameObfuscated = style.isObfuscated();
            state.nameColor = style.getColor() != null ? style.getColor().serialize() : null;

        } catch (Exception ignored) {
        }
    }

    /**
     * Parses an NBT stack of id, count and buildComponents() output; a parse failure yields an
     * empty stack. When the state has attributes, their modifier component is then set directly,
     * replacing any taken from the components.
     */
    private ItemStack buildFinalItemFromState() {
        Logger.info("Building item from state");
        assert Minecraft.getInstance().level != null;
        HolderLookup.Provider provider = Minecraft.getInstance().level.registryAccess();
        CompoundTag components = buildComponents();
        CompoundTag tag = new CompoundTag();
        tag.putString("id", state.itemId.toString());
        tag.putInt("count", state.count);
        tag.put("components", components);
        ItemStack finalItem = ItemStack.parse(provider, tag).orElse(ItemStack.EMPTY);
        if (!state.attributes.isEmpty()) {
            HolderLookup.RegistryLookup<Attribute> attrReg = getAttributeRegistry();
            List<ItemAttributeModifiers.Entry> entries = new ArrayList<>();
            for (ItemState.AttributeEntry e : state.attributes) {
                ResourceKey<Attribute> key = ResourceKey.create(Registries.ATTRIBUTE, e.attributeId);
                // Throws when the attribute id is not in the registry.
                Holder<Attribute> attrHolder = attrReg.getOrThrow(key);
                AttributeModifier mod = new AttributeModifier(e.modifierId != null ? e.modifierId : e.attributeId, e.value, e.operation);
                // Entries with value 0 are dropped, so an attribute set to 0 removes its modifier;
                // if every value is 0, an empty modifier component is still set.
                if (e.value != 0) {
                    entries.add(new ItemAttributeModifiers.Entry(attrHolder, mod, e.slot));
                }
            }
            // The true flag is the component's show-in-tooltip setting.
            ItemAttributeModifiers mods = new ItemAttributeModifiers(entries, true);
            finalItem.set(DataComponents.ATTRIBUTE_MODIFIERS, mods);
        }
        return finalItem;
    }
    /**
     * Clears the previous tab's widgets, then, if compdirty, reloads the state from the component
     * box text before building the selected tab.
     */
    public void refreshCurrentSection() {
        clearSectionWidgets();
        if (compdirty) {
            Logger.info("Compdirty | Checking CompBox");
            // Cleared before parsing so a failed parse is not retried on the next refresh.
            compdirty = false;
            assert Minecraft.getInstance().level != null;
            HolderLookup.Provider provider = Minecraft.getInstance().level.registryAccess();
            CompoundTag tag = null;
            try {
                // The box must hold a whole stack tag with a components key, plus the id and count
                // that ItemStack.parse needs.
                tag = TagParser.parseTag(CompSection.compBox.getValue());
                if (!tag.contains("components")) {
                    throw new IllegalArgumentException("Missing 'components' tag in Comp");
                }
            } catch (CommandSyntaxException | IllegalArgumentException e) {
                Logger.error("Failed to parse component tag" + e);
            }
            // Unreadable text gives an empty stack, which aborts below.
            ItemStack stack = tag == null ? ItemStack.EMPTY : ItemStack.parse(provider, tag).orElse(ItemStack.EMPTY);
            if (stack.isEmpty()) {
                Logger.warn("Empty stack! | Aborting...");
                // Returning here skips the switch below, so no section widgets are shown until the
                // next refresh.
                return;
            }
            // An edit, so the item recorded for the backup stays.
            fullClear = false;
            loadStateFromItem(stack);
        }
        // A selectedTab outside 0 to 4 builds no section.
        switch (selectedTab) {
            case 0 -> generalSection.init();
            case 1 -> enchantmentSection.init();
            case 2 -> attributeSection.init();
            case 3 -> compSection.init();
            case 4 -> extraSection.init();
        }
        Logger.info("Selected Tab: " + selectedTab);
    }

    /**
     * Sections add their widgets here so clearSectionWidgets can remove them on the next tab
     * change.
     */
    public void addSectionWidget(AbstractWidget widget) {
        sectionWidgets.add(widget);
        this.addRenderableWidget(widget);
    }

    public void clearSectionWidgets() {
        for (AbstractWidget widget : sectionWidgets) {
            this.removeWidget(widget);
        }
        sectionWidgets.clear();
    }

    /**
     * Takes the widget out of both the input listener list and the render list.
     */
    private void removeWidget(AbstractWidget widget) {
        this.children().remove(widget);
        this.renderables.remove(widget);
    }

    @Override
    public void render(@NotNull GuiGraphics gfx, int mouseX, int mouseY, float partialTick) {
        // The parent draws the registered widgets first; the title, tabs, section extras and
        // access label are drawn after them.
        super.render(gfx, mouseX, mouseY, partialTick);
        gfx.drawString(font, "Item Editor", 20, 20, 0xFFFFFF);
        renderTabs(gfx);
        switch (selectedTab) {
            case 0 -> generalSection.render(gfx);
            case 1 -> enchantmentSection.render(gfx);
            case 2 -> attributeSection.render(gfx);
            case 3 -> compSection.render(gfx);
            case 4 -> extraSection.render(gfx);
        }
        // Full shows green, Name orange and None red.
        String access = fullAccess ? "Full" : nameAccess ? "Name" : "None";
        int color = fullAccess ? 0x00ff00 : nameAccess ? 0xffA500 : 0xff0000;
        gfx.drawString(font, "Access Level:", 20, 45, 0xFFFFFF);
        gfx.drawString(font, access, 120, 45, color);
    }

    /**
     * Draws the tab labels at x 20, starting at y 70 and stepping 30: 70, 100, 130, 160, 190. The
     * selected tab is white and the rest grey.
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
        // Only the left button selects tabs. Each hit box spans x 20 to 90 and y from the label's
        // top to 20 below it. For example, a click at (40, 105) falls in 100 to 120 and selects
        // Enchantments.
        if (button == 0) {
            int y = 70;
            for (int i = 0; i < tabs.length; i++) {
                if (mouseX >= 20 && mouseX <= 90 &&
                        mouseY >= y && mouseY <= y + 20) {
                    selectedTab = i;
                    refreshCurrentSection();
                    // Same rule as in init, re-checked because the tab has just changed.
                    applyButton.active = ItemEditorScreen.fullAccess || (ItemEditorScreen.nameAccess && selectedTab == 0);
                    return true;
                }
                y += 30;
            }
        }
        return super.mouseClicked(mouseX, mouseY, button);
    }

    /**
     * Rebuilds the item, saves a backup of the original, sends the new stack to the server and
     * closes the screen.
     */
    public void applyItemChanges() {
        // On the Components tab the box text is synced into the state first, so unsaved typing is
        // included.
        if (selectedTab == 3 && compSection != null) {
            Logger.info("Running Component Sync");
            compSection.syncStateFromComp();
        }
        ItemStack finalItem = buildFinalItemFromState();
        JsonObject backup = new JsonObject();
        // A backup is saved only when the original item was not air and its components were
        // recorded during a full load. It is stored as JSON with components, item id and count.
        if (!ResourceLocation.parse("minecraft:air").equals(state.oldItemId)) {
            if (state.old != null) {
                JsonElement componentsJson = NbtOps.INSTANCE.convertTo(JsonOps.INSTANCE, state.old);
                backup.add("components", componentsJson);
                backup.addProperty("item", state.oldItemId.toString());
                backup.addProperty("count", state.oldCount);
                SaveManager.save(backup, true,1);
                Logger.info("Backup Made");
            }
        }
        // An air id sends nothing, but the screen still closes below.
        if (!state.itemId.toString().equals("minecraft:air")) {
            Logger.info("Sending Packet to server");
            NetworkHandler.sendToServer(new ApplyItemPacket(finalItem.copy()));
            TextUtil.showOverlayMessage("Item Edited");
        } else {
            Logger.warn("itemId is null | Packet sending aborted | No Changes were made");
            TextUtil.showOverlayMessage("Failed Due to Invalid ItemId");
        }
        if (Minecraft.getInstance().player != null) {
            Minecraft.getInstance().player.containerMenu.broadcastChanges();
        }
        // Clearing these means the next editor session reads the hand again and starts with no
        // pending box text.
        baseItem = null;
        compdirty = false;
        this.getMinecraft().setScreen(null);
    }

    public ItemStack getBaseItem() {
        return baseItem;
    }

    public Font getFont() {
        return font;
    }

    public ItemState getState() {
        return state;
    }

    /**
     * Returns the default rarity of the current item id with no components. buildComponents uses
     * it to write a rarity only when the state differs. For example, state rare against a default
     * of common writes the key, and equal values remove it.
     */
    public String getRarity() {
        assert Minecraft.getInstance().level != null;
        HolderLookup.Provider provider = Minecraft.getInstance().level.registryAccess();
        CompoundTag tag = new CompoundTag();
        tag.putString("id", state.itemId.toString());
        tag.putInt("count", state.count);
        return ItemStack.parse(provider, tag).orElse(ItemStack.EMPTY).getRarity().toString().toLowerCase();
    }

    /**
     * Checks whether the item's default stack is in the trimmable armor tag.
     */
    public boolean canTrim() {
        Item item = BuiltInRegistries.ITEM.get(state.itemId);
        return item.getDefaultInstance().is(ItemTags.TRIMMABLE_ARMOR);
    }

    /**
     * Loads a stored id, count and components into the state. fullClear is set to false so the
     * backup fields from the original item survive. If parsing fails, the copy in baseItem is
     * loaded instead.
     */
    public void setBaseItemFromComp(String id, int count, CompoundTag tag) {
        HolderLookup.Provider provider = Objects.requireNonNull(Minecraft.getInstance().level).registryAccess();
        fullClear = false;
        CompoundTag fullTag = new CompoundTag();
        fullTag.putString("id", id);
        fullTag.putInt("count", count);
        fullTag.put("components", tag);
        ItemStack stack = ItemStack.parse(provider, fullTag).orElse(baseItem);
        // On this early return fullClear stays false until the next loadStateFromItem call.
        if (stack.isEmpty()) {
            return;
        }
        loadStateFromItem(stack);
        // The entry just loaded wins over any older box text.
        compdirty = false;
        refreshCurrentSection();
    }

    /**
     * Folds the edited state fields into rawComponents, so later reads of the raw compound reflect
     * them.
     */
    public void updateRawComponents() {
        state.rawComponents = buildComponents();
    }

    /**
     * Starts from a copy of rawComponents so components this screen does not manage are kept. Each
     * managed key is then written from the state or removed, so the state's values win over the
     * raw ones.
     */
    private CompoundTag buildComponents() {
        Logger.info("Building Components");
        CompoundTag components = state.getRawComponents().copy();
        if (!state.name.isEmpty()) {
            DataResult<JsonElement> encoded = ComponentSerialization.CODEC.encodeStart(JsonOps.INSTANCE, buildFormattedName());
            // Encoding errors are ignored; without a result, the copied custom_name stays as it
            // was.
            encoded.resultOrPartial(msg -> {
                    })
                    .ifPresent(json -> components.putString("minecraft:custom_name", json.toString()));
        } else {
            components.remove("minecraft:custom_name");
        }
        if (!state.enchantments.isEmpty()) {
            CompoundTag enchTag = new CompoundTag();
            CompoundTag levels = new CompoundTag();
            // Levels of 0 or below are left out. For example, sharpness 5 with smite 0 writes only
            // sharpness; if all are zero, an empty levels compound is still written.
            state.enchantments.forEach((id, lvl) -> {
                if (lvl > 0) {
                    levels.putInt(id.toString(), lvl);
                }
            });
            enchTag.put("levels", levels);
            components.put("minecraft:enchantments", enchTag);
        } else {
            components.remove("minecraft:enchantments");
        }
        // Damage 0 removes the key rather than writing a zero.
        if (state.damage > 0) {
            components.putInt("minecraft:damage", state.damage);
        } else {
            components.remove("minecraft:damage");
        }
        if (!state.rarity.equals(getRarity())) {
            components.putString("minecraft:rarity", state.rarity);
        } else {
            components.remove("minecraft:rarity");
        }
        if (state.unbreakable) {
            // Unbreakable, hide_tooltip and fire_resistant are written as empty compounds whose
            // presence alone marks the flag.
            components.put("minecraft:unbreakable", new CompoundTag());
        } else {
            components.remove("minecraft:unbreakable");
        }
        if (state.glint) {
            components.putByte("minecraft:enchantment_glint_override", (byte) 1);
        } else {
            components.remove("minecraft:enchantment_glint_override");
        }
        if (state.tooltipHidden) {
            components.put("minecraft:hide_tooltip", new CompoundTag());
        } else {
            components.remove("minecraft:hide_tooltip");
        }
        if (state.fireResistant) {
            components.put("minecraft:fire_resistant", new CompoundTag());
        } else {
            components.remove("minecraft:fire_resistant");
        }
        if (!state.lore.isEmpty()) {
            ListTag lore = new ListTag();
            for (String line : state.lore) {
                // Each line is written as a JSON string, quoted and escaped. loadStateFromItem reads
                // it back.
                lore.add(StringTag.valueOf(new JsonPrimitive(line).toString()));
            }
            components.put("minecraft:lore", lore);
        } else {
            components.remove("minecraft:lore");
        }
        // A trim is written only when both pattern and material are set; otherwise any trim is
        // removed.
        if (state.trim != null && state.trimMaterial != null) {
            CompoundTag trimTag = new CompoundTag();
            trimTag.putString("material", state.trimMaterial.toString());
            trimTag.putString("pattern", state.trim.toString());
            components.put("minecraft:trim", trimTag);
        } else {
            components.remove("minecraft:trim");
        }
        return components;
    }

    @Override
    public void onClose() {
        Logger.info("Closing Editor");
        // compdirty is static, so it is cleared here to keep unsaved box text from being reparsed
        // by a later screen.
        compdirty = false;
        super.onClose();
    }

}
