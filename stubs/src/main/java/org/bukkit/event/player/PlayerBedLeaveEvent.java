// Stand-in for the Bukkit API (org.bukkit.event.player.PlayerBedLeaveEvent).
package org.bukkit.event.player;

import org.bukkit.entity.Player;

public class PlayerBedLeaveEvent extends PlayerEvent {
    public PlayerBedLeaveEvent(Player who) {
        super(who);
    }
}
