// Stand-in for the Bukkit API (org.bukkit.inventory.InventoryView): what a player has open; with no menu, his own inventory.
package org.bukkit.inventory;

import org.bukkit.entity.HumanEntity;

public class InventoryView {
    private final Inventory top;
    private final HumanEntity player;

    /** top is null for the player's own inventory, titled "Crafting". */
    public InventoryView(Inventory top, HumanEntity player) {
        this.top = top;
        this.player = player;
    }

    public HumanEntity getPlayer() {
        return player;
    }

    public String getTitle() {
        return top == null ? "Crafting" : top.title;
    }
}
