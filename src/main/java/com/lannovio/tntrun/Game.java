/*
 * Runs one match through its phases with Bukkit repeating tasks and the shared Main.state,
 * Main.players and Main.dj. startCountdown ticks once per second and calls beginMatch at zero.
 * beginMatch teleports everyone to the arena and runs a short start countdown, then switches to
 * INGAME, lists the runners and hands out double-jump charges. eliminatePlayer drops a runner and
 * takes 5 XP; once one runner remains it calls endGame. endGame pays the winner, moves them to the
 * end location and, 200 ticks later, sends everyone to the fallback server and shuts it down.
 */
package com.lannovio.tntrun;

import com.google.common.io.ByteArrayDataOutput;
import com.google.common.io.ByteStreams;

import java.sql.SQLException;

import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Sound;
import org.bukkit.entity.Player;

@SuppressWarnings("deprecation")
public class Game {

	/**
	 * Never reset, so each countdown needs a fresh Game. The first tick makes this 30, which
	 * matches no branch, so messages run from 29 down to 1 and teleport happens on the 31st tick.
	 */
	int time = 31;
	/**
	 * Ticks show 3, 2 and 1, and the fourth tick reaches 0 and starts play.
	 */
	int startingTime = 4;

	/**
	 * Task ids are kept so each runnable can cancel itself; JQListener also cancels task when too
	 * few players remain.
	 */
	int task;
	int startingTask;

	PlayerManager playerManager = new PlayerManager();
	ArenaManager arenaManager = new ArenaManager();
	ScoreboardManagement scoreboardManager = new ScoreboardManagement();
	DoubleJump doubleJump = new DoubleJump();
	Stats stats = new Stats();

	/**
	 * Waits 20 ticks, then repeats every 20 ticks, about one second each at normal server speed.
	 */
	public void startCountdown() {
		task = Bukkit.getScheduler().scheduleSyncRepeatingTask(Main.getInstance(), new Runnable() {

			@Override
			public void run() {

				time--;

				if(time == 0) {
					Title t = new Title("§4§lTNT§fRun §8§l>>", "§7§oDémarrage...");
					t.broadcast();
					for(Player all : Bukkit.getOnlinePlayers()) {
						all.playSound(all.getLocation(), Sound.ENDERMAN_TELEPORT, 1, 1);
						scoreboardManager.send(all);
					}
					Bukkit.broadcastMessage("§4§lTNT§fRun §8§l>> §eTéléportation...");
					// STARTING makes JQListener refuse logins, and DoubleJump ignores toggles in
					// this state.
					Main.state = State.STARTING;
					beginMatch();
					// beginMatch only schedules its own task and returns, so this cancel stops the
					// countdown right away.
					Bukkit.getScheduler().cancelTask(task);
				} else if(time == 15) {
					Bukkit.broadcastMessage("§4§lTNT§fRun §8§l>> §eTéléportation dans §a" + time + " §esecondes");
				} else if(time > 15 && time < 30) {
					Bukkit.broadcastMessage("§4§lTNT§fRun §8§l>> §eTéléportation dans §a" + time + " §esecondes");
				} else if(time < 15 && time != 1) {
					Title t = new Title("§4§lTNT§fRun §8§l>>", "§eTéléportation dans §6" + time + " §esecondes");
					t.broadcast();
					Bukkit.broadcastMessage("§4§lTNT§fRun §8§l>> §eTéléportation dans §a" + time + " §esecondes");
					for(Player all : Bukkit.getOnlinePlayers()) {
						all.playSound(all.getLocation(), Sound.ORB_PICKUP, 1, 1);
					}
				} else if(time == 1) {
					Title t = new Title("§4§lTNT§fRun §8§l>>", "§eTéléportation dans §6" + time + " §eseconde");
					t.broadcast();
					Bukkit.broadcastMessage("§4§lTNT§fRun §8§l>> §eTéléportation dans §a" + time + " §eseconde");
					for(Player all : Bukkit.getOnlinePlayers()) {
						all.playSound(all.getLocation(), Sound.ORB_PICKUP, 1, 1);
					}
				}

			
			}
		
		}, 20 /* délais de départ */, 20 /* délais de retour */);
	
	}
	
