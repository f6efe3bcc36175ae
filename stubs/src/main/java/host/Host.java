// Stand-in for a Minecraft 1.8 server with Bukkit and its BungeeCord proxy (stubs/): it loads the
// plug-in that plugin.yml names, keeps one world, the players and a scheduler in ticks, and prints
// what the players would see. Console lines are read from stdin; tests call line() the same way.
package host;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.FoodLevelChangeEvent;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerDropItemEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerLoginEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.event.player.PlayerToggleFlightEvent;
import org.bukkit.event.weather.WeatherChangeEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.inventory.meta.BookMeta;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.plugin.messaging.Messenger;
import org.bukkit.plugin.messaging.PluginMessageListener;
import org.bukkit.plugin.messaging.PluginMessageListenerRegistration;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scheduler.BukkitTask;
import org.bukkit.scoreboard.DisplaySlot;
import org.bukkit.scoreboard.Objective;
import org.bukkit.scoreboard.Score;
import org.bukkit.scoreboard.Scoreboard;
import org.bukkit.scoreboard.ScoreboardManager;
import org.bukkit.util.Vector;
import org.yaml.snakeyaml.Yaml;

public class Host implements Server, World, BukkitScheduler, PluginManager, Messenger, ScoreboardManager {

	private final JavaPlugin plugin;
	private final Map<String, HostPlayer> online = new LinkedHashMap<>();
	private final Map<String, Material> blocks = new HashMap<>();
	private final List<Handler> handlers = new ArrayList<>();
	private final Map<Integer, Task> tasks = new TreeMap<>();
	private final ExecutorService async = Executors.newSingleThreadExecutor(r -> {
		Thread t = new Thread(r, "async");
		t.setDaemon(true);
		return t;
	});
	private final Set<String> channels = new HashSet<>();
	private long tick;
	private int lastTaskId;
	private boolean storm, stopping, stopped;

	/** Loads the plug-in as a server does: plugin.yml, its main class, plugins/NAME/, its commands, onEnable. */
	@SuppressWarnings("unchecked")
	public Host() throws ReflectiveOperationException {
		Bukkit.setServer(this);
		Map<String, Object> yml = new Yaml().load(Host.class.getClassLoader().getResourceAsStream("plugin.yml"));
		plugin = (JavaPlugin) Class.forName((String) yml.get("main")).getDeclaredConstructor().newInstance();
		plugin.init(new File("plugins", (String) yml.get("name")), ((Map<String, Object>) yml.get("commands")).keySet());
		plugin.onEnable();
		System.out.println("[server] " + yml.get("name") + " enabled");
	}

	public static void main(String[] args) throws Exception {
		Host host = new Host();
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
		for (String line; !host.stopped && (line = in.readLine()) != null;) {
			try {
				host.line(line);
			} catch (RuntimeException e) {
				System.out.println("[server] bad line: " + e);
			}
		}
	}

