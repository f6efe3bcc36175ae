/*
 * Handles joins, login checks and quits around the match state kept in Main.state. A join in
 * WAITING or COUNTING sends the player to the lobby. Once the online count reaches min-players, it
 * creates a new Game and starts its countdown. Logins during STARTING, INGAME or ENDING are
 * refused. A quit during STARTING or INGAME may cost 5 XP and can end the match through the same
 * Game field. One second after any quit, a COUNTING phase short of min-players is cancelled.
 */
package com.lannovio.tntrun;

import java.sql.SQLException;

import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerLoginEvent;
import org.bukkit.event.player.PlayerQuitEvent;

public class JQListener implements Listener {

	ScoreboardManagement scoreboardManager = new ScoreboardManagement();
	ArenaManager arenaManager = new ArenaManager();
	/**
	 * Replaced each time a countdown starts, so onQuit always cancels or ends the latest Game.
	 */
	Game game = new Game();
	Stats stats = new Stats();
	PlayerManager playerManager = new PlayerManager();

	@EventHandler(priority = EventPriority.HIGHEST)
	public void onJoin(PlayerJoinEvent e) {

		final Player p = e.getPlayer();

		int max = Bukkit.getMaxPlayers();
		int now = Bukkit.getServer().getOnlinePlayers().size();

		// Delayed 10 ticks before resetting the player, giving them the book and making sure a
		// database row exists for their name.
		Bukkit.getScheduler().runTaskLater(Main.getInstance(), new Runnable() {

			@Override
			public void run() {
				p.setGameMode(GameMode.ADVENTURE);
				// Allowing flight lets a double tap fire PlayerToggleFlightEvent, which DoubleJump
				// turns into a jump.
				p.setAllowFlight(true);
				p.getInventory().clear();
				playerManager.getBook(p);
				
				// Connexion

				stats.ConnectToDb(Main.getInstance().getConfig().getString("MySQL.url"), Main.getInstance().getConfig().getString("MySQL.port"),
						Main.getInstance().getConfig().getString("MySQL.name"), Main.getInstance().getConfig().getString("MySQL.user"), Main.getInstance().getConfig().getString("MySQL.password"));
				
				stats.doesPlayerIsInDb(p.getName()); 
				
			}
		}, 10);

		if(Main.state.equals(State.WAITING) || Main.state.equals(State.COUNTING)) {
			for(Player all : Bukkit.getOnlinePlayers()) {
				scoreboardManager.send(all);
			}

			e.setJoinMessage("§4§lTNT§fRun §7§l>> §a" + p.getName() + " §ea rejoint la partie §7(§c" + now + "§7/§c" + max + "§7)");
			
			p.teleport(arenaManager.getLobby());

			// With min-players 2, the second join starts the countdown; later joins see COUNTING
			// and start nothing new.
			if(now >= Main.getInstance().getConfig().getInt("min-players"))
				if (Main.state != State.COUNTING) {
					game = new Game();
					game.startCountdown();
					Main.state = State.COUNTING;
				}
		}
	}

	@EventHandler
	public void onPreJoin(PlayerLoginEvent e) {
		// Late arrivals are kicked because runners are only counted at the start and spectators
		// get no setup.
		if(Main.state.equals(State.INGAME) || Main.state.equals(State.ENDING)
				|| Main.state.equals(State.STARTING)) {
			e.disallow(PlayerLoginEvent.Result.KICK_OTHER, "§7§l>> §eLa partie est déjà en cours !");
		}
	}

	@EventHandler
	public void onQuit(PlayerQuitEvent e) throws SQLException {
		// An empty quit message hides the default leave line.
		e.setQuitMessage("");

		if(Main.state == State.INGAME || Main.state == State.STARTING) {
			// Leaving during the match counts as a loss and costs 5 XP; an eliminated spectator has
			// already lost them.
			boolean runner = Main.players.remove(e.getPlayer());
			
			// In STARTING no runner is listed yet, so anyone leaving then is charged 5 XP.
			if(runner || Main.state == State.STARTING) {
				// stats
				
				stats.ConnectToDb(Main.getInstance().getConfig().getString("MySQL.url"), Main.getInstance().getConfig().getString("MySQL.port"),
						Main.getInstance().getConfig().getString("MySQL.name"), Main.getInstance().getConfig().getString("MySQL.user"), Main.getInstance().getConfig().getString("MySQL.password"));
				
				stats.removeXP(e.getPlayer().getName(), 5);
			}
			
			// One player left ends the game with them as winner; zero closes the arena. Runners are
			// only listed from INGAME on.
			if(Main.state == State.INGAME && Main.players.size() == 1) {
				// endGame treats the one remaining listed runner as the winner.
				game.endGame();
			} else if(Main.state == State.INGAME && Main.players.size() == 0) {
				game.returnToFallbackServer();
			}
		}

		// scoreboard update

		Bukkit.getScheduler().scheduleSyncDelayedTask(Main.getInstance(), new Runnable() {

			@Override
			public void run() {
				// Runs 20 ticks after the quit, so the scoreboard and player count are rebuilt
				// once the player has left.
				for (Player all : Bukkit.getOnlinePlayers()) {
					scoreboardManager.send(all);
				}
				

				// Below min-players the countdown stops and state returns to WAITING.
				if(Main.state == State.COUNTING && (Bukkit.getOnlinePlayers().size() < Main.getInstance().getConfig().getInt("min-players"))) {
					Bukkit.broadcastMessage("§4§lTNT§fRun §8§l>> §ePas assez de joueurs pour commencer la partie !");
					Bukkit.broadcastMessage("§4§lTNT§fRun §8§l>> §eCompte à rebours annulé !");
					// Stops the countdown of the Game stored at join, and the next qualifying join
					// starts a fresh one.
					Bukkit.getScheduler().cancelTask(game.task);
					Main.state = State.WAITING;	
				}
			}

		}, 20);
	}
}