	public void beginMatch() {
		// Each player is made visible to every other, including themselves, so anyone hidden
		// earlier shows in the arena.
		for(Player all : Bukkit.getOnlinePlayers()) {
			all.teleport(arenaManager.getMap());
			for(Player all2 : Bukkit.getOnlinePlayers()) {
				all.showPlayer(all2);
			}
		}
		
		startingTask = Bukkit.getScheduler().scheduleSyncRepeatingTask(Main.getInstance(), new Runnable() {
			
			@Override
			public void run() {
				startingTime--;
				
				if(startingTime == 0) {
					Main.state = State.INGAME;
					// Runners are only listed here, so quits before this point never touch
					// Main.players.
					Main.players.addAll(Bukkit.getOnlinePlayers());
			
					
					for(Player all : Main.players) {
						// vipplus is checked first, so a player with both permissions gets 3
						// charges, vip gets 2 and everyone else 1.
						if(all.hasPermission("server.vipplus.all")) {
							Main.dj.put(all, 3);
							doubleJump.givePaper(all);
						} else if(all.hasPermission("server.vip.all")) {
							Main.dj.put(all, 2);
							doubleJump.givePaper(all);
						} else {
							Main.dj.put(all, 1);
							doubleJump.givePaper(all);
						}
					}
					
					Title t = new Title("§4§lTNT§fRun §8§l>>", "§aBonne chance !");
					t.broadcast();
					
					Bukkit.broadcastMessage("§4§lTNT§fRun §8§l>> §aBonne chance !");
					
					for(Player all : Bukkit.getOnlinePlayers()) {
						scoreboardManager.send(all);
					}
					
					Bukkit.getScheduler().cancelTask(startingTask);
				} else {
					Title t = new Title("§c" + startingTime, "");
					t.broadcast();
					Bukkit.broadcastMessage("§4§lTNT§fRun §8§l>> §eDémarrage dans §a" + startingTime + " §eseconde(s)");
				}
				
			}
		}, 20, 20);
	}

	@SuppressWarnings("deprecation")
	public void eliminatePlayer(Player p) throws SQLException {
		p.teleport(arenaManager.getMap());
		Main.players.remove(p);
		
		// stats
		stats.ConnectToDb(Main.getInstance().getConfig().getString("MySQL.url"), Main.getInstance().getConfig().getString("MySQL.port"),
				Main.getInstance().getConfig().getString("MySQL.name"), Main.getInstance().getConfig().getString("MySQL.user"), Main.getInstance().getConfig().getString("MySQL.password"));
		
		stats.removeXP(p.getName(), 5);
		
		// Only exactly one remaining runner ends the match; with 3 runners, one fall leaves 2 and
		// play goes on.
		if(Main.players.size() != 1) {
			Title t = new Title("§4§lTNT§fRun §8§l>>", "§cVous avez perdu :(");
			t.send(p);
			Bukkit.broadcastMessage("§4§lTNT§fRun §8§l>> §e" + p.getName() + " §fest tombé !");

			for(Player all : Bukkit.getOnlinePlayers()) {
				scoreboardManager.send(all);
			}
			
			p.sendMessage("§8§l>> §cVous êtes désormais spectateur !");
			p.setGameMode(GameMode.SPECTATOR);
		} else {
			// p is already removed, so index 0 in endGame is the last runner and not p.
			endGame();
			p.setGameMode(GameMode.SPECTATOR);
		}
	}

