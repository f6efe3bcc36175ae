// Stand-in for the Bukkit 1.8 API (stubs/): only what TNTRun calls; the server behind it is host.Host.
package org.bukkit;

import java.util.Collection;

import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.messaging.Messenger;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scoreboard.ScoreboardManager;

public interface Server {
	Collection<? extends Player> getOnlinePlayers();
	int getMaxPlayers();
	World getWorld(String name);
	BukkitScheduler getScheduler();
	ScoreboardManager getScoreboardManager();
	Player getPlayer(String name);
	int broadcastMessage(String message);
	void shutdown();
	PluginManager getPluginManager();
	Messenger getMessenger();
}
