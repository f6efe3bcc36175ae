/*
 * Cancels block breaking and placing for every player not in creative mode, so only builders can
 * change the map.
 */
package com.lannovio.tntrun;

import org.bukkit.GameMode;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;

public class MapProtectEvent implements Listener{

	@EventHandler
	public void onBreak(BlockBreakEvent e) {
		// Only creative players may change the arena.
		if(e.getPlayer().getGameMode() != GameMode.CREATIVE) e.setCancelled(true);
	}

	@EventHandler
	public void onPlace(BlockPlaceEvent e) {
		// Placing follows the same rule as breaking, so survival, adventure and spectator players
		// cannot add blocks.
		if(e.getPlayer().getGameMode() != GameMode.CREATIVE) e.setCancelled(true);
	}
}
