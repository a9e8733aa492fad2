/*
 * A client screen that edits a copy of the player's main-hand item across four tabs and sends the
 * result to the server. init copies the held item once into baseItem and fills the shared
 * ItemEditorState from it. Each tab's section object reads and writes that state and adds its
 * widgets through addSectionWidget; refreshCurrentSection removes them on every tab switch. On
 * Apply, the state is rebuilt into an ItemStack on top of baseItem's component patch, or on the
 * SNBT tab baseItem itself is taken, and a copy goes out in an ApplyItemPacket.
 */
package com.galrifen.qce.client.screen;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.JsonOps;
import com.galrifen.qce.client.ClientPermissionState;
import com.galrifen.qce.client.screen.sections.AttributeSection;
import com.galrifen.qce.client.screen.sections.EnchantmentSection;
import com.galrifen.qce.client.screen.sections.GeneralSection;
import com.galrifen.qce.client.screen.sections.SNBTSection;
import com.galrifen.qce.network.ApplyItemPacket;
import com.galrifen.qce.network.NetworkHandler;
import com.galrifen.qce.util.ItemEditorState;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.ComponentSerialization;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.ItemAttributeModifiers;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.ItemEnchantments;

import org.jetbrains.annotations.NotNull;

public class SNBTEditorScreen extends Screen {
    public static boolean waitingForPermissions = false;
    /**
     * The item being edited, set once from the main hand and replaced only by setBaseItemFromSNBT;
     * its component patch is the starting point for every built result.
     */
    private ItemStack baseItem;
    private final ItemEditorState state = new ItemEditorState();
    /**
     * Static, so the value written by the last loadStateFromItem call is shared by every screen
     * instance and its sections.
     */
    public static boolean damageable = true;
    /**
     * Index into tabs: 0 General, 1 Enchantments, 2 Attributes, 3 SNBT; it selects both the
     * section that renders and how Apply builds the item.
     */
    private int selectedTab = 0;
    private static String reason = "";
    public static boolean fullAccess;
    public static boolean nameAccess;

    private final String[] tabs = {
            "General", "Enchantments", "Attributes", "SNBT"
    };

    private GeneralSection generalSection;
    private EnchantmentSection enchantmentSection;
    private AttributeSection attributeSection;
    private SNBTSection snbtSection;

    /**
     * Only section widgets are tracked here, so clearing them on a tab switch leaves the Apply
     * button in place.
     */
    private final List<AbstractWidget> sectionWidgets = new ArrayList<>();
    /**
     * Static, so it refers to the button of the most recently initialised screen.
     */
    public static Button applyButton;



    public SNBTEditorScreen() {
        super(Component.literal("SNBT Editor"));
    }

    /**
     * Reads the client level's registry access, so it needs a loaded level; lookupOrThrow throws
     * if the registry is absent.
     */
    private HolderLookup.RegistryLookup<Enchantment> getEnchantmentRegistry() {
        HolderLookup.Provider provider = Minecraft.getInstance().level.registryAccess();
        return provider.lookupOrThrow(Registries.ENCHANTMENT);
    }

    private HolderLookup.RegistryLookup<Attribute> getAttributeRegistry() {
        HolderLookup.Provider provider = Minecraft.getInstance().level.registryAccess();
        return provider.lookupOrThrow(Registries.ATTRIBUTE);
    }

    @Override
    protected void init() {
        fullAccess = ClientPermissionState.canFull;
        nameAccess = ClientPermissionState.canName;

        // The null checks keep a resize, which reruns init, from re-copying the held item or
        // reloading state over the user's edits.
        if (baseItem == null && Minecraft.getInstance().player != null) {
            baseItem = Minecraft.getInstance().player.getMainHandItem().copy();
        }

        if (state.itemId == null) {
            loadStateFromItem(baseItem);
        }

        generalSection = new GeneralSection(this, state);
        enchantmentSection = new EnchantmentSection(this, state);
        attributeSection = new AttributeSection(this, state);
        snbtSection = new SNBTSection(this);

        applyButton = Button.builder(Component.literal("Apply"), b -> applyItemChanges())
                .bounds(180, 220, 100, 20)
                .build();
        // The same per-tab rule as in mouseClicked, since init runs again on a resize with the tab
        // kept.
        applyButton.active = fullAccess || nameAccess && this.selectedTab == 0;
        this.addRenderableWidget(applyButton);

        refreshCurrentSection();
    }