	/** One console line; async tasks are done and a shutdown has happened when it returns. */
	public void line(String line) throws Exception {
		String[] a = line.trim().split(" +");
		HostPlayer p = a.length > 1 ? online.get(a[1]) : null;
		if (p == null && Arrays.asList("quit", "chat", "cmd", "fly", "move", "break", "place", "click", "drop", "damage",
				"hunger", "gamemode", "show").contains(a[0])) {
			out("[server] " + a[1] + " is not online");
			return;
		}
		switch (a[0]) {
		case "join":
			join(a);
			break;
		case "quit":
			announce(fire(new PlayerQuitEvent(p, p.name + " left the game")).getQuitMessage());
			online.remove(p.name);
			break;
		case "chat":
			// Fired on the console thread in this stub, while Bukkit fires this event for player
			// chat off the main server thread.
			AsyncPlayerChatEvent chat = fire(new AsyncPlayerChatEvent(p, line.trim().split(" +", 3)[2]));
			if (!cancelled(chat)) {
				out("[chat] " + strip(String.format(chat.getFormat(), p.name, chat.getMessage())));
			}
			break;
		case "cmd":
			PluginCommand command = plugin.getCommand(a[2]);
			if (command == null) {
				out("[server] unknown command " + a[2]);
			} else {
				run(() -> command.getExecutor().onCommand(p, command, a[2], Arrays.copyOfRange(a, 3, a.length)));
			}
			break;
		case "fly":
			if (!p.allowFlight) {
				out("[server] " + p.name + " may not fly");
			} else if (!cancelled(fire(new PlayerToggleFlightEvent(p)))) {
				p.flying = !p.flying;
			}
			break;
		case "move":
			Location from = p.location, to = new Location(this, d(a[2]), d(a[3]), d(a[4]));
			// a teleport made by a handler wins over the move
			if (!cancelled(fire(new PlayerMoveEvent(p, to.clone()))) && p.location == from) {
				// The original target is used even if a handler changed the event's destination,
				// unlike Bukkit, which moves the player to the event's final destination.
				p.location = to;
			}
			break;
		case "setblock":
			getBlockAt(i(a[1]), i(a[2]), i(a[3])).setType(Material.valueOf(a[4]));
			break;
		case "break":
			if (!cancelled(fire(new BlockBreakEvent(p)))) {
				getBlockAt(i(a[2]), i(a[3]), i(a[4])).setType(Material.AIR);
			}
			break;
		case "place":
			if (!cancelled(fire(new BlockPlaceEvent(p)))) {
				getBlockAt(i(a[2]), i(a[3]), i(a[4])).setType(Material.valueOf(a[5]));
			}
			break;
		case "click":
			if (!cancelled(fire(new InventoryClickEvent()))) {
				p.setItem(i(a[2]), null);
			}
			break;
		case "drop":
			if (!cancelled(fire(new PlayerDropItemEvent(p)))) {
				p.setItem(i(a[2]), null);
			}
			break;
		case "damage":
			cancelled(fire(new EntityDamageEvent()));
			break;
		case "hunger":
			cancelled(fire(new FoodLevelChangeEvent()));
			break;
		case "weather":
			// as on a server, the rain starts after the event, unless it is cancelled
			if (!cancelled(fire(new WeatherChangeEvent(this, true)))) {
				storm = true;
			}
			out("[weather] storm: " + storm);
			break;
		case "gamemode":
			p.setGameMode(GameMode.valueOf(a[2]));
			break;
		case "tick":
			for (int n = a.length > 1 ? i(a[1]) : 1; n > 0 && !stopping; n--) {
				tick();
			}
			break;
		case "show":
			show(p);
			break;
		default:
			out("[server] unknown line: " + line);
		}
		async.submit(() -> { }).get();
		if (stopping && !stopped) {
			stopped = true;
			out("[server] stopped");
		}
	}

	private void join(String[] a) {
		boolean op = a.length > 2 && a[2].equals("op");
		HostPlayer p = new HostPlayer(a[1], op, Arrays.asList(a).subList(op ? 3 : 2, a.length));
		PlayerLoginEvent login = fire(new PlayerLoginEvent(p));
		if (login.getResult() != PlayerLoginEvent.Result.ALLOWED) {
			out("[kick " + p.name + "] " + strip(login.getKickMessage()));
			return;
		}
		online.put(p.name, p);
		announce(fire(new PlayerJoinEvent(p, p.name + " joined the game")).getJoinMessage());
	}

	private void show(HostPlayer p) {
		out(p.name + " at " + p.location + ", " + p.mode + ", flight allowed: " + p.allowFlight);
		for (int slot = 0; slot < p.items.length; slot++) {
			ItemStack item = p.items[slot];
			if (item != null) {
				Meta meta = (Meta) item.getItemMeta();
				out("slot " + slot + ": " + item.getType() + " " + strip(meta.name != null ? meta.name : meta.title) + " x" + item.getAmount());
			}
		}
		if (p.board != null && p.board.slot == DisplaySlot.SIDEBAR) {
			out("sidebar: " + strip(p.board.title));
			p.board.lines.entrySet().stream().sorted(Map.Entry.<String, Integer>comparingByValue().reversed())
					.forEach(e -> out(e.getValue() + " " + strip(e.getKey())));
		}
	}

	private void announce(String message) {
		if (message != null && !message.isEmpty()) {
			broadcastMessage(message);
		}
	}

	private boolean cancelled(Event e) {
		out("[" + e.getClass().getSimpleName() + "] " + (e.isCancelled() ? "cancelled" : "not cancelled"));
		return e.isCancelled();
	}

	private static double d(String s) {
		return Double.parseDouble(s);
	}

	private static int i(String s) {
		return Integer.parseInt(s);
	}

	private static String strip(String s) {
		return s == null ? "" : s.replaceAll("§.", "");
	}

	private static void out(String s) {
		System.out.println(s);
	}

