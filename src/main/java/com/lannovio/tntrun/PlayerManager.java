/*
 * Builds per-player text and items: a rank label chosen from permission nodes, and a four-page
 * guide book written in French. ScoreboardManagement uses the rank label on the sidebar.
 */
package com.lannovio.tntrun;

import java.util.ArrayList;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.BookMeta;

public class PlayerManager {

	/**
	 * VIP+ is tested first, so a player holding both permissions is shown as VIP+. With neither
	 * permission the label is "Aucun". The label keeps a leading and trailing space because
	 * callers append it directly after "Grade:".
	 */
	public String getRank(Player p) {
		if (p.hasPermission("server.vipplus.all")) {
			return " §6VIP§b+§6 ";
		}else
			if (p.hasPermission("server.vip.all")) {
				return " §eVIP ";
			}else {
				return " §7Aucun ";
			}
	}
	
	/**
	 * Returns nothing. It puts the book into hotbar slot 0 and replaces whatever was there.
	 */
	public void getBook(Player p) {
		ItemStack book = new ItemStack(Material.WRITTEN_BOOK, 1);
		// The meta of a WRITTEN_BOOK stack is a BookMeta, so this cast holds for the item built
		// above.
		BookMeta bm = (BookMeta) book.getItemMeta();
		//titre
		bm.setTitle("§8§l>> §4§lTNT§fRun");
		//contenu
		ArrayList<String> pages = new ArrayList<String>();
		// The first page lists the topics of the three pages that follow it, in the same order.
		pages.add("§7§m------------------\n§8§l       >> §4§lTNT§8Run\n§7§m------------------\n\n"
				+ "§r1 - Comment jouer ?§r\n\n" + "2 - Points d'expérience\n\n" + "§r3 - Avantages VIP\n\n\n\n\n§8§l>> §cBon jeu !");
		pages.add("§8§l>> §2Comment jouer ?\n\n"
				+ "§0Vous allez être téléporté sur une carte, les blocs vont disparaîtres sous vos pieds, ne tombez pas !");
		pages.add("§8§l>> §2Points d'expérience\n\n" + 
				"§0Lorsque vous perdez ou gagnez une partie, vous obtenez ou perdez de l'expérience.\n" + 
				"Pour voir votre niveau, écrivez simplement dans le tchat de la partie !");
		pages.add("§8§l>> §2Avantages VIP\n\n"
				+ "§0Lorsque vous êtes §eVIP§0, vous avez §c2 §0double sauts, et vous gagnez §c15XP §0par victoire\n\n"
				+ "§0Lorsque vous êtes §eVIP§b+§0, vous avez §c3 §0double sauts, et vous gagnez §c20XP §0par victoire");
		bm.setPages(pages);
		bm.setAuthor("§cjdoe");
		
		book.setItemMeta(bm);
		p.getInventory().setItem(0, book);
	}
}
