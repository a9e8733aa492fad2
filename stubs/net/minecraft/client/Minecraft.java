// Stand-in for the host (Minecraft), not the game: the client, its player, world, open screen,
// overlay message, crosshair target and the work queued for its next tick.
package net.minecraft.client;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.phys.HitResult;

public class Minecraft {
    /** The GUI-scaled window size screens are laid out in. */
    public static final int GUI_WIDTH = 480, GUI_HEIGHT = 270;

    private static Minecraft instance;

    public final Font font = new Font();
    public final Gui gui = new Gui();
    public Screen screen;
    public LocalPlayer player;
    public ClientLevel level;
    public HitResult hitResult;
    private final MinecraftServer singleplayerServer;
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();

    public Minecraft(MinecraftServer singleplayerServer) {
        this.singleplayerServer = singleplayerServer;
        instance = this;
    }

    public static Minecraft getInstance() {
        return instance;
    }

    public MinecraftServer getSingleplayerServer() {
        return singleplayerServer;
    }

    public void setScreen(Screen screen) {
        this.screen = screen;
        if (screen != null) {
            screen.init(this, GUI_WIDTH, GUI_HEIGHT);
        }
    }

    public void execute(Runnable task) {
        tasks.add(task);
    }

    public void runAllTasks() {
        for (Runnable task; (task = tasks.poll()) != null; ) {
            task.run();
        }
    }
}
