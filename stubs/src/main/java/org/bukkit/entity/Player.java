// Stand-in for the Bukkit API (org.bukkit.entity.Player): an online player of the stand-in server; what he is sent or shown is printed after his name.
package org.bukkit.entity;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

import net.md_5.bungee.api.chat.BaseComponent;

import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;

public class Player implements HumanEntity, CommandSender {
    private final Server server;
    private final String name;
    private final World world;
    private final boolean op;
    private InventoryView openView;

    public Player(Server server, String name, World world, boolean op) {
        this.server = server;
        this.name = name;
        this.world = world;
        this.op = op;
    }

    public String getName() {
        return name;
    }

    public World getWorld() {
        return world;
    }

    /** The same id for the same name, as on a server in offline mode. */
    public UUID getUniqueId() {
        return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }

    public boolean isOnline() {
        return server.getPlayerExact(name) == this;
    }

    /** An op has every permission; others have those that a plugin.yml gives "default: true". */
    @Override
    public boolean hasPermission(String permission) {
        return op || "true".equals(server.getPermissionDefault(permission));
    }

    @Override
    public void sendMessage(String message) {
        server.log("[" + name + "] " + message);
    }

    public InventoryView openInventory(Inventory inventory) {
        openView = new InventoryView(inventory, this);
        server.log("[" + name + "] opens menu " + openView.getTitle() + " (" + inventory.getSize() + " slots)");
        for (int slot = 0; slot < inventory.getSize(); slot++) {
            ItemStack item = inventory.getItem(slot);
            if (item != null) {
                server.log("[" + name + "]   " + slot + ": " + item.getType() + " " + item.getItemMeta().getDisplayName());
            }
        }
        return openView;
    }

    /** The open menu, or the player's own inventory when none is open. */
    public InventoryView getOpenInventory() {
        return openView != null ? openView : new InventoryView(null, this);
    }

    public void closeInventory() {
        if (openView != null) {
            server.log("[" + name + "] closes menu " + openView.getTitle());
            openView = null;
        }
    }

    public Spigot spigot() {
        return new Spigot();
    }

    public class Spigot {
        /** Prints each component's text and the command that a click on it runs. */
        public void sendMessage(BaseComponent... components) {
            for (BaseComponent component : components) {
                String click = component.getClickEvent() == null ? "" : " {click: " + component.getClickEvent().getValue() + "}";
                server.log("[" + name + "] " + component.toPlainText() + click);
            }
        }
    }
}
