/*
 * A Minecraft client screen for picking an armor trim pattern and material from the level's
 * registries, each list shown as a fixed set of button rows that are relabelled every frame from a
 * pixel scroll offset. Clicking a row changes only this screen's local selection. Apply writes the
 * pair into the shared ItemState, asks the parent editor to refresh and returns to it, while
 * Cancel returns without writing. Each frame also builds a preview stack from the state and the
 * chosen trim and draws it on an invisible armor stand, which spins on a timer or follows mouse
 * drags.
 */
package com.galrifen.qce.client.screen.selection.item;

import com.galrifen.qce.client.screen.ItemEditorScreen;
import com.galrifen.qce.util.ItemState;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.armortrim.TrimMaterial;
import net.minecraft.world.item.armortrim.TrimPattern;

import org.jetbrains.annotations.NotNull;
import org.joml.Quaternionf;
import org.joml.Vector3f;

public class TrimSelectorScreen extends Screen {
    private final ItemEditorScreen parent;
    private final ItemState state;

    /**
     * Filled once in the constructor with every registered key plus a trailing minecraft:air entry
     * that stands for no trim; nothing in this class narrows the lists afterwards.
     */
    private final java.util.List<ResourceLocation> filteredPatterns = new ArrayList<>();
    private final java.util.List<ResourceLocation> filteredMaterials = new ArrayList<>();

    // Vertical offset of the preview stand, chosen per armor slot
    private int standOffsetY = 0;
    /**
     * One button per visible row, created in init; render reuses them, so button i shows entry
     * patternScroll / rowHeight + i.
     */
    private final java.util.List<Button> patternButtons = new ArrayList<>();

    private final java.util.List<Button> materialButtons = new ArrayList<>();

    /**
     * A null selection means no trim, which is the same meaning the air row has, so the air row is
     * highlighted whenever the selection is null.
     */
    private ResourceLocation selectedPattern = null;
    private ResourceLocation selectedMaterial = null;

    /**
     * Offsets are in pixels, not rows, and are divided by rowHeight to find the first shown entry,
     * so 19 pixels still starts at entry 0 and 20 starts at entry 1.
     */
    private int patternScroll = 0;
    private int materialScroll = 0;

    /**
     * Set in init from the screen width: the left column spans centre-150 to centre-10 and the
     * right column spans centre+10 to centre+150, leaving a 20 pixel gap.
     */
    private int viewXLeft;
    private int viewXRight;

    private final int viewY = 60;
    private final int viewWidth = 140;
    private final int viewHeight = 140;
    private final int rowHeight = 20;

    /**
     * 140 / 20 gives 7 button rows per list.
     */
    private final int visibleRows = viewHeight / rowHeight;

    /**
     * Set by a left press anywhere on the screen, so drags change manualRotation even in automatic
     * mode, but the angle only shows once manual is on.
     */
    private boolean dragging = false;
    private double lastMouseX = 0;

    /**
     * Yaw in degrees gathered from drags; it is kept while automatic mode runs, so switching back
     * to manual resumes at the same angle.
     */
    private float manualRotation = 0;
    private boolean manual = false;

    private Button manualButton;


    public TrimSelectorScreen(ItemEditorScreen parent, ItemState state) {
        super(Component.literal("Trim Selector"));
        this.parent = parent;
        this.state = state;

        ClientLevel level = Minecraft.getInstance().level;
        // Without a client level the lists stay empty, and init still reads the selections from
        // the state.
        if (level == null) return;

        RegistryAccess access = level.registryAccess();

        Registry<TrimPattern> patternReg = access.registryOrThrow(Registries.TRIM_PATTERN);
        var allPatterns = new ArrayList<>(patternReg.keySet());
        // Air is appended after the registry keys, so it is always the last row of each list.
        allPatterns.add(ResourceLocation.tryParse("minecraft:air"));

        Registry<TrimMaterial> materialReg = access.registryOrThrow(Registries.TRIM_MATERIAL);
        var allMaterials = new ArrayList<>(materialReg.keySet());
        allMaterials.add(ResourceLocation.tryParse("minecraft:air"));

        filteredPatterns.addAll(allPatterns);
        filteredMaterials.addAll(allMaterials);

        this.selectedPattern = state.trim;
        this.selectedMaterial = state.trimMaterial;
    }

