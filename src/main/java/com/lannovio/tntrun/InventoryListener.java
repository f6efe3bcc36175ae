package com.lannovio.tntrun;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;

public class InventoryListener implements Listener{

	/**
	 * Every click is cancelled, in every inventory and game state.
	 */
	@EventHandler
	public void onclick(InventoryClickEvent e) {
		// The rules book (slot 0) and the double-jump counter (slot 4) stay in place.
		e.setCancelled(true);
	}
}
