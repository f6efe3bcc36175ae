/*
 * Wraps one JDBC connection to a MySQL table that stores a name, XP and coins for each player.
 * ConnectToDb must run first and blocks the caller. The other writers hand their SQL to Bukkit's
 * async scheduler and return at once. The XP methods first message the online player, then in the
 * background read the current row and write the new value. Most queries switch to the tntrun
 * schema first because they name the table without a schema prefix. getXP is the only method that
 * returns data, and it runs synchronously on the calling thread.
 */
package com.lannovio.tntrun;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

public class Stats {

	/**
	 * Null until ConnectToDb succeeds. Every scheduled task uses this same connection.
	 */
	Connection sql;
	
	// Méthode de connexion à la base MySQL
	public void ConnectToDb(String url, String port, String name, String user, String password) {
		// Load Driver
		try {
			// A missing driver class is only logged, and the connection attempt below still runs.
			Class.forName("com.mysql.jdbc.Driver");
		} catch (ClassNotFoundException e1) {
			System.out.println("[TNTRun] IMPOSSIBLE DE SE CONNECTER A LA BASE MySQL...");
			e1.printStackTrace();
		}
		
		String finalurl = "jdbc:mysql://" + url + ":" + port + "/" + name;
		try {
			// If this fails, sql keeps its earlier value, which is null on the first call.
			sql = DriverManager.getConnection(finalurl, user, password);
			System.out.println("[TNTRun] CONNEXION A LA BASE SQL REUSSIE...");
		} catch (SQLException e) {
			System.out.println("[TNTRun] IMPOSSIBLE DE SE CONNECTER A LA BASE MySQL...");
			e.printStackTrace();
		}
	}
	
	// Méthode d'initialisation de la base SQL
	public void initDb() {	
		// Runs off the main thread, so the server tick does not wait for the database.
		Bukkit.getScheduler().runTaskAsynchronously(Main.getInstance(), new Runnable() {

			public void run() {
				try {
					Statement state = sql.createStatement();
					// IF NOT EXISTS makes repeated calls harmless. All three columns accept NULL,
					// and the table has no key.
					state.executeUpdate("CREATE TABLE IF NOT EXISTS `tntrun`.`tntrun_data` ( `players_name` MEDIUMTEXT NULL, `players_xp` INT NULL, `players_coins` INT NULL);");
					state.close();
				} catch(SQLException e) {
					e.printStackTrace();
				}
			}
			
		});
		// This line prints as soon as the task is queued, before the table statement has run and
		// whatever it returns.
		System.out.println("[TNTRun - SQL] Création / chargement de la table TNTRUN_DATA réussie.");
	}
	
	// Méthode de suppression "sécurité" pour les queries SQL
	public void disableSecurity() {
		// The setting applies only to this connection's session. The later UPDATEs filter on
		// players_name, which is not a key column, and MySQL's safe-updates mode rejects that kind
		// of statement.
		Bukkit.getScheduler().runTaskAsynchronously(Main.getInstance(), new Runnable() {
			
			public void run() {
				try {
					Statement state = sql.createStatement();
					state.executeUpdate("SET SQL_SAFE_UPDATES = 0");
					state.close();
					System.out.println("[TNTRun - SQL] Suppression de la mesure de securité effectuée !");
				} catch (SQLException e) {
					e.printStackTrace();
				}
			}
		});
	}
	
	// Méthode de vérification de l'exsitance d'un joueur donné en paramètre dans la DB
	public void doesPlayerIsInDb(final String player) {
		// Adds a row for the name if none exists and only logs if one does, so calling it on every
		// join leaves one row per name.
		Bukkit.getScheduler().runTaskAsynchronously(Main.getInstance(), new Runnable() {
			
			public void run() {
				try {
					// Query Select
					Statement state = sql.createStatement();
					// Selects the schema because the prepared statements below use the unqualified
					// name tntrun_data.
					state.executeUpdate("USE tntrun");
					PreparedStatement select = sql.prepareStatement("SELECT * FROM tntrun_data WHERE players_name = ?");
					select.setString(1, player);
					ResultSet result = select.executeQuery();
					
					// Si le joueur existe on retourne un message console pour prévenir qu'il existe déjà
					if (result.next()) {
						System.out.println("[TNTRun - SQL] Vérification de l'existance du joueur valide pour: " + player);
					}else {
						// Sinon on crée le joueur
						Statement state2 = sql.createStatement();
						state2.executeUpdate("USE tntrun");
						// A new player starts with 0 XP and 0 coins.
						PreparedStatement insert = sql.prepareStatement("INSERT INTO tntrun_data (players_name, players_xp, players_coins) VALUES (?, 0, 0)");
						insert.setString(1, player);
						insert.executeUpdate();
						insert.close();
						state2.close();
						System.out.println("[TNTRun - SQL] Création du joueur réussie pour: " + player);
					}
					select.close();
					state.close();
				} catch (SQLException e) {
					System.out.println("[TNTRun - SQL] Erreur lors de la vérification du joueur: " + player);
					e.printStackTrace();
				}
			}
		
		});
	}
	