    @Override
    protected void init() {
        // init runs again on every resize; clearing avoids duplicate row buttons, and re-reading
        // the state discards picks that were not applied.
        clearWidgets();
        patternButtons.clear();
        materialButtons.clear();

        selectedPattern = state.trim;
        selectedMaterial = state.trimMaterial;

        int xCenter = width / 2;
        viewXLeft = xCenter - 150;
        viewXRight = xCenter + 10;

        for (int i = 0; i < visibleRows; i++) {
            int y = viewY + i * rowHeight;
            int rowIndex = i;
            Button b = Button.builder(Component.literal(""), btn -> {
                // The index is worked out at click time from the current scroll, so the same
                // button picks a different entry after scrolling; with patternScroll 45, first is
                // 2 and row 3 selects entry 5.
                int first = patternScroll / rowHeight;
                int index = first + rowIndex;
                if (index < 0 || index >= filteredPatterns.size()) return;
                ResourceLocation id = filteredPatterns.get(index);
                selectedPattern = isAir(id) ? null : id;
            }).bounds(viewXLeft, y, viewWidth, rowHeight).build();
            patternButtons.add(b);
            addRenderableWidget(b);
        }

        for (int i = 0; i < visibleRows; i++) {
            int y = viewY + i * rowHeight;
            int rowIndex = i;
            Button b = Button.builder(Component.literal(""), btn -> {
                int first = materialScroll / rowHeight;
                int index = first + rowIndex;
                if (index < 0 || index >= filteredMaterials.size()) return;
                ResourceLocation id = filteredMaterials.get(index);
                selectedMaterial = isAir(id) ? null : id;
            }).bounds(viewXRight, y, viewWidth, rowHeight).build();
            materialButtons.add(b);
            addRenderableWidget(b);
        }

        int xB = (this.width - 100) / 2;

        addRenderableWidget(Button.builder(Component.literal("Apply"), b -> {
            // This is the only place the selection reaches the state; a null pattern or material
            // is copied as is.
            state.trim = selectedPattern;
            state.trimMaterial = selectedMaterial;
            // The parent is refreshed before it is shown again, so it reflects the new trim.
            parent.refreshCurrentSection();
            Minecraft.getInstance().setScreen(parent);
        }).bounds(xB - 60, 220, 100, 20).build());

        addRenderableWidget(Button.builder(Component.literal("Cancel"), b -> Minecraft.getInstance().setScreen(parent))
                .bounds(xB + 60, 220, 100, 20).build());

        manualButton = Button.builder(Component.literal("Manual"), b -> {
            manual = !manual;
        }).bounds(xB, 240, 100, 20).build();
        addRenderableWidget(manualButton);
    }

    private boolean isAir(ResourceLocation id) {
        return parent.isAir(id);
    }

    @Override
    public boolean mouseScrolled(double mx, double my, double sx, double sy) {
        // Both hit tests use inclusive edges, and the columns do not overlap, so at most one list
        // scrolls.
        boolean overPatterns = mx >= viewXLeft && mx <= viewXLeft + viewWidth && my >= viewY && my <= viewY + viewHeight;
        boolean overMaterials = mx >= viewXRight && mx <= viewXRight + viewWidth && my >= viewY && my <= viewY + viewHeight;

        if (overPatterns) {
            int content = filteredPatterns.size() * rowHeight;
            // Example: with 20 entries the content is 400 pixels and max is 260, whose first row
            // is 13, showing entries 13 to 19. With 7 or fewer entries max is 0 and the list
            // cannot scroll.
            int max = Math.max(0, content - viewHeight);
            // Each wheel step of 1 moves 12 pixels, and a positive sy (wheel up) lowers the offset
            // towards the top.
            patternScroll -= (int) (sy * 12);
            patternScroll = Math.clamp(patternScroll, 0, max);
            return true;
        } else if (overMaterials) {
            int content = filteredMaterials.size() * rowHeight;
            int max = Math.max(0, content - viewHeight);
            materialScroll -= (int) (sy * 12);
            materialScroll = Math.clamp(materialScroll, 0, max);
            return true;
        }
        return super.mouseScrolled(mx, my, sx, sy);
    }

