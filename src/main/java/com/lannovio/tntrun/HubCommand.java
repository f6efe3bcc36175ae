/*
 * Builds a BungeeCord plugin message of two UTF strings, the Connect subchannel and then the
 * target server, and sends it through the player so the proxy moves that player.
 */
package com.lannovio.tntrun;

import com.google.common.io.ByteArrayDataOutput;
import com.google.common.io.ByteStreams;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class HubCommand implements CommandExecutor {

	/**
	 * Sends the sender to the fallback-server-name server through BungeeCord.
	 */
	public boolean onCommand(CommandSender sender, Command cmd, String commandLabel, String[] args) {
		// A sender that is not a player, such as the console, makes this cast throw
		// ClassCastException.
		Player p = (Player) sender;
		ByteArrayDataOutput out = ByteStreams.newDataOutput();
		out.writeUTF("Connect");
		out.writeUTF(Main.getInstance().getConfig().getString("fallback-server-name"));
		p.sendPluginMessage(Main.getInstance(), "BungeeCord", out.toByteArray());
		return true;
	}

}
