package com.lannovio.tntrun;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.FoodLevelChangeEvent;

public class WorldListener implements Listener{

	/**
	 * Applies to every entity and every kind of damage.
	 */
	@EventHandler
	public void ondamage(EntityDamageEvent e) {
		// No death is handled, so a runner dropping from layer to layer takes no damage.
		e.setCancelled(true);
	}

	/**
	 * Hunger never changes for anyone, lobby or match.
	 */
	@EventHandler
	public void onfoodchange(FoodLevelChangeEvent e) {
		e.setCancelled(true);
	}
}