	// Méthode de modification des points d'expérience des joueurs
	public void removeXP(final String player, final int amount) {
		// The player must be online, because getPlayer returns null for a name that is not online.
		// The chat lines are sent at once on the calling thread, before the database is updated.
		Player p = Bukkit.getPlayer(player);
		p.sendMessage("§7§m---------------");
		p.sendMessage("§8§l>> §c-" + amount + " §e§lXP");
		p.sendMessage("§7§m---------------");
		Bukkit.getScheduler().runTaskAsynchronously(Main.getInstance(), new Runnable() {

			public void run() {
				try {
					// Query Select
					Statement state = sql.createStatement();
					state.executeUpdate("USE tntrun");
					PreparedStatement select = sql.prepareStatement("SELECT * FROM tntrun_data WHERE players_name = ?");
					select.setString(1, player);
					ResultSet result = select.executeQuery();
					
					// Si le joueur existe on modifie simplement ses points d'expérience
					if (result.next()) {
						// The stored value can go below zero because nothing clamps it. For
						// example, 20 minus 30 stores -10.
						int beforexp = result.getInt("players_xp");
						int newxp = beforexp - amount;
						state.close();
						select.close();
						// players_name is set to the name it already has, so only players_xp
						// actually changes.
						PreparedStatement state2 = sql.prepareStatement("UPDATE tntrun_data SET players_name = ?, players_xp = ? WHERE players_name = ?");
						state2.setString(1, player);
						state2.setInt(2, newxp);
						state2.setString(3, player);
						state2.executeUpdate();
						System.out.println("[TNTRun - SQL] Suppresion de " + amount + " points d'XP au joueur " + player);
						state2.close();
					}else {
						// Sinon on affiche un message d'erreur
						System.out.println("[TNTRun - SQL] Erreur lors de la modification du joueur: " + player);
						select.close();
						state.close();
					}
				} catch (SQLException e) {
					System.out.println("[TNTRun - SQL] Erreur lors de la modification du joueur: " + player);
					e.printStackTrace();
				}
			}
			
		});
	}
	
	// Méthode de remise à 0 de l'expérience du joueur concerné
	public void resetXP(final String player) {
		Player p = Bukkit.getPlayer(player);
		p.sendMessage("§7§m---------------");
		p.sendMessage("§8§l>> §cRemise à zéro de l'XP");
		p.sendMessage("§7§m---------------");
		// Sets the value without reading it first. A name with no row matches nothing and changes
		// nothing.
		Bukkit.getScheduler().runTaskAsynchronously(Main.getInstance(), new Runnable() {

			public void run() {
				try {
					Statement state = sql.createStatement();
					state.executeUpdate("USE tntrun");
					PreparedStatement update = sql.prepareStatement("UPDATE tntrun_data SET players_name = ?, players_xp = 0 WHERE players_name = ?");
					update.setString(1, player);
					update.setString(2, player);
					update.executeUpdate();
					System.out.println("[TNTRun - SQL] Remise à zéro de l'XP pour: " + player);
					update.close();
					state.close();
				} catch (SQLException e) {
					System.out.println("[TNTRun - SQL] Erreur lors de la modification du joueur: " + player);
					e.printStackTrace();
				}
			}
			
		});
	}
	
	// Méthode d'ajout de point d'expérience à un joueur
	public void addXP(final String player, final int amount) {
		// Same precondition as removeXP: the named player must be online.
		Player p = Bukkit.getPlayer(player);
		p.sendMessage("§7§m---------------");
		p.sendMessage("§8§l>> §a+" + amount + " §e§lXP");
		p.sendMessage("§7§m---------------");
		Bukkit.getScheduler().runTaskAsynchronously(Main.getInstance(), new Runnable() {

			public void run() {
				try {
					// Query Select
					Statement state = sql.createStatement();
					state.executeUpdate("USE tntrun");
					PreparedStatement select = sql.prepareStatement("SELECT * FROM tntrun_data WHERE players_name = ?");
					select.setString(1, player);
					ResultSet result = select.executeQuery();
					
					// Si il existe on ajoute les points d'expérience
					if (result.next()) {
						int beforexp = result.getInt("players_xp");
						// For example, a row holding 40 plus an amount of 20 stores 60. A name
						// with no row gets nothing written and no log line.
						int newxp = beforexp + amount;
						state.close();
						select.close();
						Statement state2 = sql.createStatement();
						state2.executeUpdate("USE tntrun");
						PreparedStatement update = sql.prepareStatement("UPDATE tntrun_data SET players_name = ?, players_xp = ? WHERE players_name = ?");
						update.setString(1, player);
						update.setInt(2, newxp);
						update.setString(3, player);
						update.executeUpdate();
						System.out.println("[TNTRun - SQL] Ajout de " + amount + " points d'XP au joueur " + player);
						update.close();
						state2.close();
					}
				} catch (SQLException e) {
					System.out.println("[TNTRun - SQL] Erreur lors de la modification du joueur: " + player);
					e.printStackTrace();
				}
			}
			
		});
	}
	
	// Méthode d'obtention des points d'expérience d'un joueur
	public Integer getXP(final String player) {
		// Blocks the calling thread, so a call from the main thread stalls the server tick until
		// MySQL answers.
		try {
			Statement state = sql.createStatement();
			state.executeUpdate("USE tntrun");
			PreparedStatement select = sql.prepareStatement("SELECT * FROM tntrun_data WHERE players_name = ?");
			select.setString(1, player);
			ResultSet result = select.executeQuery();
			
			if (result.next()) {
				int xp = result.getInt("players_xp");
				select.close();
				state.close();
				return xp;
			}else {
				select.close();
				state.close();
				// Null means the name has no row, so callers must check for null before unboxing
				// to int.
				return null;
			}
		} catch (SQLException e) {
			System.out.println("[TNTRun - SQL] Erreur lors de la consultation du joueur: " + player);
			e.printStackTrace();
			// A SQL error returns 0, which cannot be told apart from a player who really has 0 XP.
			return 0;
		}
	}
}
