/*
 * Decides when to start rain and night votes for each world, leaving the votes themselves to
 * VoteManager. A repeating scheduler task, rebuilt on each reloadSettings call, scans every world
 * for night time. Join, weather and thunder events start rain votes after a one-second delay. The
 * nightVoteProcessed map allows one night trigger roll per world per night: it is set when a night
 * is first seen and cleared when a check finds the world outside the night range. Worlds listed
 * under disabled-worlds in the config are skipped by each handler and by the timer.
 */
package me.welverel.arclighttest;

import java.util.HashMap;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.World;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerBedEnterEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.weather.ThunderChangeEvent;
import org.bukkit.event.weather.WeatherChangeEvent;
import org.bukkit.scheduler.BukkitRunnable;

public class WeatherVoteListener implements Listener {

    private final SkipNightRainPlugin plugin;
    private final VoteManager voteManager;
    /**
     * Keys are world names; a present key means this night's trigger roll was already made,
     * whether or not a vote started.
     */
    private final Map<String, Boolean> nightVoteProcessed = new HashMap<>();
    
    private BukkitRunnable nightCheckTask;
    private int nightCheckIntervalTicks;
    private boolean rainVoteEnabled;
    private boolean nightVoteEnabled;
    private double rainTriggerChance;
    private double nightTriggerChance;


    public WeatherVoteListener(SkipNightRainPlugin plugin, VoteManager voteManager) {
        this.plugin = plugin;
        this.voteManager = voteManager;
        // reloadSettings also schedules the night task, so constructing this listener starts the
        // timer.
        reloadSettings();
    }

    public void reloadSettings() {
        // Cancelling first keeps a reload from leaving two timer tasks running side by side.
        stopNightCheckTask();
        
        // The interval is in ticks with a floor of 20; a configured 5 becomes 20.
        nightCheckIntervalTicks = Math.max(20, plugin.getConfig().getInt("night-check-interval", 100));
        rainVoteEnabled = plugin.getConfig().getBoolean("rain-vote.enabled", true);
        nightVoteEnabled = plugin.getConfig().getBoolean("night-vote.enabled", true);
        // Chances are percentages; a configured 150 is stored as 100 and -3 as 0.
        rainTriggerChance = clampChance(plugin.getConfig().getDouble("rain-vote.trigger-chance", 100.0));
        nightTriggerChance = clampChance(plugin.getConfig().getDouble("night-vote.trigger-chance", 100.0));
        
        nightCheckTask = new BukkitRunnable() {
            @Override
            public void run() {
                for (World world : plugin.getServer().getWorlds()) {
                    if (world == null || isWorldDisabled(world)) {
                        continue;
                    }
                    checkNightTimeForWorld(world);
                }
            }
        };
        // The first delay and the period are both the interval, so the first check comes one
        // interval after a reload.
        nightCheckTask.runTaskTimer(plugin, nightCheckIntervalTicks, nightCheckIntervalTicks);
    }

    public void stopNightCheckTask() {
        if (nightCheckTask != null) {
            nightCheckTask.cancel();
            nightCheckTask = null;
        }
    }

    private double clampChance(double chance) {
        if (chance < 0.0) return 0.0;
        if (chance > 100.0) return 100.0;
        return chance;
    }

    /**
     * A middle value passes with about that percent probability; for 30, it passes when
     * Math.random()*100 lands at or below 30. The early returns make 100 always pass and 0 never
     * pass.
     */
    private boolean shouldTrigger(double chance) {
        if (chance >= 100.0) return true;
        if (chance <= 0.0) return false;
        return (Math.random() * 100.0) <= chance;
    }

    /**
     * Scans every online player, so each call costs time in proportion to the server population.
     */
    private int getPlayersInWorld(World world) {
        int players = 0;
        for (Player player : Bukkit.getOnlinePlayers()) {
            if (player.getWorld().equals(world)) {
                players++;
            }
        }
        return players;
    }
    