	/**
	 * Requires at least one listed runner, since index 0 is taken as the winner. The winner earns
	 * 20, 15 or 10 XP by permission, checked in the same order as the jump charges.
	 */
	public void endGame() {
		Main.state = State.ENDING;

		Title t = new Title("§8§l>> §6Fin de la partie", "§eGagnant(e): §7" + Main.players.get(0).getName());
		t.broadcast();
		
		// stats
		
		if(Main.players.get(0).hasPermission("server.vipplus.all")) {
			stats.ConnectToDb(Main.getInstance().getConfig().getString("MySQL.url"), Main.getInstance().getConfig().getString("MySQL.port"),
					Main.getInstance().getConfig().getString("MySQL.name"), Main.getInstance().getConfig().getString("MySQL.user"), Main.getInstance().getConfig().getString("MySQL.password"));
			
			stats.addXP(Main.players.get(0).getName(), 20);
		} else if(Main.players.get(0).hasPermission("server.vip.all")){
			stats.ConnectToDb(Main.getInstance().getConfig().getString("MySQL.url"), Main.getInstance().getConfig().getString("MySQL.port"),
					Main.getInstance().getConfig().getString("MySQL.name"), Main.getInstance().getConfig().getString("MySQL.user"), Main.getInstance().getConfig().getString("MySQL.password"));
			
			stats.addXP(Main.players.get(0).getName(), 15);
		} else {
			stats.ConnectToDb(Main.getInstance().getConfig().getString("MySQL.url"), Main.getInstance().getConfig().getString("MySQL.port"),
					Main.getInstance().getConfig().getString("MySQL.name"), Main.getInstance().getConfig().getString("MySQL.user"), Main.getInstance().getConfig().getString("MySQL.password"));

			stats.addXP(Main.players.get(0).getName(), 10);
		}
		
		for(Player all : Bukkit.getOnlinePlayers()) {
			scoreboardManager.send(all);
		}
		
		Bukkit.broadcastMessage("§4§lTNT§fRun §8§l>> §e" + Main.players.get(0).getName() + " §fa gagné la partie !");
		Main.players.get(0).setGameMode(GameMode.SPECTATOR);
		Main.players.get(0).setFlying(true);
		
		// Called with one runner listed, so only the winner is moved to the configured "end"
		// location.
		for(Player all : Main.players) {
			all.teleport(new Location(Bukkit.getWorld(Main.getInstance().getConfig().getString("end.world")),
					Main.getInstance().getConfig().getDouble("end.x"), Main.getInstance().getConfig().getDouble("end.y"),
					Main.getInstance().getConfig().getDouble("end.z")));
		}
		
		// The payload is the BungeeCord "Connect" subchannel followed by the target server name
		// from "fallback-server-name".
		ByteArrayDataOutput out = ByteStreams.newDataOutput();
		out.writeUTF("Connect");
		out.writeUTF(Main.getInstance().getConfig().getString("fallback-server-name"));

		// 200 ticks, about ten seconds, lets the end title and message be seen before players are
		// moved.
		Bukkit.getScheduler().runTaskLater(Main.getInstance(), new Runnable() {

			@Override
			public void run() {
				for(Player all : Bukkit.getOnlinePlayers()) {
					all.sendPluginMessage(Main.getInstance(), "BungeeCord", out.toByteArray());
				}
				
				// Runs after every online player has been sent the connect request.
				Bukkit.shutdown();
			}
			
		}, 200);
		
	}
	
	/**
	 * Closes a match with no winner and no XP changes once the arena has no runners left.
	 */
	public void returnToFallbackServer() {
		Bukkit.broadcastMessage("§4§lTNT§fRun §8§l>> §ePlus de joueurs sur l'arène !");
		Bukkit.broadcastMessage("§4§lTNT§fRun §8§l>> §eFin de la partie !");
		
		Main.state = State.ENDING;
		
		Bukkit.shutdown();
		
		ByteArrayDataOutput out = ByteStreams.newDataOutput();
		out.writeUTF("Connect");
		out.writeUTF(Main.getInstance().getConfig().getString("fallback-server-name"));

		for(Player all : Bukkit.getOnlinePlayers()) {
			all.sendPluginMessage(Main.getInstance(), "BungeeCord", out.toByteArray());
		}
	}
}
