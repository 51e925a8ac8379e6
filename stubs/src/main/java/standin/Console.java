// Stand-in for a Bukkit server's console: loads the plugin jar named on the command line, then runs console lines from
// standard input until "stop" or the end of input. Not a real server.
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;

import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.PlayerBedEnterEvent;
import org.bukkit.event.player.PlayerBedLeaveEvent;

public final class Console {
    private static final String HELP = "lines: join NAME [WORLD] [op] | as NAME COMMAND | tab NAME|console COMMAND | click NAME SLOT"
            + " | time TICKS [WORLD] | weather clear|rain|thunder [WORLD] | sleep NAME | tick N | stop | a console command";

    private Console() {
    }

    public static void main(String[] args) throws Exception {
        if (args.length != 1) {
            System.err.println("usage: java -jar stubs/target/bukkit-standin-1.0.jar PLUGIN.jar < console-lines");
            System.exit(2);
        }
        PrintStream out = new PrintStream(new FileOutputStream(FileDescriptor.out), true, StandardCharsets.UTF_8);
        Server server = new Server(new File("."), out);
        server.loadPlugin(new URLClassLoader(new URL[] {new File(args[0]).toURI().toURL()}, Console.class.getClassLoader()));
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        // On a server stop is a command, but here it is caught by the loop and never dispatched.
        for (String line = in.readLine(); line != null && !line.trim().equals("stop"); line = in.readLine()) {
            if (!line.isBlank()) {
                out.println("> " + line);
                try {
                    run(server, line.stripLeading());
                } catch (RuntimeException e) {
                    out.println("? " + e.getMessage() + "; " + HELP);
                }
            }
        }
        out.println("> stop");
        server.shutdown();
    }

    /** Runs one console line; a word that is no console line is a command of the console's. */
    public static void run(Server server, String line) {
        String[] words = line.trim().split("\\s+");
        World world = server.getOrCreateWorld("world");
        switch (words[0]) {
            case "join":
                boolean op = false;
                for (int i = 2; i < words.length; i++) {
                    if ("op".equals(words[i])) {
                        op = true;
                    } else {
                        world = server.getOrCreateWorld(words[i]);
                    }
                }
                server.join(words[1], world, op);
                break;
            case "as":
                server.dispatchCommand(player(server, words[1]), line.split("\\s+", 3)[2]);
                break;
            case "tab":
                CommandSender sender = "console".equals(words[1]) ? server.getConsoleSender() : player(server, words[1]);
                server.log("completions: " + server.tabComplete(sender, line.split("\\s+", 3)[2]));
                break;
            case "click":
                Player clicker = player(server, words[1]);
                InventoryClickEvent click = new InventoryClickEvent(clicker.getOpenInventory(), Integer.parseInt(words[2]));
                server.getPluginManager().callEvent(click);
                server.log("click on slot " + words[2] + " of " + click.getView().getTitle() + ", cancelled: " + click.isCancelled());
                break;
            case "time":
                world = words.length > 2 ? server.getOrCreateWorld(words[2]) : world;
                world.setFullTime(world.getFullTime() - world.getTime() + Long.parseLong(words[1]));
                server.log(world.toString());
                break;
            case "weather":
                world = words.length > 2 ? server.getOrCreateWorld(words[2]) : world;
                world.setStorm(!"clear".equals(words[1]));
                world.setThundering("thunder".equals(words[1]));
                server.log(world.toString());
                break;
            case "sleep":
                Player sleeper = player(server, words[1]);
                server.getPluginManager().callEvent(new PlayerBedEnterEvent(sleeper));
                // A server would not fire this leave event after a cancelled bed entry, but here
                // it always fires at once.
                server.getPluginManager().callEvent(new PlayerBedLeaveEvent(sleeper));
                break;
            case "tick":
                server.tick(Integer.parseInt(words[1]));
                server.getWorlds().forEach(each -> server.log(each.toString()));
                break;
            default:
                server.dispatchCommand(server.getConsoleSender(), line);
        }
    }

    private static Player player(Server server, String name) {
        Player player = server.getPlayerExact(name);
        if (player == null) {
            throw new IllegalArgumentException("no player " + name + " is online");
        }
        return player;
    }
}