    private void checkNightTimeForWorld(World world) {
        String worldName = world.getName();
        long currentTime = world.getTime(); 
        
        // Night runs from time 12600 up to, but not including, 23000; at 23000 the world counts as
        // day and its processed flag is cleared.
        boolean isNight = currentTime >= 12600 && currentTime < 23000;

        if (!isNight) {
            // Clearing on day lets the next night get its own roll.
            nightVoteProcessed.remove(worldName);
            return;
        }
        
        if (!nightVoteEnabled) {
            return;
        }
        
        if (getPlayersInWorld(world) == 0) {
            return;
        }
        
        // A running night vote in this world returns before the world is marked, so the roll is
        // retried on a later check.
        if (voteManager.activeNightVote != null && !voteManager.activeNightVote.isFinished() && 
            voteManager.activeNightVote.world != null && voteManager.activeNightVote.world.equals(world)) {
            return;
        }
        
        if (nightVoteProcessed.containsKey(worldName)) {
            return;
        }

        // The world is marked before rolling, so a failed roll also uses up this night's chance.
        nightVoteProcessed.put(worldName, true);
        if (!shouldTrigger(nightTriggerChance)) {
            plugin.getLogger().fine("[НОЧЬ] Голосование не запущено из-за trigger-chance: " + nightTriggerChance + "%");
            return;
        }
        voteManager.startNightVote(world);
    }

    @EventHandler(priority = EventPriority.MONITOR)
    public void onPlayerJoin(PlayerJoinEvent event) {
        Player player = event.getPlayer();
        World world = player.getWorld();
        
        if (isWorldDisabled(world)) {
            return;
        }
        
        // The count includes the joining player, so this runs only when they are the sole player
        // in that world.
        if (getPlayersInWorld(world) <= 1) {
            Bukkit.getScheduler().runTaskLater(plugin, new Runnable() {
                @Override
                public void run() {
                    checkNightTimeForWorld(world);
                    // Unlike the weather handlers, the rain conditions and the chance roll are
                    // evaluated here, 20 ticks after the join.
                    if (rainVoteEnabled && 
                        (world.hasStorm() || world.isThundering()) && 
                        (voteManager.activeRainVote == null || voteManager.activeRainVote.isFinished()) &&
                        shouldTrigger(rainTriggerChance)) {
                        voteManager.startRainVote(world);
                    }
                }
            }, 20L);
        }
    }

    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onPlayerBedEnter(PlayerBedEnterEvent event) {
    }

    @EventHandler(priority = EventPriority.NORMAL)
    public void onWeatherChange(WeatherChangeEvent event) {
        if (!rainVoteEnabled) {
            return;
        }
        
        // Only a change into rain is handled; weather clearing is ignored.
        if (!event.toWeatherState()) {
            return;
        }
        
        World world = event.getWorld();
        if (isWorldDisabled(world) || getPlayersInWorld(world) == 0) {
            return;
        }
        
        // Any unfinished rain vote blocks a new one, whichever world it belongs to.
        if (voteManager.activeRainVote != null && !voteManager.activeRainVote.isFinished()) {
            return;
        }
        
        if (!shouldTrigger(rainTriggerChance)) {
            return;
        }

        Bukkit.getScheduler().runTaskLater(plugin, new Runnable() {
            @Override
            public void run() {
                // The storm state is read again after 20 ticks, so weather that has already
                // cleared starts no vote.
                if (world.hasStorm() || world.isThundering()) {
                    voteManager.startRainVote(world);
                }
            }
        }, 20L);
    }

    @EventHandler(priority = EventPriority.NORMAL)
    public void onThunderChange(ThunderChangeEvent event) {
        if (!rainVoteEnabled) {
            return;
        }
        
        // Only a change into thunder is handled, with the same checks as onWeatherChange.
        if (!event.toThunderState()) {
            return;
        }
        
        World world = event.getWorld();
        if (isWorldDisabled(world) || getPlayersInWorld(world) == 0) {
            return;
        }
        
        if (voteManager.activeRainVote != null && !voteManager.activeRainVote.isFinished()) {
            return;
        }
        
        if (!shouldTrigger(rainTriggerChance)) {
            return;
        }

        Bukkit.getScheduler().runTaskLater(plugin, new Runnable() {
            @Override
            public void run() {
                if (world.hasStorm() || world.isThundering()) {
                    voteManager.startRainVote(world);
                }
            }
        }, 20L);
    }
    
    private boolean isWorldDisabled(World world) {
        // The list is read from the config on each call instead of being cached by reloadSettings.
        return plugin.getConfig().getStringList("disabled-worlds").contains(world.getName());
    }
}
