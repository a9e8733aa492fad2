/*
 * Edits one entity's NBT through five tabbed sections. Each section reads and writes a shared
 * EntityState. loadStateFromEntity turns a tag into that state, and buildFinalEntityFromState
 * turns the state back into a tag. Apply sends the result with the live entity's id in an
 * ApplyEntityPacket, saves state.old as a backup and closes the screen. The static compdirty,
 * applyButton and access flags are shared with the sections. Vault and Backups can replace the
 * loaded tag through setBaseEntityFromComp.
 */
package com.galrifen.qce.client.screen;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.JsonOps;
import com.galrifen.qce.client.ClientPermissionState;
import com.galrifen.qce.client.EntityComponentState;
import com.galrifen.qce.client.screen.other.entity.Backups;
import com.galrifen.qce.client.screen.other.entity.Vault;
import com.galrifen.qce.client.screen.sections.entity.CompSection;
import com.galrifen.qce.client.screen.sections.entity.ExtraSection;
import com.galrifen.qce.client.screen.sections.entity.Filler;
import com.galrifen.qce.client.screen.sections.entity.GeneralSection;
import com.galrifen.qce.client.screen.sections.entity.VillagerSection;
import com.galrifen.qce.config.SaveManager;
import com.galrifen.qce.network.ApplyEntityPacket;
import com.galrifen.qce.network.NetworkHandler;
import com.galrifen.qce.util.EntityState;
import com.galrifen.qce.util.Logger;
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
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.nbt.TagParser;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.ComponentSerialization;
import net.minecraft.network.chat.Style;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;

import org.jetbrains.annotations.NotNull;

@SuppressWarnings("DataFlowIssue")
public class EntityEditorScreen extends Screen {
	/**
	 * This single state object is handed to every section and to Vault and Backups, so all of them
	 * edit the same values.
	 */
	private final EntityState state = new EntityState();
	/**
	 * When true, the next load is a fresh one: state.clear(true) runs and state.old is recorded.
	 * Reloads set it to false so state.old keeps the entity's own tag. Every load resets it to
	 * true at the end.
	 */
	private boolean fullClear = true;
	private final Entity baseEntity;

	private int selectedTab = 0;
	/**
	 * These are static copies of the permission flags, refreshed in each init, and they gate the
	 * apply, vault and backups buttons.
	 */
	public static boolean fullAccess;
	public static boolean nameAccess;

	/**
	 * When set, the next refreshCurrentSection reparses CompSection.compBox and reloads state from
	 * that text.
	 */
	public static boolean compdirty = false;

	/**
	 * A tab's position in this array is its selectedTab value in the switches, and it sets the
	 * tab's hit box in mouseClicked.
	 */
	private final String[] tabs = {"General", "Filler", "Villager", "Components", "Extra"};

	private GeneralSection generalSection;
	private CompSection compSection;
	private Filler fillerSection;
	private VillagerSection villagerSection;
	private ExtraSection extraSection;
	private final List<AbstractWidget> sectionWidgets = new ArrayList<>();

	/**
	 * The field is static so sections can reach it, and each init replaces it.
	 */
	public static Button applyButton;

	public EntityEditorScreen(Entity entity) {
		super(Component.literal("Entity Editor"));
		this.baseEntity = entity;
		// A new session never reparses a box left by an earlier one, however that one was closed.
		compdirty = false;
		// The constructor loads the state; init only builds widgets from it.
		loadStateFromEntity(EntityComponentState.data);
	}