	/** Runs plug-in code: what it throws is printed and the server goes on. */
	private static void run(Runnable r) {
		try {
			r.run();
		} catch (RuntimeException e) {
			e.printStackTrace();
		}
	}

	// ----- events

	private static class Handler {
		final EventPriority priority;
		final Listener listener;
		final Method method;

		Handler(EventPriority priority, Listener listener, Method method) {
			this.priority = priority;
			this.listener = listener;
			this.method = method;
		}
	}

	@Override
	public void registerEvents(Listener listener, Plugin plugin) {
		// Only public methods are scanned here, whereas Bukkit also registers the private and
		// protected handler methods declared on the listener class.
		for (Method m : listener.getClass().getMethods()) {
			EventHandler h = m.getAnnotation(EventHandler.class);
			if (h != null && m.getParameterCount() == 1) {
				handlers.add(new Handler(h.priority(), listener, m));
			}
		}
		handlers.sort(Comparator.comparing(h -> h.priority));
	}

	private <T extends Event> T fire(T event) {
		for (Handler h : handlers) {
			if (h.method.getParameterTypes()[0].isInstance(event)) {
				try {
					h.method.invoke(h.listener, event);
				} catch (InvocationTargetException e) {
					e.getCause().printStackTrace();
				} catch (IllegalAccessException e) {
					throw new IllegalStateException(e);
				}
			}
		}
		return event;
	}

	// ----- scheduler

	private static class Task {
		final Runnable run;
		final long period;
		long next;

		Task(Runnable run, long next, long period) {
			this.run = run;
			this.next = next;
			this.period = period;
		}
	}

	private int schedule(Runnable run, long delay, long period) {
		tasks.put(++lastTaskId, new Task(run, tick + Math.max(1, delay), period));
		return lastTaskId;
	}

	private void tick() {
		tick++;
		for (Map.Entry<Integer, Task> e : new ArrayList<>(tasks.entrySet())) {
			Task t = e.getValue();
			if (t.next <= tick && tasks.get(e.getKey()) == t) {
				if (t.period > 0) {
					t.next += t.period;
				} else {
					tasks.remove(e.getKey());
				}
				run(t.run);
			}
		}
	}

	@Override
	public int scheduleSyncDelayedTask(Plugin plugin, Runnable task, long delay) {
		return schedule(task, delay, 0);
	}

	@Override
	public int scheduleSyncRepeatingTask(Plugin plugin, Runnable task, long delay, long period) {
		return schedule(task, delay, period);
	}

	@Override
	public BukkitTask runTaskLater(Plugin plugin, Runnable task, long delay) {
		schedule(task, delay, 0);
		// The returned task is not tied to the scheduled run and cannot cancel it, unlike the task
		// Bukkit returns.
		return new BukkitTask();
	}

	@Override
	public BukkitTask runTaskAsynchronously(Plugin plugin, Runnable task) {
		async.execute(() -> run(task));
		return new BukkitTask();
	}

	@Override
	public void cancelTask(int taskId) {
		tasks.remove(taskId);
	}

	@Override
	public void cancelAllTasks() {
		tasks.clear();
	}

	// ----- server, world, messenger, scoreboards

	@Override
	public Collection<? extends Player> getOnlinePlayers() {
		return new ArrayList<>(online.values());
	}

	@Override
	public int getMaxPlayers() {
		// Fixed at 20 in this stub, where Bukkit reports the server's configured maximum.
		return 20;
	}

	@Override
	public World getWorld(String name) {
		return getName().equals(name) ? this : null;
	}

	@Override
	public BukkitScheduler getScheduler() {
		return this;
	}

	@Override
	public ScoreboardManager getScoreboardManager() {
		return this;
	}

	@Override
	public Player getPlayer(String name) {
		return online.get(name);
	}

	@Override
	public int broadcastMessage(String message) {
		out("[broadcast] " + strip(message));
		return online.size();
	}

	/** As a server finishes its tick, it stops once the current console line is done. */
	@Override
	public void shutdown() {
		stopping = true;
	}

	@Override
	public PluginManager getPluginManager() {
		return this;
	}

	@Override
	public Messenger getMessenger() {
		return this;
	}

	@Override
	public String getName() {
		return "world";
	}

	@Override
	public void setStorm(boolean hasStorm) {
		storm = hasStorm;
	}

	@Override
	public Block getBlockAt(int x, int y, int z) {
		String at = x + " " + y + " " + z;
		return new Block() {
			@Override
			public void setType(Material type) {
				if (blocks.getOrDefault(at, Material.AIR) != type) {
					blocks.put(at, type);
					out("[block] " + at + " " + type);
				}
			}
		};
	}

