/*
 * Builds teleport targets from the plugin config. Each getter reads a world name and x, y, z under
 * one section ("lobby" or "arena") on every call and returns a new Location with zero yaw and
 * pitch.
 */
package com.lannovio.tntrun;

import org.bukkit.Bukkit;
import org.bukkit.Location;

public class ArenaManager {

	public Location getLobby() {

		// Bukkit.getWorld returns null for an unknown or unloaded world name, so a bad
		// "lobby.world" value gives a Location with no world.
		return new Location(Bukkit.getWorld(Main.getInstance().getConfig().getString("lobby.world"))
				, Main.getInstance().getConfig().getDouble("lobby.x"), Main.getInstance().getConfig().getDouble("lobby.y"), Main.getInstance().getConfig().getDouble("lobby.z"));
	}

	public Location getMap() {

		return new Location(Bukkit.getWorld(Main.getInstance().getConfig().getString("arena.world"))
				, Main.getInstance().getConfig().getDouble("arena.x"), Main.getInstance().getConfig().getDouble("arena.y"), Main.getInstance().getConfig().getDouble("arena.z"));
	}
}
