/*
 * Logs each bed entry and bed exit to the plugin logger, including whether the bed entry ended up
 * cancelled. Neither handler changes the event it receives.
 */
package me.welverel.arclighttest;

import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerBedEnterEvent;
import org.bukkit.event.player.PlayerBedLeaveEvent;

/**
 * Слушатель для отладки событий сна
 */
public class SleepDebugListener implements Listener {
    private final SkipNightRainPlugin plugin;
    
    public SleepDebugListener(SkipNightRainPlugin plugin) {
        this.plugin = plugin;
    }
    
    /**
     * MONITOR runs after every other priority, so isCancelled shows the outcome left by all other
     * handlers of the event.
     */
    @EventHandler(priority = EventPriority.MONITOR)
    public void onPlayerBedEnter(PlayerBedEnterEvent event) {
        plugin.getLogger().info("[ОТЛАДКА СНА] Игрок " + event.getPlayer().getName() + " лег в кровать. Отменено: " + event.isCancelled());
    }
    
    @EventHandler(priority = EventPriority.MONITOR)
    public void onPlayerBedLeave(PlayerBedLeaveEvent event) {
        plugin.getLogger().info("[ОТЛАДКА СНА] Игрок " + event.getPlayer().getName() + " проснулся");
    }
}