	private void loadStateFromEntity(CompoundTag tag) {

		Logger.info("Loading state from Entity");

		state.clear(fullClear);

		// A readable id in the tag wins over the live entity's type.
		if (tag.contains("id") && ResourceLocation.tryParse(tag.getString("id")) != null) {
			state.entityId = ResourceLocation.tryParse(tag.getString("id"));
			Logger.info("Entity Type from Tag");
		} else {
			state.entityId = EntityType.getKey(baseEntity.getType());
		}

		// The packet targets this network id whatever entity type the tag names.
		state.id = baseEntity.getId();

		Logger.info("State: " + state.entityId + " Direct: " + EntityType.getKey(baseEntity.getType()));

		// This changes the caller's tag in place; on first load that tag is
		// EntityComponentState.data itself.
		tag.putString("id", state.entityId.toString());

		// Removing the UUID keeps it out of rawComponents, state.old and anything built from them.
		tag.remove("UUID");

		// If parsing fails, clean hands back the same tag, so the typed arrays stay.
		CompoundTag clean = clean(tag);
		if (clean != null) {
			tag = clean;
		}

		state.rawComponents = tag;

		// Missing keys read as 0 here, and buildFinalEntityFromState writes these fields back
		// unconditionally; a missing Health keeps the 20 that clear set, so the entity is not
		// killed.
		if (tag.contains("Health")) state.health = tag.getFloat("Health");

		// getByte reads a missing key as 0, so a missing flag becomes false.
		state.invulnerable = tag.getByte("Invulnerable");

		state.left = tag.getByte("LeftHanded");

		state.baby = tag.getByte("IsBaby");
		// A negative age marks a baby
		if (tag.contains("Age")) {
			// Age takes precedence over IsBaby. For example, Age -24000 gives baby 1, and Age 0
			// gives baby 0 even when IsBaby is 1.
			int age = tag.getInt("Age");
			if (age < 0) {
				state.baby = 1;
			} else {
				state.baby = 0;
			}
		}

		if (tag.getString("id").equals("minecraft:villager")) {
			// trades can end up null when the tag has no Offers.Recipes.
			state.trades = tag.getCompound("Offers").get("Recipes");
		}

		if (tag.contains("CustomName")) {
			applyNameJson(tag.getString("CustomName"));
		}

		// Only a fresh load records state.old, which becomes the backup on apply. Here state.old
		// and rawComponents refer to the same tag object.
		if (fullClear) {state.old = tag;}
		fullClear = true;
	}

	/**
	 * Text starting with { or [ is decoded as component JSON; JSON the codec rejects gives an
	 * empty name. Anything else becomes a literal with the quotes stripped, so "\"Bob\"" gives
	 * Bob. A parse exception is swallowed before any name field is set.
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

			// The colour is kept in its serialized form, either a named colour or a hex value, or
			// null when there is none.
			state.nameColor = style.getColor() != null ? style.getColor().serialize() : null;

		} catch (Exception e) {}

	}

	/**
	 * The tag makes a round trip through SNBT with the typed-array prefixes stripped, so [I;1,2]
	 * comes back as the list [1,2]. If the reparse fails, the original tag is returned unchanged.
	 */
	public static CompoundTag clean(CompoundTag tag) {
		Logger.info("Cleaning Tag");
		try {
			String snbt = tag.toString();
			snbt = snbt.replace("[I;", "[")
					.replace("[B;", "[")
					.replace("[L;", "[");

			return TagParser.parseTag(snbt);
		} catch (Exception e) {
			Logger.error("Failed To Clean Tag: " + e);
			return tag;
		}
	}

	@Override
	protected void init() {
		Logger.info("Entity | init run");
		// These are copied on every init, so resizing or reopening picks up a new permission
		// reply.
		fullAccess = ClientPermissionState.canFull;
		nameAccess = ClientPermissionState.canName;

		generalSection = new GeneralSection(this, state);
		compSection = new CompSection(this, state);
		extraSection = new ExtraSection(this, state);
		villagerSection = new VillagerSection(this, state);
		fillerSection = new Filler(this, state);

		// The Apply button is centred across the screen width at a fixed y of 220.
		int x = (width - 100) / 2;
		applyButton = Button.builder(Component.literal("Apply"), b -> applyEntityChanges())
				.bounds(x, 220, 100, 20).build();
		// Name-only access may apply from the General tab only, here and in mouseClicked.
		applyButton.active = fullAccess || nameAccess && (selectedTab == 0);
		addRenderableWidget(applyButton);

		Button vault = Button.builder(Component.literal("Vault"), b -> openVault())
				.bounds(380, 10, 80, 20).build();
		vault.active = (fullAccess);
		vault.setTooltip(Tooltip.create(Component.literal("Open Vault\nSave entities for later use")));
		addRenderableWidget(vault);

		Button backups = Button.builder(Component.literal("Backups"), b -> openBackups())
				.bounds(380, 30, 80, 20).build();
		backups.active = (fullAccess);
		// The count uses the same arguments as the save in applyEntityChanges, and it is fixed
		// when init runs.
		backups.setTooltip(Tooltip.create(Component.literal("Backups: " + SaveManager.list(true, 2).size()+"\nThese Are Made Automatically")));
		addRenderableWidget(backups);

		// selectedTab survives a re-init, so the same tab is rebuilt.
		refreshCurrentSection();
	}

