/*
 * Builds a new sidebar scoreboard for one player, showing their rank and lines that depend on the
 * global game state in Main. Scores only set the line order, with the highest number at the top.
 * The board is a snapshot, so counts stay fixed until send is called again for that player.
 */
package com.lannovio.tntrun;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.scoreboard.DisplaySlot;
import org.bukkit.scoreboard.Objective;
import org.bukkit.scoreboard.Score;
import org.bukkit.scoreboard.Scoreboard;
import org.bukkit.scoreboard.ScoreboardManager;

public class ScoreboardManagement {

	PlayerManager pm = new PlayerManager();
	
	public void send(Player p) {
		
		ScoreboardManager scoreboardManager = Bukkit.getScoreboardManager();
		
		// A fresh scoreboard on each call means lines from an earlier state never linger. The cost
		// is that every refresh rebuilds the whole board.
		Scoreboard scoreboard = scoreboardManager.getNewScoreboard();
		
		Objective objective = scoreboard.registerNewObjective("test", "dummy");
		
		objective.setDisplaySlot(DisplaySlot.SIDEBAR);
		
		objective.setDisplayName("§8§l>> §4§lTNT§fRun");
	
		// Sidebar entries are keyed by their text, so each line's string must be unique.
		Score ligne1 = objective.getScore("§7§m-----------------");
		ligne1.setScore(10);
		
		Score ligne3 = objective.getScore("§7Grade:§e" + pm.getRank(p));
		ligne3.setScore(9);
		
		// The trailing formatting code makes this separator a different entry from the top one.
		// Without it, both separators would be the same entry and only one would be shown.
		Score ligne4 = objective.getScore("§7§m-----------------§c");
		ligne4.setScore(6);
		
		/* WAITING, COUNTING */
		if (Main.state.equals(State.WAITING) || Main.state.equals(State.COUNTING)) {
			Score ligne5 = objective.getScore("§7Statut: §eEn attente...");
			ligne5.setScore(5);
			
			Score ligne2 = objective.getScore("§7Joueurs: §e" + Bukkit.getServer().getOnlinePlayers().size() + "§7/§e" + Bukkit.getServer().getMaxPlayers());
			ligne2.setScore(8);
		}
		
		/* STARTING */
		if (Main.state.equals(State.STARTING)) {
			Score ligne5 = objective.getScore("§7Statut: §eDémarrage");
			ligne5.setScore(5);
			
			Score ligne2 = objective.getScore("§7Joueurs: §e" + Bukkit.getServer().getOnlinePlayers().size() + "§7/§e" + Bukkit.getServer().getMaxPlayers());
			ligne2.setScore(8);
		}

		/* INGAME */
		if (Main.state.equals(State.INGAME)) {
			Score ligne5 = objective.getScore("§7Statut: §eEn jeu");
			ligne5.setScore(5);
			
			Score ligne2 = objective.getScore("§7En vie: §e" + Main.players.size());
			ligne2.setScore(8);
			
			// Spectators are online players who are not in the alive list. For example, 10 online
			// with 3 alive shows 7.
			Score ligne10 = objective.getScore("§7Spectateurs: §e" + (Bukkit.getOnlinePlayers().size() - Main.players.size()));
			ligne10.setScore(7);
		}

		/* ENDING */
		if (Main.state.equals(State.ENDING)) {
			Score ligne5 = objective.getScore("§7Statut: §eFin");
			ligne5.setScore(5);
		}
		
		// This replaces whatever scoreboard the player was viewing.
		p.setScoreboard(scoreboard);
		
	}

}
