// Stand-in for the Bukkit 1.8 API (stubs/): only what TNTRun calls; the server behind it is host.Host.
package org.bukkit.entity;

import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.plugin.Plugin;
import org.bukkit.scoreboard.Scoreboard;
import org.bukkit.util.Vector;

public interface Player extends CommandSender {
	void sendTitle(String title, String subtitle);
	Location getLocation();
	World getWorld();
	boolean teleport(Location location);
	void setVelocity(Vector velocity);
	void showPlayer(Player player);
	void playSound(Location location, Sound sound, float volume, float pitch);
	void setScoreboard(Scoreboard scoreboard);
	void sendPluginMessage(Plugin source, String channel, byte[] message);
	GameMode getGameMode();
	void setGameMode(GameMode mode);
	void setAllowFlight(boolean flight);
	void setFlying(boolean value);
	PlayerInventory getInventory();
}