	@Override
	public void registerOutgoingPluginChannel(Plugin plugin, String channel) {
		channels.add(channel);
	}

	/** The stand-in proxy sends nothing back, so incoming channels never get a message. */
	@Override
	public PluginMessageListenerRegistration registerIncomingPluginChannel(Plugin plugin, String channel, PluginMessageListener listener) {
		return new PluginMessageListenerRegistration();
	}

	@Override
	public Scoreboard getNewScoreboard() {
		return new Board();
	}

	private static class Board implements Scoreboard, Objective {
		final Map<String, Integer> lines = new HashMap<>();
		DisplaySlot slot;
		String title;

		@Override
		public Objective registerNewObjective(String name, String criteria) {
			return this;
		}

		@Override
		public void setDisplayName(String displayName) {
			title = displayName;
		}

		@Override
		public void setDisplaySlot(DisplaySlot slot) {
			this.slot = slot;
		}

		@Override
		public Score getScore(String entry) {
			return score -> lines.put(entry, score);
		}
	}

	/** The meta of every item; only the names are shown. */
	public static class Meta implements BookMeta {
		String name, title;

		@Override
		public void setDisplayName(String name) {
			this.name = name;
		}

		@Override
		public boolean setTitle(String title) {
			this.title = title;
			return true;
		}

		@Override
		public void setAuthor(String author) {
		}

		@Override
		public void setPages(List<String> pages) {
		}
	}

	// ----- players

	private class HostPlayer implements Player, PlayerInventory {
		final String name;
		final boolean op;
		final Collection<String> permissions;
		final ItemStack[] items = new ItemStack[36];
		Location location = new Location(Host.this, 0, 64, 0);
		GameMode mode = GameMode.SURVIVAL;
		boolean allowFlight, flying;
		Board board;

		HostPlayer(String name, boolean op, Collection<String> permissions) {
			this.name = name;
			this.op = op;
			this.permissions = permissions;
		}

		@Override
		public String getName() {
			return name;
		}

		@Override
		public boolean isOp() {
			return op;
		}

		@Override
		public boolean hasPermission(String permission) {
			return op || permissions.contains(permission);
		}

		@Override
		public void sendMessage(String message) {
			out("[msg " + name + "] " + strip(message));
		}

		@Override
		public void sendTitle(String title, String subtitle) {
			out("[title " + name + "] " + strip(title) + " | " + strip(subtitle));
		}

		@Override
		public Location getLocation() {
			return location.clone();
		}

		@Override
		public World getWorld() {
			return location.getWorld();
		}

		@Override
		public boolean teleport(Location to) {
			// No PlayerTeleportEvent is fired here and the move cannot be cancelled, unlike a
			// teleport in Bukkit.
			location = to.clone();
			out("[tp " + name + "] " + to);
			return true;
		}

		@Override
		public void setVelocity(Vector velocity) {
			out("[velocity " + name + "] " + velocity);
		}

		/** Nobody is hidden here, so everyone is already shown. */
		@Override
		public void showPlayer(Player player) {
		}

		/** Sounds are not printed. */
		@Override
		public void playSound(Location location, Sound sound, float volume, float pitch) {
		}

		@Override
		public void setScoreboard(Scoreboard scoreboard) {
			board = (Board) scoreboard;
		}

		/** The proxy's part: a "Connect" message sends the player to that server. */
		@Override
		public void sendPluginMessage(Plugin source, String channel, byte[] message) {
			if (!channels.contains(channel)) {
				throw new IllegalArgumentException("channel not registered: " + channel);
			}
			try {
				DataInputStream in = new DataInputStream(new ByteArrayInputStream(message));
				out("[" + channel + " " + name + "] " + in.readUTF() + " " + in.readUTF());
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			}
		}

		@Override
		public GameMode getGameMode() {
			return mode;
		}

		@Override
		public void setGameMode(GameMode mode) {
			this.mode = mode;
		}

		@Override
		public void setAllowFlight(boolean flight) {
			allowFlight = flight;
			flying &= flight;
		}

		@Override
		public void setFlying(boolean value) {
			flying = value;
		}

		@Override
		public PlayerInventory getInventory() {
			return this;
		}

		@Override
		public void clear() {
			Arrays.fill(items, null);
		}

		@Override
		public void setItem(int index, ItemStack item) {
			items[index] = item;
		}
	}
}
