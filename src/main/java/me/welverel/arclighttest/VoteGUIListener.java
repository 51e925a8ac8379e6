package me.welverel.arclighttest;

import java.util.Arrays;
import java.util.List;

import org.bukkit.ChatColor;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;

/**
 * Слушатель кликов в меню голосования
 */
public class VoteGUIListener implements Listener {
    // Colour-stripped titles of the menus that VoteGUI opens
    private static final List<String> VOTE_TITLES = Arrays.asList("Голосование: Дождь", "Голосование: Ночь", "Голосование");

    private final VoteGUI voteGUI;

    public VoteGUIListener(SkipNightRainPlugin plugin, VoteGUI voteGUI) {
        this.voteGUI = voteGUI;
    }

    /**
     * Every click in a vote menu is cancelled, so no item can be taken out, and is handed to
     * VoteGUI with its raw slot. Clicks in other inventories are left alone.
     */
    @EventHandler
    public void onInventoryClick(InventoryClickEvent event) {
        if (!VOTE_TITLES.contains(ChatColor.stripColor(event.getView().getTitle()))) {
            return;
        }
        event.setCancelled(true);
        if (event.getWhoClicked() instanceof Player) {
            voteGUI.handleClick((Player) event.getWhoClicked(), event.getRawSlot());
        }
    }
}
