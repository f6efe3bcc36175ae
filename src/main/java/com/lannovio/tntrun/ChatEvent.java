/*
 * Rewrites each chat line's format so the sender's XP in brackets, then their rank text, comes
 * before the name. XP is read from the database through Stats, which is reconnected for every
 * message.
 */
package com.lannovio.tntrun;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.AsyncPlayerChatEvent;

public class ChatEvent implements Listener {
	
	/**
	 * A separate Stats instance, so this listener's connection is not shared with Game or
	 * JQListener.
	 */
	Stats stats = new Stats();
	PlayerManager playerManager = new PlayerManager();

	@EventHandler
	public void onChat(AsyncPlayerChatEvent e) {
		
		Player p = e.getPlayer();
		String msg = e.getMessage();
		
		// Connects with the MySQL settings on each message, before getXP reads by player name. The
		// literal "Aucun" is then cut out of the rank string before it is prepended.
		stats.ConnectToDb(Main.getInstance().getConfig().getString("MySQL.url"), Main.getInstance().getConfig().getString("MySQL.port"),
				Main.getInstance().getConfig().getString("MySQL.name"), Main.getInstance().getConfig().getString("MySQL.user"), Main.getInstance().getConfig().getString("MySQL.password"));
		
		// the format is passed to String.format, so '%' in the message must be escaped
		e.setFormat("[§c" + stats.getXP(p.getName()) + "§f]" + playerManager.getRank(p).replace("Aucun", "") + p.getName() + "§7: §f" + msg.replace("%", "%%"));
	}
}