    /**
     * Style keys are added only when set, so an unstyled name gives {"text":"Sword"}.
     */
    private Component buildFormattedName() {
        JsonObject obj = new JsonObject();
        obj.addProperty("text", state.name);

        if (state.nameBold) obj.addProperty("bold", true);
        if (state.nameUnderline) obj.addProperty("underlined", true);
        if (state.nameItalic) obj.addProperty("italic", true);
        if (state.nameObfuscated) obj.addProperty("obfuscated", true);
        if (state.nameColor != null && !state.nameColor.isEmpty()) {
            obj.addProperty("color", state.nameColor);
        }

        // If the codec rejects the object, for example for a colour string it does not accept, the
        // name falls back to plain unstyled text.
        return ComponentSerialization.CODEC.parse(JsonOps.INSTANCE, obj)
                .result()
                .orElse(Component.literal(state.name));
    }

    /**
     * Clears the state first, so an empty stack leaves it cleared; otherwise it fills item id,
     * damage, count, name, enchantments and attribute modifiers from the stack's components.
     */
    public void loadStateFromItem(ItemStack stack) {
        state.clear();
        if (stack.isEmpty()) return;

        // orElseThrow throws if the item holder has no registry key.
        state.itemId = stack.getItemHolder().unwrapKey().orElseThrow().location();

        // Items without durability report 0 damage and clear the static damageable flag.
        if (stack.getMaxDamage() > 0) {
            Integer dmg = stack.get(DataComponents.DAMAGE);
            state.damage = dmg != null ? dmg : 0;
            damageable = true;
        } else {
            state.damage = 0;
            damageable = false;
        }
        state.count = stack.getCount();
        state.maxStackSize = stack.getMaxStackSize();

        
        if (stack.has(DataComponents.CUSTOM_NAME)) {
            Component nameComponent = stack.get(DataComponents.CUSTOM_NAME);
            // getString flattens the component to plain text; styled names then overwrite this
            // from their JSON.
            state.name = nameComponent.getString();

            DataResult<JsonElement> encoded = ComponentSerialization.CODEC.encodeStart(JsonOps.INSTANCE, nameComponent);
            if (encoded.result().isPresent()) {
                JsonElement json = encoded.result().get();

                // A name that encodes as an object holding only "text" has no styling, so the
                // style fields are reset rather than parsed.
                boolean isSimpleLiteral = json.isJsonObject() &&
                        json.getAsJsonObject().has("text") &&
                        json.getAsJsonObject().size() == 1;

                if (!isSimpleLiteral) {
                    // If this JSON is not an object with a "text" key, applyNameJson fails inside
                    // its catch and the flattened string above stays as the name.
                    applyNameJson(json.toString());
                } else {
                    state.nameBold = false;
                    state.nameUnderline = false;
                    state.nameItalic = false;
                    state.nameObfuscated = false;
                    state.nameColor = null;
                }
            } else {
                state.nameBold = false;
                state.nameUnderline = false;
                state.nameItalic = false;
                state.nameObfuscated = false;
                state.nameColor = null;
            }
        }

        ItemEnchantments ench = stack.get(DataComponents.ENCHANTMENTS);
        if (ench != null) {
            ench.entrySet().forEach(entry -> {
                ResourceLocation id = entry.getKey().unwrapKey().orElseThrow().location();
                // Keyed by enchantment id, so each enchantment is stored once with its level.
                state.enchantments.put(id, entry.getIntValue());
            });
        }

        ItemAttributeModifiers mods = stack.get(DataComponents.ATTRIBUTE_MODIFIERS);
        if (mods != null) {
            for (ItemAttributeModifiers.Entry e : mods.modifiers()) {
                ResourceLocation attrId = e.attribute().unwrapKey().orElseThrow().location();
                AttributeModifier mod = e.modifier();
                ItemEditorState.AttributeEntry attribute = new ItemEditorState.AttributeEntry(
                        attrId,
                        mod.amount(),
                        mod.operation()
                        , e.slot()
                );
                // Keeping the existing modifier id lets a re-saved item carry the same modifier
                // identity.
                attribute.modifierId = mod.id();
                state.attributes.add(attribute);
            }
        }
    }

