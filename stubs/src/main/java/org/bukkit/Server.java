// Stand-in for a Bukkit server (org.bukkit.Server): loads a plugin from its plugin.yml, keeps worlds, players and commands, runs ticks.
package org.bukkit;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.yaml.snakeyaml.Yaml;

public class Server {
    private final File root;
    private final PrintStream out;
    private final PluginManager pluginManager = new PluginManager();
    private final BukkitScheduler scheduler = new BukkitScheduler();
    private final Map<String, World> worlds = new LinkedHashMap<>();
    private final Map<String, Player> players = new LinkedHashMap<>();
    private final Map<String, PluginCommand> commands = new HashMap<>();
    private final Map<String, String> permissionDefaults = new HashMap<>();
    private final List<JavaPlugin> plugins = new ArrayList<>();
    private final CommandSender console = new CommandSender() {
        @Override
        public void sendMessage(String message) {
            log(message);
        }

        @Override
        public boolean hasPermission(String name) {
            return true;
        }
    };

    /** A server whose plugins/ folder lies in root and whose console prints to out; it has the world "world". */
    public Server(File root, PrintStream out) {
        this.root = root;
        this.out = out;
        Bukkit.setServer(this);
        getOrCreateWorld("world");
    }

    /** Loads the plugin whose plugin.yml the class loader holds, and enables it. */
    @SuppressWarnings("unchecked")
    public JavaPlugin loadPlugin(ClassLoader loader) throws IOException, ReflectiveOperationException {
        Map<String, Object> description;
        try (InputStream in = loader.getResourceAsStream("plugin.yml")) {
            if (in == null) {
                throw new IOException("plugin.yml not found");
            }
            description = new Yaml().load(in);
        }
        String name = (String) description.get("name");
        JavaPlugin plugin = Class.forName((String) description.get("main"), true, loader)
                .asSubclass(JavaPlugin.class).getDeclaredConstructor().newInstance();
        plugin.init(this, name, loader, new File(root, "plugins/" + name));
        ((Map<String, Map<String, Object>>) description.getOrDefault("commands", Map.of())).forEach((label, props) ->
                commands.put(label.toLowerCase(Locale.ROOT), new PluginCommand(plugin,
                        props == null ? "" : String.valueOf(props.getOrDefault("usage", "")))));
        ((Map<String, Map<String, Object>>) description.getOrDefault("permissions", Map.of())).forEach((permission, props) ->
                permissionDefaults.put(permission, props == null ? "op" : String.valueOf(props.getOrDefault("default", "op"))));
        plugins.add(plugin);
        plugin.setEnabled(true);
        return plugin;
    }

    /** Disables every plugin, as a stopping server does. */
    public void shutdown() {
        for (JavaPlugin plugin : plugins) {
            pluginManager.disablePlugin(plugin);
        }
    }

    public PluginManager getPluginManager() {
        return pluginManager;
    }

    public BukkitScheduler getScheduler() {
        return scheduler;
    }

    public List<World> getWorlds() {
        return new ArrayList<>(worlds.values());
    }

    public World getOrCreateWorld(String name) {
        return worlds.computeIfAbsent(name, World::new);
    }

    public Collection<? extends Player> getOnlinePlayers() {
        return Collections.unmodifiableCollection(players.values());
    }

    public Player getPlayerExact(String name) {
        return players.get(name);
    }

    /** A player joins the world: the join event is fired. */
    public Player join(String name, World world, boolean op) {
        Player player = new Player(this, name, world, op);
        players.put(name, player);
        log(name + " joined " + world.getName() + (op ? " as op" : ""));
        pluginManager.callEvent(new PlayerJoinEvent(player));
        return player;
    }

    public CommandSender getConsoleSender() {
        return console;
    }

    /** The default of a permission that a plugin.yml declares ("true", "false", "op", "not op"), null when none does. */
    public String getPermissionDefault(String permission) {
        return permissionDefaults.get(permission);
    }

    public PluginCommand getPluginCommand(String name) {
        return commands.get(name.replaceFirst("^/", "").toLowerCase(Locale.ROOT));
    }

    public boolean dispatchCommand(CommandSender sender, String commandLine) {
        String[] words = commandLine.trim().split("\\s+");
        PluginCommand command = getPluginCommand(words[0]);
        if (command == null) {
            sender.sendMessage("Unknown command. Type \"/help\" for help.");
            return false;
        }
        return command.execute(sender, words[0].replaceFirst("^/", ""), Arrays.copyOfRange(words, 1, words.length));
    }

    /** The completions for a partly typed command line; a trailing space starts a new, empty argument. */
    public List<String> tabComplete(CommandSender sender, String commandLine) {
        String[] words = commandLine.split(" ", -1);
        PluginCommand command = getPluginCommand(words[0]);
        if (command == null || words.length < 2) {
            return List.of();
        }
        return command.tabComplete(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
    }

    /** Runs n server ticks: the scheduler's due tasks, then each world's clock. */
    public void tick(int n) {
        for (int i = 0; i < n; i++) {
            scheduler.tick();
            for (World world : worlds.values()) {
                world.tick();
            }
        }
    }

    /** One line of the server's console output. */
    public void log(String line) {
        out.println(line);
    }
}
