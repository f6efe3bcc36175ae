/*
 * Holds a title and subtitle pair and shows it to one player, or through broadcast to each player
 * online at the time of the call.
 */
package com.lannovio.tntrun;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

public class Title {

	String title;
	String subtitle;

	public Title(String title, String subtitle) {
		this.title = title;
		this.subtitle = subtitle;
	}

	@SuppressWarnings("deprecation")
	public void send(Player p) {
		p.sendTitle(title, subtitle);
	}

	public void broadcast() {
		for(Player all : Bukkit.getOnlinePlayers()) {
			send(all);
		}
	}
}