    /**
     * Builds the stack from the state: registry item and count, then the base item's components,
     * then damage, name, enchantments and attributes overwritten from the state.
     */
    private ItemStack buildFinalItemFromState() {
        Item item = BuiltInRegistries.ITEM.get(state.itemId);
        ItemStack result = new ItemStack(item, state.count);
        // Components the editor has no field for are kept from the base item.
        result.applyComponents(baseItem.getComponentsPatch());

        // Damage is written only when the resulting item has durability.
        if (result.getMaxDamage() > 0) {
            result.set(DataComponents.DAMAGE, state.damage);
        }

        // An empty name removes CUSTOM_NAME.
        if (!state.name.isEmpty()) {
            result.set(DataComponents.CUSTOM_NAME, buildFormattedName());
        } else {
            result.remove(DataComponents.CUSTOM_NAME);
        }

        HolderLookup.RegistryLookup<Enchantment> enchReg = getEnchantmentRegistry();
        // Starting from empty means an enchantment removed in the editor is gone from the result;
        // getOrThrow below throws for an id that is not in the registry.
        ItemEnchantments.Mutable enchMutable = new ItemEnchantments.Mutable(ItemEnchantments.EMPTY);
        for (Map.Entry<ResourceLocation, Integer> entry : state.enchantments.entrySet()) {
            ResourceKey<Enchantment> key = ResourceKey.create(Registries.ENCHANTMENT, entry.getKey());
            Holder<Enchantment> holder = enchReg.getOrThrow(key);
            enchMutable.set(holder, entry.getValue());
        }
        result.set(DataComponents.ENCHANTMENTS, enchMutable.toImmutable());

        HolderLookup.RegistryLookup<Attribute> attrReg = getAttributeRegistry();
        List<ItemAttributeModifiers.Entry> entries = new ArrayList<>();
        for (ItemEditorState.AttributeEntry e : state.attributes) {
            ResourceKey<Attribute> key = ResourceKey.create(Registries.ATTRIBUTE, e.attributeId);
            Holder<Attribute> attrHolder = attrReg.getOrThrow(key);
            // A new entry, with no modifier id of its own, takes the attribute id.
            AttributeModifier mod = new AttributeModifier(
                    e.modifierId != null ? e.modifierId : e.attributeId,
                    e.value,
                    e.operation
            );
            entries.add(new ItemAttributeModifiers.Entry(attrHolder, mod, e.slot));
        }
        ItemAttributeModifiers mods = new ItemAttributeModifiers(entries, true);
        result.set(DataComponents.ATTRIBUTE_MODIFIERS, mods);

        return result;
    }

    /**
     * Removes the old tab's widgets, then the chosen section's init adds its own through
     * addSectionWidget; an index outside 0 to 3 leaves the area empty.
     */
    public void refreshCurrentSection() {
        clearSectionWidgets();
        switch (selectedTab) {
            case 0 -> generalSection.init();
            case 1 -> enchantmentSection.init();
            case 2 -> attributeSection.init();
            case 3 -> snbtSection.init();
        }
    }

    public void addSectionWidget(AbstractWidget widget) {
        sectionWidgets.add(widget);
        this.addRenderableWidget(widget);
    }

    public void clearSectionWidgets() {
        for (AbstractWidget widget : sectionWidgets) {
            removeWidget(widget);
        }
        sectionWidgets.clear();
    }

    /**
     * Removes the widget from the input and render lists directly, so it stops both receiving
     * clicks and being drawn.
     */
    private void removeWidget(AbstractWidget widget) {
        this.children().remove(widget);
        this.renderables.remove(widget);
    }

    /**
     * Only the enchantment and attribute tabs are paged; on other tabs this and onNextPage do
     * nothing.
     */
    private void onPrevPage() {
        if (selectedTab == 1) enchantmentSection.previousPage();
        if (selectedTab == 2) attributeSection.previousPage();
    }

