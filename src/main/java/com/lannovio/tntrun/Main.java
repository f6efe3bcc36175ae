/*
 * Bukkit plugin entry point that holds the game state, the list of alive players and the
 * double-jump counts as static fields, which other classes read directly. On enable it registers
 * the event listeners, opens the BungeeCord plugin channel in both directions, binds three
 * commands and writes missing config defaults. About ten seconds later it points its own Stats at
 * MySQL and queues table creation and the session setting, in that order.
 */
package com.lannovio.tntrun;

import com.google.common.io.ByteArrayDataInput;
import com.google.common.io.ByteStreams;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.plugin.messaging.PluginMessageListener;

public class Main extends JavaPlugin implements PluginMessageListener {

	/**
	 * Holds an arena manager created together with the plugin object.
	 */
	ArenaManager am = new ArenaManager();
	/**
	 * Set in onEnable; until then getInstance returns null.
	 */
	private static Main plugin;
	/**
	 * The Stats connected by the delayed task in onEnable; XPCommand builds and connects its own
	 * separate Stats.
	 */
	Stats stats = new Stats();
	
	// Variables:
	// State: 
	public static State state = State.WAITING;
	
	// Players: 
	public static List<Player> players = new ArrayList<>();
	
	// DoubleJumps:
	public static HashMap<Player, Integer> dj = new HashMap<Player, Integer>();

	/**
	 * Returns null if called before onEnable has run.
	 */
	public static Main getInstance() {
		return plugin;
	}

	@Override
	public void onEnable() {
		// Must be assigned before anything calls getInstance, including the async tasks that
		// Stats.initDb and disableSecurity schedule against this plugin.
		plugin = this;
		Bukkit.getServer().getPluginManager().registerEvents(new JQListener(), this);
		Bukkit.getServer().getPluginManager().registerEvents(new ChatEvent(), this);
		Bukkit.getServer().getPluginManager().registerEvents(new PlayerMove(), this);
		Bukkit.getServer().getPluginManager().registerEvents(new MapProtectEvent(), this);
		Bukkit.getServer().getPluginManager().registerEvents(new InventoryListener(), this);
		Bukkit.getServer().getPluginManager().registerEvents(new DoubleJump(), this);
		Bukkit.getServer().getPluginManager().registerEvents(new DropListener(), this);
		Bukkit.getServer().getPluginManager().registerEvents(new WorldListener(), this);
		Bukkit.getServer().getPluginManager().registerEvents(new WeatherEvent(), this);

		// Incoming messages on the same channel are delivered to onPluginMessageReceived of this
		// object.
		this.getServer().getMessenger().registerOutgoingPluginChannel(this, "BungeeCord");
		this.getServer().getMessenger().registerIncomingPluginChannel(this, "BungeeCord", this);
		
		// Each of tntrun, hub and xp must be declared in the plugin descriptor, since getCommand
		// returns null for an undeclared name.
		getCommand("tntrun").setExecutor(new TNTRunCommand());
		getCommand("hub").setExecutor(new HubCommand());
		getCommand("xp").setExecutor(new XPCommand());
		
		// Runs first so the config file already exists with every default, and saveDefaultConfig
		// then leaves that file as it is.
		createConfig();
		saveDefaultConfig();
		
		// Connexion to DataBase
		Bukkit.getScheduler().runTaskLater(this, new Runnable() {

			@Override
			public void run() {
				// Runs on the main thread 200 ticks after enable, which is about ten seconds at 20
				// ticks per second. The connect call blocks, and the two calls after it only
				// schedule async work on that connection.
				stats.ConnectToDb(getConfig().getString("MySQL.url"), getConfig().getString("MySQL.port"), getConfig().getString("MySQL.name"), getConfig().getString("MySQL.user"), getConfig().getString("MySQL.password"));
				stats.initDb();
				stats.disableSecurity();
				
			}
			
		}, 200l);
	}
	
	/**
	 * addDefault only registers fallbacks, so keys already set in the file, such as positions
	 * saved by /tntrun, keep their values.
	 */
	public void createConfig() {
		getConfig().addDefault("lobby.world", "world");
		getConfig().addDefault("lobby.x", 0);
		getConfig().addDefault("lobby.y", 0);
		getConfig().addDefault("lobby.z", 0);
		getConfig().addDefault("arena.world", "world");
		getConfig().addDefault("arena.x", 0);
		getConfig().addDefault("arena.y", 0);
		getConfig().addDefault("arena.z", 0);
		getConfig().addDefault("end.world", "world");
		getConfig().addDefault("end.x", 0);
		getConfig().addDefault("end.y", 0);
		getConfig().addDefault("end.z", 0);
		getConfig().addDefault("min-players", 4);
		getConfig().addDefault("fallback-server-name", "hubtntrun");
		getConfig().addDefault("MySQL.url", "localhost");
		getConfig().addDefault("MySQL.port", "5432");
		getConfig().addDefault("MySQL.name", "tntrun");
		getConfig().addDefault("MySQL.user", "admin");
		getConfig().addDefault("MySQL.password", "123456789");
		getConfig().addDefault("debug", false);
		
		// Without this, saveConfig would not write the default entries into the file.
		getConfig().options().copyDefaults(true);
		saveConfig();
	}
	
	@Override
	public void onPluginMessageReceived(String channel, Player player, byte[] message) {
		// Messages on any other channel are ignored.
		if (!channel.equals("BungeeCord")) {
			return;
		}
		ByteArrayDataInput in = ByteStreams.newDataInput(message);
		// The first field of a BungeeCord message is its subchannel name, read as a
		// length-prefixed modified UTF-8 string.
		String subchannel = in.readUTF();
		if (subchannel.equals("SomeSubChannel")) {
			
		}
	}
	
}
