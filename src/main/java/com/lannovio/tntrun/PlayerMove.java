package com.lannovio.tntrun;

import java.sql.SQLException;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerMoveEvent;

public class PlayerMove implements Listener {

	Game game = new Game();

	@EventHandler
	public void onMove(PlayerMoveEvent e) throws SQLException {
		Player p = e.getPlayer();
		// Only runners in a match leave a trail; spectators and lobby players never do.
		if(Main.state != State.INGAME || !Main.players.contains(p)) return;

		// Le bloc sous les pieds disparaît 10 ticks plus tard
		final Block block = e.getTo().clone().subtract(0, 1, 0).getBlock();
		// 10 ticks is half a second at 20 ticks per second, so the runner can step off first.
		Bukkit.getScheduler().runTaskLater(Main.getInstance(), new Runnable() {

			@Override
			public void run() {
				block.setType(Material.AIR);
			}
		}, 10);

		// DoubleJump coupe le vol après chaque saut : on le rend tant qu'il reste des double-sauts
		if(Main.dj.get(p) > 0) {
			p.setAllowFlight(true);
		}

		// Tombé dans le vide
		if(e.getTo().getY() < 0) {
			game.eliminatePlayer(p);
		}
	}
}