	private void openVault() {
		Minecraft.getInstance().setScreen(new Vault(this, state));
	}

	private void openBackups() {
		Minecraft.getInstance().setScreen(new Backups(this, state));
	}

	/**
	 * First the old section widgets are dropped, then pending text from the Components box is
	 * reparsed, then only the selected section's widgets are built. If the text does not parse,
	 * the error is logged and the state is left as it was.
	 */
	public void refreshCurrentSection() {
		clearSectionWidgets();

		if (compdirty) {
			compdirty = false;
			try {
				// An edit, so state.old keeps the entity's own tag for the backup.
				fullClear = false;
				loadStateFromEntity(TagParser.parseTag(CompSection.compBox.getValue()));
			} catch (CommandSyntaxException e) {Logger.error("Failed to load new section(" + "compdirty" + "): " + e);}
		}

		switch (selectedTab) {
			case 0 -> generalSection.init();
			case 1 -> fillerSection.init();
			case 2 -> villagerSection.init();
			case 3 -> compSection.init();
			case 4 -> extraSection.init();
		}
	}

	/**
	 * Tracking these separately lets clearSectionWidgets remove only section widgets and leave
	 * Apply, Vault and Backups in place.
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
	 * The widget is removed from both the input children and the render list; missing either one
	 * would leave it clickable or still drawn.
	 */
	private void removeWidget(AbstractWidget widget) {
		children().remove(widget);
		renderables.remove(widget);
	}

	@Override
	public void render(@NotNull GuiGraphics gfx, int mouseX, int mouseY, float partialTick) {
		super.render(gfx, mouseX, mouseY, partialTick);

		gfx.drawString(font, "Entity Editor", 20, 20, 0xFFFFFF);
		renderTabs(gfx);

		switch (selectedTab) {
			case 0 -> generalSection.render(gfx);
			case 1 -> fillerSection.render(gfx);
			case 2 -> villagerSection.render(gfx);
			case 3 -> compSection.render(gfx);
			case 4 -> extraSection.render(gfx);
		}

		String access = fullAccess ? "Full" : nameAccess ? "Name" : "None";
		int color = fullAccess ? 0x00FF00 : nameAccess ? 0xFFA500 : 0xFF0000;
		gfx.drawString(font, "Access Level:", 20, 45, 0xFFFFFF);
		gfx.drawString(font, access, 120, 45, color);
	}

	private void renderTabs(GuiGraphics gfx) {
		int y = 70;
		for (int i = 0; i < tabs.length; i++) {
			int color = selectedTab == i ? 0xFFFFFF : 0xAAAAAA;
			gfx.drawString(font, tabs[i], 20, y, color);
			y += 30;
		}
	}

	@Override
	public boolean mouseClicked(double mouseX, double mouseY, int button) {
		if (button == 0) {
			// Tab i is hit at x 20 to 90 and y from 70 + 30i to 90 + 30i; for example a click at y
			// 135 selects tab 2 (130 to 150). Clicks in the gaps between tabs go to super.
			int y = 70;
			for (int i = 0; i < tabs.length; i++) {
				if (mouseX >= 20 && mouseX <= 90 && mouseY >= y && mouseY <= y + 20) {
					selectedTab = i;
					refreshCurrentSection();
					// This is checked again here, because name-only access depends on which tab is
					// selected.
					applyButton.active = fullAccess || nameAccess && (selectedTab == 0);
					return true;
				}
				y += 30;
			}
		}
		return super.mouseClicked(mouseX, mouseY, button);
	}

