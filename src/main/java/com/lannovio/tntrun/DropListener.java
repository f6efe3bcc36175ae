/*
 * Cancels every item drop, so players keep whatever the plug-in put in their inventory.
 */
package com.lannovio.tntrun;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerDropItemEvent;

public class DropListener implements Listener{

	@EventHandler
	public void ondrop(PlayerDropItemEvent e) {
		e.setCancelled(true);
	}
}
