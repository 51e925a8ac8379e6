package me.welverel.arclighttest;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.plugin.java.JavaPlugin;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.io.TempDir;

import standin.Console;

/**
 * Loads the plugin from its own plugin.yml and config.yml on the class path into a fresh stand-in
 * server, and drives it with the stand-in console's lines.
 */
abstract class PluginTest {
    @TempDir
    Path root;
    Server server;
    JavaPlugin plugin;
    String startup;
    private final ByteArrayOutputStream output = new ByteArrayOutputStream();

    @BeforeEach
    void startServer() throws Exception {
        server = new Server(root.toFile(), new PrintStream(output, true, StandardCharsets.UTF_8));
        plugin = server.loadPlugin(getClass().getClassLoader());
        startup = printed();
    }

    /** Runs console lines and returns what they printed. */
    String run(String... lines) {
        for (String line : lines) {
            Console.run(server, line);
        }
        return printed();
    }

    String printed() {
        String text = output.toString(StandardCharsets.UTF_8);
        output.reset();
        return text;
    }

    String savedConfig() throws Exception {
        return Files.readString(root.resolve("plugins/RainNight/config.yml"));
    }

    /** Writes a setting to config.yml on disk and reloads it as an admin would. */
    void configure(String path, Object value) {
        plugin.getConfig().set(path, value);
        plugin.saveConfig();
        run("vote reload");
    }

    World world() {
        return server.getOrCreateWorld("world");
    }
}
