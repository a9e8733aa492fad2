/*
 * Runs the mod from the command line. It loads the mod, prints the registered payloads and key
 * mappings, builds a Host and prints its first view. It then reads one command per line from
 * standard input until end of input or quit. Each line is echoed, dispatched to the matching Host
 * method and followed by the Host's description; a RuntimeException from parsing or from the
 * command prints as an error line, and the loop carries on.
 */
package qce.example;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.file.Path;

import net.minecraft.client.KeyMapping;
import net.minecraft.world.level.GameType;
import net.neoforged.neoforge.network.registration.NetworkRegistry;

/**
 * The start: stands in for the game. Loads the mod, starts a small world and reads commands from
 * standard input, printing after each what the player would see. Run with --gameDir <dir>.
 */
public final class Start {
    public static void main(String[] args) throws Exception {
        // Any other argument shape falls back to an empty path, which resolves against the working
        // directory.
        Path gameDir = Path.of(args.length == 2 && args[0].equals("--gameDir") ? args[1] : "");
        Host.loadMod(gameDir);
        System.out.println("payloads: " + NetworkRegistry.getPayloads().keySet());
        System.out.println("key mappings: " + KeyMapping.getRegistered());
        Host host = new Host();
        System.out.print(host.describe());
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = in.readLine()) != null; ) {
            // The command word is split from the rest only once, so type keeps its spaces, while
            // rest is split again for commands with several numbers; for example, "click 30 170"
            // gives command click and numbers 30 and 170.
            String[] words = line.trim().split(" ", 2);
            String rest = words.length > 1 ? words[1] : "";
            String[] numbers = rest.split(" ");
            System.out.println("> " + line.trim());
            try {
                switch (words[0]) {
                    case "key" -> {
                        // "key ctrl 83" sends code 83 with Ctrl held; "key 83" sends it without.
                        boolean ctrl = numbers[0].equals("ctrl");
                        host.key(Integer.parseInt(numbers[ctrl ? 1 : 0]), ctrl);
                    }
                    case "click" -> host.click(Double.parseDouble(numbers[0]), Double.parseDouble(numbers[1]));
                    case "type" -> host.type(rest);
                    // 259 is GLFW's Backspace key code.
                    case "backspace" -> host.key(259, false);
                    case "scroll" -> host.scroll(Double.parseDouble(numbers[0]), Double.parseDouble(numbers[1]), Double.parseDouble(numbers[2]));
                    case "drag" -> host.drag(Double.parseDouble(numbers[0]), Double.parseDouble(numbers[1]));
                    // A bare "tick" runs one tick.
                    case "tick" -> host.tick(rest.isEmpty() ? 1 : Integer.parseInt(rest));
                    case "look" -> host.look(rest.equals("none") ? null : Integer.valueOf(rest));
                    case "give" -> host.give(numbers[0], numbers.length > 1 ? Integer.parseInt(numbers[1]) : 1);
                    case "op" -> host.op(Integer.parseInt(rest));
                    case "gamemode" -> host.gamemode(GameType.valueOf(rest.toUpperCase()));
                    case "reload" -> host.reload();
                    case "config" -> host.config();
                    case "close" -> host.close();
                    // quit returns before describe, so nothing is printed for it.
                    case "quit" -> {
                        return;
                    }
                    // A blank line is still echoed and followed by the description.
                    case "" -> {
                    }
                    default -> System.out.println("unknown command: " + words[0]);
                }
                System.out.print(host.describe());
            } catch (RuntimeException e) {
                System.out.println("error: " + e);
            }
        }
    }
}
