// Stand-in for the Bukkit API (org.bukkit.World): a world's clock and weather; weather changes fire their events first.
package org.bukkit;

import org.bukkit.event.weather.ThunderChangeEvent;
import org.bukkit.event.weather.WeatherChangeEvent;

public class World {
    private final String name;
    private long fullTime;
    private boolean storm;
    private boolean thundering;

    public World(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /** The time of day, 0 to 23999. */
    public long getTime() {
        return fullTime % 24000L;
    }

    public long getFullTime() {
        return fullTime;
    }

    public void setFullTime(long time) {
        fullTime = time;
    }

    public boolean hasStorm() {
        return storm;
    }

    public void setStorm(boolean hasStorm) {
        if (storm == hasStorm) {
            return;
        }
        WeatherChangeEvent event = new WeatherChangeEvent(this, hasStorm);
        Bukkit.getServer().getPluginManager().callEvent(event);
        if (!event.isCancelled()) {
            storm = hasStorm;
        }
    }

    public boolean isThundering() {
        return thundering;
    }

    public void setThundering(boolean thundering) {
        if (this.thundering == thundering) {
            return;
        }
        ThunderChangeEvent event = new ThunderChangeEvent(this, thundering);
        Bukkit.getServer().getPluginManager().callEvent(event);
        if (!event.isCancelled()) {
            this.thundering = thundering;
        }
    }

    /** Host: one server tick moves the clock on by one. */
    public void tick() {
        // Only the clock moves per tick; rain and thunder never start or stop by themselves,
        // unlike a Minecraft server, whose weather runs on its own timers.
        fullTime++;
    }

    @Override
    public String toString() {
        return "world " + name + ": time " + getTime() + ", full time " + fullTime + ", storm " + storm + ", thundering " + thundering;
    }
}
