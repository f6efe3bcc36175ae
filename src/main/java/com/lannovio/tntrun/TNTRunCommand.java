/*
 * Admin command that saves the op's current position into the plugin config under one of three
 * names: arena, lobby or end. Each valid branch writes the world name and the x, y and z values,
 * then saves the file at once. Any other argument, or a wrong number of arguments, shows the
 * syntax line and changes nothing.
 */
package com.lannovio.tntrun;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class TNTRunCommand implements CommandExecutor{

	/**
	 * Positions are taken from a player; the console or a command block gets "Action impossible".
	 * Non-ops only get an info line. It always returns true, so Bukkit never prints the usage text.
	 */
	public boolean onCommand(CommandSender sender, Command cmd, String commandLabel, String[] args) {
		if (!(sender instanceof Player)) {
			sender.sendMessage("§8§l>> §cAction impossible !");
			return true;
		}
		Player p = (Player) sender;
		if (p.isOp()) {
			// Exactly one argument is required.
			if (args.length != 1) {
				p.sendMessage("§8§l>> §cSyntaxe: §7/tntrun <arena/lobby/end> §7- §eDéfini une position");
			}else {
				String type = args[0];
				// Matching ignores case, so "ARENA" selects the same branch as "arena".
				if (type.equalsIgnoreCase("arena")) {
					Main.getInstance().getConfig().set("arena.world", p.getWorld().getName());
					Main.getInstance().getConfig().set("arena.x", p.getLocation().getX());
					// The arena point is stored one block above the player's feet, so standing at
					// y 64.0 saves 65.0. Lobby and end store y unchanged. All coordinates are
					// saved as doubles and replace the integer defaults.
					Main.getInstance().getConfig().set("arena.y", p.getLocation().getY() + 1);
					Main.getInstance().getConfig().set("arena.z", p.getLocation().getZ());
					// Written to disk immediately, so the position survives a restart without any
					// other save.
					Main.getInstance().saveConfig();
					p.sendMessage("§8§l>> §eArène définie à votre position !");
				}else
					if (type.equalsIgnoreCase("lobby")) {
						Main.getInstance().getConfig().set("lobby.world", p.getWorld().getName());
						Main.getInstance().getConfig().set("lobby.x", p.getLocation().getX());
						Main.getInstance().getConfig().set("lobby.y", p.getLocation().getY());
						Main.getInstance().getConfig().set("lobby.z", p.getLocation().getZ());
						Main.getInstance().saveConfig();
						p.sendMessage("§8§l>> §eLobby défini à votre position !");
					}else
						if (type.equalsIgnoreCase("end")) {
							Main.getInstance().getConfig().set("end.world", p.getWorld().getName());
							Main.getInstance().getConfig().set("end.x", p.getLocation().getX());
							Main.getInstance().getConfig().set("end.y", p.getLocation().getY());
							Main.getInstance().getConfig().set("end.z", p.getLocation().getZ());
							Main.getInstance().saveConfig();
							p.sendMessage("§8§l>> §eEnd défini à votre position !");
						}else {
							// An unrecognised position name gets the same syntax line as a wrong
							// argument count.
							p.sendMessage("§8§l>> §cSyntaxe: §7/tntrun <arena/lobby/end> §7- §eDéfini une position");
						}
			}
		}else {
			p.sendMessage("§4§lTNT§fRun §8§l>> §ePlugin par jdoe.");
		}
		return true;
	}

}
