// Stand-in for the Bukkit API (org.bukkit.event.player.PlayerBedEnterEvent).
package org.bukkit.event.player;

import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;

/**
 * Unlike Bukkit's, it has no bed or bed-enter result.
 */
public class PlayerBedEnterEvent extends PlayerEvent implements Cancellable {
    private boolean cancel;

    public PlayerBedEnterEvent(Player who) {
        super(who);
    }

    @Override
    public boolean isCancelled() {
        return cancel;
    }

    @Override
    public void setCancelled(boolean cancel) {
        this.cancel = cancel;
    }
}
