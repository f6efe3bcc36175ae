package com.lannovio.tntrun;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class XPCommand implements CommandExecutor{

	/**
	 * A separate Stats instance from the one in Main, with its own connection.
	 */
	Stats stats = new Stats();
	
	/**
	 * Only ops with debug true get a response; other non-ops get no reply at all. It always acts
	 * on the sender, so it is for players only. args[1] must be a whole number even for reset, or
	 * the syntax line is shown.
	 */
	public boolean onCommand(CommandSender sender, Command cmd, String commandLabel, String[] args) {
		if (!(sender instanceof Player)) {
			sender.sendMessage("§8§l>> §cAction impossible !");
			return true;
		}
		Player p = (Player) sender;
		if (p.isOp()) {
			if (Main.getInstance().getConfig().getBoolean("debug")) {
				if (args.length != 2 || !args[1].matches("-?\\d{1,9}")) {
					p.sendMessage("§8§l>> §cSyntaxe: §7/xp <add/remove/reset> <int>");
				}else {
					String type = args[0];
					int amount = Integer.parseInt(args[1]);
					// Lancement de la méthode de connexion à la DB
					stats.ConnectToDb(Main.getInstance().getConfig().getString("MySQL.url"), Main.getInstance().getConfig().getString("MySQL.port"), Main.getInstance().getConfig().getString("MySQL.name"), Main.getInstance().getConfig().getString("MySQL.user"), Main.getInstance().getConfig().getString("MySQL.password"));
					// A fresh connection is opened on every command and replaces this instance's
					// previous one. An unknown type still connects, then does nothing.
					if (type.equalsIgnoreCase("add")) {
						// Lancement de la méthode d'ajout d'expérience avec les paramètres du joueur et leur entrée
						stats.addXP(p.getName(), amount);
					}
					if (type.equalsIgnoreCase("remove")) {
						// Lancement de la méthode de retrait d'expérience avec les paramètres du joueur et leur entrée
						stats.removeXP(p.getName(), amount);
					}
					if (type.equalsIgnoreCase("reset")) {
						stats.resetXP(p.getName());
					}
				}
			}else {
				// Cas ou le debug-mode est sur off
				p.sendMessage("§8§l>> §cAction impossible !");
			}
		}
		return true;
	}

}