    /**
     * Picks the slot from a substring of the item id and sets standOffsetY as a side effect; any other item
     * falls back to CHEST with offset 0.
     */
    private EquipmentSlot getEquipSlot() {
        String item = state.itemId.toString();
        // Checks run in order and the first matching substring wins; for example, an id containing
        // helmet gives HEAD with offset 60.
        if (item.contains("helmet")) {
            standOffsetY = 60;
            return EquipmentSlot.HEAD;
        }
        if (item.contains("chestplate")) {
            standOffsetY = 45;
            return EquipmentSlot.CHEST;
        }
        if (item.contains("leggings")) {
            standOffsetY = 25;
            return EquipmentSlot.LEGS;
        }
        if (item.contains("boots")) {
            standOffsetY = 10;
            return EquipmentSlot.FEET;
        }
        standOffsetY = 0;
        return EquipmentSlot.CHEST;
    }

    @Override
    public boolean mouseClicked(double mx, double my, int button) {
        if (button == 0) {
            dragging = true;
            lastMouseX = mx;
        }
        return super.mouseClicked(mx, my, button);
    }

    @Override
    public boolean mouseReleased(double mx, double my, int button) {
        if (button == 0) dragging = false;
        return super.mouseReleased(mx, my, button);
    }

    @Override
    public boolean mouseDragged(double mx, double my, int button, double dx, double dy) {
        if (dragging) {
            // 0.75 degrees per pixel of horizontal movement; a 40 pixel drag to the right adds 30
            // degrees.
            manualRotation += (float) (mx - lastMouseX) * 0.75f;
            lastMouseX = mx;
            return true;
        }
        return super.mouseDragged(mx, my, button, dx, dy);
    }

