// Stand-in for the Bukkit 1.8 API (stubs/): only what TNTRun calls; the server behind it is host.Host.
package org.bukkit.event.player;

import org.bukkit.entity.Player;

public class PlayerDropItemEvent extends PlayerEvent {

	public PlayerDropItemEvent(Player player) {
		super(player);
	}
}