    private void onNextPage() {
        if (selectedTab == 1) enchantmentSection.nextPage();
        if (selectedTab == 2) attributeSection.nextPage();
    }

    @Override
    public void render(@NotNull GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // Widgets are drawn first, so the title, tab labels and section text below are painted
        // over them.
        super.render(graphics, mouseX, mouseY, partialTick);

        graphics.drawString(font, "SNBT Editor", 20, 20, 0xFFFFFF);
        renderTabs(graphics);

        switch (selectedTab) {
            case 0 -> generalSection.render(graphics);
            case 1 -> enchantmentSection.render(graphics);
            case 2 -> attributeSection.render(graphics);
            case 3 -> snbtSection.render(graphics);
        }
    }

    private void renderTabs(GuiGraphics graphics) {
        // Labels sit at y 70, 100, 130 and 160, matching the hit boxes in mouseClicked.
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
                // Each hit box is x 20 to 90 and 20 pixels tall from its label; a click at (40,
                // 105) selects tab 1, Enchantments.
                if (mouseX >= 20 && mouseX <= 90 && mouseY >= y && mouseY <= y + 20) {
                    this.selectedTab = i;
                    this.refreshCurrentSection();
                    applyButton.active = fullAccess || nameAccess && this.selectedTab == 0;
                    // A tab hit consumes the click; other clicks fall through to super so widgets
                    // still receive them.
                    return true;
                }
                y += 30;
            }
        }
        return super.mouseClicked(mouseX, mouseY, button);
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double horizontalAmount, double verticalAmount) {
        return super.mouseScrolled(mouseX, mouseY, horizontalAmount, verticalAmount);
    }

    /**
     * Parses a name JSON object into the state; absent style keys become false and an absent
     * colour becomes null, so {"text":"Sword","bold":true} gives bold only. Any exception is
     * swallowed, leaving fields set before the failure in place.
     */
    public void applyNameJson(String json) {
        try {
            JsonObject obj = JsonParser.parseString(json).getAsJsonObject();
            state.name = obj.get("text").getAsString();
            state.nameBold = obj.has("bold") && obj.get("bold").getAsBoolean();
            state.nameUnderline = obj.has("underlined") && obj.get("underlined").getAsBoolean();
            state.nameItalic = obj.has("italic") && obj.get("italic").getAsBoolean();
            state.nameObfuscated = obj.has("obfuscated") && obj.get("obfuscated").getAsBoolean();
            state.nameColor = obj.has("color") ? obj.get("color").getAsString() : null;
        } catch (Exception ignored) {}
    }

    public void applyItemChanges() {
        // On the SNBT tab the text is synced first, and baseItem is then sent unchanged by the
        // state, so the SNBT text and not the form fields decides the result.
        if (selectedTab == 3 && snbtSection != null) {
            snbtSection.syncStateFromSNBT();
        }

        ItemStack finalItem;
        if (selectedTab == 3 && snbtSection != null) {
            finalItem = baseItem.copy();
        } else {
            finalItem = buildFinalItemFromState();
        }

        // A copy is sent so later changes to finalItem cannot reach the packet.
        NetworkHandler.sendToServer(new ApplyItemPacket(finalItem.copy()));

        if (Minecraft.getInstance().player != null) {
            Minecraft.getInstance().player.containerMenu.broadcastChanges();
        }

        // The screen closes and the chat message is shown right after sending, without waiting for
        // any server reply.
        Minecraft.getInstance().setScreen(null);
        Minecraft.getInstance().gui.getChat().addMessage(Component.literal("Item Edited"));
    }

    public ItemStack getBaseItem() { return baseItem; }
    public ItemEditorState getState() { return state; }
    public Font getFont() { return font; }

    @Override
    public Minecraft getMinecraft() { return Minecraft.getInstance(); }

    /**
     * Stores a copy and redraws the current tab; the editor state is not reloaded from the new
     * stack here.
     */
    public void setBaseItemFromSNBT(ItemStack stack) {
        this.baseItem = stack.copy();
        refreshCurrentSection();
    }
}