	/**
	 * A copy is taken so the vault or backup entry itself is left unchanged. With fullClear false,
	 * state.old keeps the entity's own tag for the backup.
	 */
	public void setBaseEntityFromComp(CompoundTag fullTag) {
		Logger.info("Vault/Backup Overrides");

		state.rawComponents = fullTag.copy();
		fullClear = false;
		loadStateFromEntity(state.rawComponents);
		// The entry just loaded wins over any older box text.
		compdirty = false;

		refreshCurrentSection();
	}

	private CompoundTag buildFinalEntityFromState() {
		Logger.info("Building Entity From State");
		// The build starts from a copy of rawComponents, so tags that have no state field are
		// kept.
		CompoundTag compoundTag = state.getRawComponents().copy();

		compoundTag.putString("id", state.entityId.toString());
		compoundTag.putFloat("Health", state.health);
		compoundTag.putByte("Invulnerable", state.invulnerable);
		compoundTag.putByte("LeftHanded", state.left);
		compoundTag.putByte("IsBaby", state.baby);
		// Keep Age consistent with the baby flag
		if (compoundTag.contains("Age")) {
			if (state.baby == 0) {
				compoundTag.putInt("Age", 0);
			} else if (compoundTag.getInt("Age") == 0) {
				compoundTag.putInt("Age", -24000);
			}
		}

		// An empty name leaves any CustomName from rawComponents untouched. If encoding fails, the
		// name is dropped without a message.
		if (!state.name.isEmpty()) {
			DataResult<JsonElement> encoded = ComponentSerialization.CODEC.encodeStart(JsonOps.INSTANCE, buildFormattedName());
			encoded.resultOrPartial(msg -> {}).ifPresent(json -> compoundTag.putString("CustomName", json.toString()));
		}

		return compoundTag;
	}

	private void applyEntityChanges() {
		// On the Components tab, the box text is synced into state first so those edits are
		// applied.
		if (selectedTab==3) {
			if (compSection != null) {
				compSection.syncStateFromComp();
			}
		}

		CompoundTag edited;
		// A non-null override replaces the whole built tag, and none of the state fields are
		// applied.
		if (state.overrideComponents != null) {
			edited = state.overrideComponents.copy();
			Logger.info("Override");
		} else {
			Logger.info("State");
			edited = buildFinalEntityFromState();
		}

		Logger.info("Applying: " + edited);
		// backup
		if (state.entityId != null) {
			// The backup is state.old, the tag from the last fresh load, not the tag being
			// applied.
			JsonObject backup = NbtOps.INSTANCE.convertTo(JsonOps.INSTANCE, state.old).getAsJsonObject();
			SaveManager.save(backup, true, 2);
		}
		NetworkHandler.sendToServer(new ApplyEntityPacket(state.id, edited));
		TextUtil.showOverlayMessage("Applied Entity");
		Minecraft.getInstance().setScreen(null);
	}

	public Font getFont() {
		return font;
	}

	public EntityState getState() {
		return state;
	}

	/**
	 * This folds the field values into rawComponents so code that reads the raw tag sees the
	 * current edits.
	 */
	public void updateRawComponents() {
		state.rawComponents = buildFinalEntityFromState();
	}

	/**
	 * The text is always set, and each style key is added only when its flag is set. For example,
	 * name "Bob" in bold red gives {"text":"Bob","bold":true,"color":"red"}. If the codec rejects
	 * the object, a plain literal is used instead.
	 */
	private Component buildFormattedName() {

		JsonObject obj = new JsonObject();
		obj.addProperty("text", state.name);

		if (state.nameBold)
			obj.addProperty("bold", true);
		if (state.nameUnderline)
			obj.addProperty("underlined", true);
		if (state.nameItalic)
			obj.addProperty("italic", true);
		if (state.nameObfuscated)
			obj.addProperty("obfuscated", true);

		if (state.nameColor != null && !state.nameColor.isEmpty()) {
			obj.addProperty("color", state.nameColor);
		}

		return ComponentSerialization.CODEC.parse(JsonOps.INSTANCE, obj).result().orElse(Component.literal(state.name));
	}

	@Override
	public void onClose() {
		Logger.info("Closing Editor");
		// This keeps a pending box edit from being reparsed later; the constructor clears the flag
		// as well.
		compdirty = false;
		super.onClose();
	}
}