    @Override
    public void render(@NotNull GuiGraphics gfx, int mx, int my, float pt) {
        // Widgets are drawn first, so the titles and item icons below appear on top of the
        // buttons.
        super.render(gfx, mx, my, pt);

        gfx.drawCenteredString(font, "Trim Selector", width / 2, 8, 0xFFFFFF);
        gfx.drawCenteredString(font, "Patterns", viewXLeft + viewWidth / 2, viewY - 15, 0xFFFFFF);
        gfx.drawCenteredString(font, "Materials", viewXRight + viewWidth / 2, viewY - 15, 0xFFFFFF);

        // The tooltip and label are reset every frame from the manual flag, so the toggle button
        // needs no other update.
        manualButton.setTooltip(Tooltip.create(Component.literal(manual ? "Make Automatic" : "Make Manual(Click and drag)")));
        manualButton.setMessage(Component.literal(manual ? "Automatic" : "Manual"));

        ClientLevel level = Minecraft.getInstance().level;
        Player player = Minecraft.getInstance().player;
        // Without a level nothing below is drawn, neither the row labels and icons nor the
        // preview.
        if (level == null) return;

        RegistryAccess access = level.registryAccess();
        Registry<TrimPattern> patternReg = access.registryOrThrow(Registries.TRIM_PATTERN);
        Registry<TrimMaterial> materialReg = access.registryOrThrow(Registries.TRIM_MATERIAL);

        int firstPattern = patternScroll / rowHeight;
        for (int i = 0; i < visibleRows; i++) {
            int index = firstPattern + i;
            Button b = patternButtons.get(i);
            // Rows past the end of the list are hidden, and the click handler checks the same
            // bounds.
            if (index < 0 || index >= filteredPatterns.size()) {
                b.visible = false;
                continue;
            }
            b.visible = true;
            ResourceLocation id = filteredPatterns.get(index);
            String label = isAir(id) ? "minecraft:air" : id.toString();
            b.setMessage(Component.literal(label));
            // Grey text marks the selected entry; the air row is grey when the selection is null.
            if ((selectedPattern == null && isAir(id)) || id.equals(selectedPattern)) {
                b.setFGColor(0x555555);
            } else {
                b.setFGColor(0xFFFFFF);
            }

            if (!isAir(id)) {
                ResourceKey<TrimPattern> key = ResourceKey.create(Registries.TRIM_PATTERN, id);
                TrimPattern pattern = patternReg.get(key);
                if (pattern != null) {
                    ItemStack iconStack = new ItemStack(pattern.templateItem());
                    // The pattern icon is its template item at the right end of the row, while
                    // material icons sit at the left end.
                    gfx.renderItem(iconStack, b.getX() + viewWidth - 20, b.getY() + 2);
                }
            }
        }

        int firstMaterial = materialScroll / rowHeight;
        for (int i = 0; i < visibleRows; i++) {
            int index = firstMaterial + i;
            Button b = materialButtons.get(i);
            if (index < 0 || index >= filteredMaterials.size()) {
                b.visible = false;
                continue;
            }
            b.visible = true;
            ResourceLocation id = filteredMaterials.get(index);
            String label = isAir(id) ? "minecraft:air" : id.toString();
            b.setMessage(Component.literal(label));
            if ((selectedMaterial == null && isAir(id)) || id.equals(selectedMaterial)) {
                b.setFGColor(0x555555);
            } else {
                b.setFGColor(0xFFFFFF);
            }

            if (!isAir(id)) {
                ResourceKey<TrimMaterial> key = ResourceKey.create(Registries.TRIM_MATERIAL, id);
                TrimMaterial mat = materialReg.get(key);
                if (mat != null) {
                    Holder<Item> itemHolder = mat.ingredient();
                    ItemStack iconStack = new ItemStack(itemHolder.value());
                    gfx.renderItem(iconStack, b.getX() + 5, b.getY() + 2);
                }
            }
        }

        int x = width / 2;
        // The preview needs a player holding a non-empty main-hand item; the held stack is also
        // the fallback if the trimmed stack fails to parse.
        if (player == null) return;
        ItemStack held = player.getMainHandItem();
        if (held.isEmpty()) return;

        HolderLookup.Provider provider = Minecraft.getInstance().level.registryAccess();
        CompoundTag tag = new CompoundTag();
        // The base stack uses only the id and count. The components built below are attached only
        // when both a pattern and a material are selected; otherwise the preview is this plain
        // stack.
        tag.putString("id", state.itemId.toString());
        tag.putInt("count", state.count);

        // A failed parse yields an empty stack rather than an exception.
        ItemStack previewStack = ItemStack.parse(provider, tag).orElse(ItemStack.EMPTY);
        CompoundTag components = state.getRawComponents().copy();

        if (!state.enchantments.isEmpty()) {
            CompoundTag enchTag = new CompoundTag();
            CompoundTag levels = new CompoundTag();
            // Iterates a copy, so dropping a level of 0 from the state does not break the loop.
            new java.util.LinkedHashMap<>(state.enchantments).forEach((id, lvl) -> {
                // Levels of 0 or below are left out of the tag and removed from the shared state
                // itself, so drawing also changes the state.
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

        if (state.glint) {
            components.putByte("minecraft:enchantment_glint_override", (byte) (0));
        } else {
            components.remove("minecraft:enchantment_glint_override");
        }

        // A trim is written only when both halves are chosen, because a lone pattern or material
        // leaves nothing to pair.
        if (selectedPattern != null && selectedMaterial != null) {
            CompoundTag trimTag = new CompoundTag();
            trimTag.putString("material", selectedMaterial.toString());
            trimTag.putString("pattern", selectedPattern.toString());
            components.put("minecraft:trim", trimTag);
            tag.put("components", components);
            previewStack = ItemStack.parse(provider, tag).orElse(held);
        }

        // A new stand is made each frame and is never added to the level; it exists only to be
        // drawn.
        ArmorStand stand = new ArmorStand(EntityType.ARMOR_STAND, Minecraft.getInstance().level);
        stand.setInvisible(true);
        stand.setNoGravity(true);
        // getEquipSlot must run before standOffsetY is read in the render call below.
        stand.setItemSlot(getEquipSlot(), previewStack);

        float rot;
        if (manual) {
            rot = manualRotation;
        } else {
            // One degree per 20 ms, so a full turn takes 7.2 seconds; taking the clock modulo one
            // hour first keeps the float division small.
            rot = -((System.currentTimeMillis() % 3600000L) / 20f % 360f);
        }

        Quaternionf camera = new Quaternionf();
        // The pose flips the model 180 degrees about X, then applies the yaw in degrees from rot.
        Quaternionf pose = new Quaternionf().rotateX((float) Math.toRadians(180)).rotateY((float) (Math.toRadians(rot)));
        Vector3f translate = new Vector3f(0, 0, 0);

        // Drawn at scale 30, with the slot offset lowering the stand: a helmet preview sits at y
        // 262 and boots at y 212.
        InventoryScreen.renderEntityInInventory(gfx, x, 202 + standOffsetY, 30, translate, pose, camera, stand);
    }
}
