// Stand-in for the Bukkit API (org.bukkit.event.weather.ThunderChangeEvent): fired before the world changes; cancelling it keeps the old state.
package org.bukkit.event.weather;

import org.bukkit.World;
import org.bukkit.event.Cancellable;

public class ThunderChangeEvent extends WeatherEvent implements Cancellable {
    private final boolean to;
    private boolean canceled;

    public ThunderChangeEvent(World world, boolean to) {
        super(world);
        this.to = to;
    }

    public boolean toThunderState() {
        return to;
    }

    @Override
    public boolean isCancelled() {
        return canceled;
    }

    @Override
    public void setCancelled(boolean cancel) {
        canceled = cancel;
    }
}
