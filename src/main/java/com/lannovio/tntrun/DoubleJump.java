/*
 * Turns a flight toggle into a limited double jump. Every toggle is cancelled and flight revoked.
 * Then, outside creative mode and the WAITING, STARTING and COUNTING states, one charge is taken
 * from the shared Main.dj count and the player is pushed along their look direction. givePaper
 * shows the remaining count as a paper stack in hotbar slot 4, or a barrier at zero. Game fills
 * Main.dj when play starts.
 */
package com.lannovio.tntrun;

import org.bukkit.GameMode;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerToggleFlightEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.util.Vector;

public class DoubleJump implements Listener {
	@EventHandler
	public void onFlightAttempt(PlayerToggleFlightEvent e) {
		Player p = e.getPlayer();
		// Cancelling first means the toggle never leaves the player flying, even when no jump is
		// granted.
		e.setCancelled(true);
		p.setAllowFlight(false);
		if(p.getGameMode() == GameMode.CREATIVE) return;
		// Only states outside these three, such as INGAME, reach the charge check.
		if(Main.state == State.WAITING || Main.state == State.STARTING || Main.state == State.COUNTING) return;
		if(canDoubleJump(p)) {
			p.setFlying(false);
			p.setAllowFlight(false);
			// Runs after canDoubleJump has already decremented, so it shows the new count: 2
			// charges before the jump leave one paper.
			givePaper(p);
			try {
				p.setVelocity(new Vector(p.getLocation().getX(), 1.0D, p.getLocation().getZ()));
				// The push is the look direction times 1.5; looking level gives horizontal speed
				// 1.5 and no lift.
				p.setVelocity(p.getLocation().getDirection().multiply(1.5D));
			} catch (Exception ex) { }
		}
	}

	@SuppressWarnings("deprecation")
	public void givePaper(Player p) {
		// Players with no Main.dj entry keep their inventory unchanged.
		if(Main.dj.containsKey(p)) {
			if(Main.dj.get(p) == 3) {
				// The whole inventory is cleared, so slot 4 is the only item left afterwards.
				p.getInventory().clear();
				ItemStack i = new ItemStack(Material.PAPER);
				ItemMeta im = i.getItemMeta();
				im.setDisplayName("§8§l>> §eDouble-saut: §63 restants");
				i.setItemMeta(im);
				i.setAmount(3);
				p.getInventory().setItem(4, i);
			} else if(Main.dj.get(p) == 2) {
				p.getInventory().clear();
				ItemStack i = new ItemStack(Material.PAPER);
				ItemMeta im = i.getItemMeta();
				im.setDisplayName("§8§l>> §eDouble-saut: §62 restants");
				i.setItemMeta(im);
				i.setAmount(2);
				p.getInventory().setItem(4, i);
			} else if(Main.dj.get(p) == 1) {
				p.getInventory().clear();
				ItemStack i = new ItemStack(Material.PAPER);
				ItemMeta im = i.getItemMeta();
				im.setDisplayName("§8§l>> §eDouble-saut: §61 restant");
				i.setItemMeta(im);
				i.setAmount(1);
				p.getInventory().setItem(4, i);
			} else {
				p.getInventory().clear();
				ItemStack i = new ItemStack(Material.BARRIER);
				ItemMeta im = i.getItemMeta();
				im.setDisplayName("§8§l>> §eDouble-saut: §60 restants");
				i.setItemMeta(im);
				i.setAmount(1);
				p.getInventory().setItem(4, i);
			}
		}
	}

	/**
	 * Spends one charge as a side effect when it returns true. Counts 1, 2 or 3 drop by one, so 3
	 * becomes 2. A count of 0, an absent player, or any other value returns false and changes
	 * nothing.
	 */
	public boolean canDoubleJump(Player p) {
		if(Main.dj.containsKey(p)) {
			if(Main.dj.get(p) == 3 || Main.dj.get(p) == 2 || Main.dj.get(p) == 1) {
				Main.dj.put(p, (Main.dj.get(p) - 1));
				return true;
			} else if(Main.dj.get(p) == 0) {
				return false;
			}
		}
		return false;
	}
}
