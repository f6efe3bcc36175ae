/*
 * Drives the plug-in through console lines fed to a Host and checks what gets printed, the saved
 * config.yml and the XP rows in the tntrun_data table of the database at localhost:3306. Before
 * each test the static game state in Main is reset, a small config is written, the table is
 * dropped, stdout is redirected into a buffer and a new Host enables the plug-in, followed by 200
 * ticks. run() returns only the text its own lines printed, and xp() reads one player's row
 * straight from the database. After each test stdout is restored and the other connections of the
 * tntrun user are killed.
 */
package com.lannovio.tntrun;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.stream.Stream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import org.bukkit.Bukkit;
import org.bukkit.configuration.file.FileConfiguration;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

import host.Host;

/**
 * Every job through the stand-in server's console lines, with MariaDB up (see the README): database
 * tntrun, user tntrun with password tntrun on port 3306.
 */
class TNTRunTest {

	/**
	 * Matches the folder Host gives the plug-in, plugins/ followed by the name in plugin.yml, so
	 * the file written in start() is the one the plug-in reads when enabled.
	 */
	static final File CONFIG = new File("plugins/TNTRun/config.yml");
	/**
	 * Kept so stop() can give stdout back after start() redirects it into out.
	 */
	static final PrintStream CONSOLE = System.out;
	/**
	 * Collects all text printed during one test; run() slices it by length rather than clearing
	 * it.
	 */
	final ByteArrayOutputStream out = new ByteArrayOutputStream();
	Host host;

	@BeforeEach
	void start() throws Exception {
		// Main's state, players and double-jump map are static, so they would carry over from the
		// previous test unless reset before a new Host enables the plug-in.
		Main.state = State.WAITING;
		Main.players.clear();
		Main.dj.clear();
		CONFIG.getParentFile().mkdirs();
		// Only the MySQL port, user, password and arena.y are given;
		// enableWritesEveryDefaultAndCreatesTheTable checks that the rest gets filled in.
		Files.write(CONFIG.toPath(), "MySQL:\n  port: '3306'\n  user: tntrun\n  password: tntrun\narena:\n  y: 70\n".getBytes(StandardCharsets.UTF_8));
		// With the table dropped each test starts without XP rows, so xp() returns null until the
		// plug-in inserts a player.
		sql("DROP TABLE IF EXISTS tntrun.tntrun_data");
		// Redirected before Host is built so the enable message and everything after land in out;
		// autoflush pushes each println into the buffer at once.
		System.setOut(new PrintStream(out, true, "UTF-8"));
		host = new Host();
		run("tick 200");
	}

	@AfterEach
	void stop() throws SQLException {
		System.setOut(CONSOLE);
		// the plug-in never closes its connections
		try (Connection c = connect(); ResultSet r = c.createStatement().executeQuery(
				"SELECT id FROM information_schema.processlist WHERE user = 'tntrun' AND id <> CONNECTION_ID()")) {
			PreparedStatement kill = c.prepareStatement("KILL ?");
			while (r.next()) {
				kill.setLong(1, r.getLong(1));
				kill.execute();
			}
		}
	}

	String run(String... lines) throws Exception {
		// Length of the text already printed. If it is 120 characters, the substring below returns
		// only what these lines printed, from character 120 on.
		int from = out.toString("UTF-8").length();
		for (String line : lines) {
			// Host.line returns only after the tasks queued on its single async thread have run,
			// so anything the plug-in wrote asynchronously is done before the output is read.
			host.line(line);
		}
		return out.toString("UTF-8").substring(from);
	}

	static Connection connect() throws SQLException {
		// The same database and credentials that start() writes into the config.
		return DriverManager.getConnection("jdbc:mysql://localhost:3306/tntrun", "tntrun", "tntrun");
	}

	static void sql(String update) throws SQLException {
		try (Connection c = connect(); Statement s = c.createStatement()) {
			s.executeUpdate(update);
		}
	}

	static Integer xp(String player) throws SQLException {
		try (Connection c = connect(); PreparedStatement select = c.prepareStatement("SELECT players_xp FROM tntrun_data WHERE players_name = ?")) {
			select.setString(1, player);
			ResultSet r = select.executeQuery();
			// Gives null rather than 0 when the player has no row, so a missing player is told
			// apart from one at zero XP.
			return r.next() ? r.getInt(1) : null;
		}
	}

	/** Four runners join, then that many ticks pass: 700 take them through the countdown and the 3-2-1 to INGAME. */
	String runners(int ticks) throws Exception {
		// vipplus and vip get the two rank permissions, while bob and carl get none;
		// theRunEndsWithTheLastRunner shows the ranks winning 20 and 15 XP against bob's 10.
		return run("join vipplus server.vipplus.all", "join vip server.vip.all", "join bob", "join carl", "tick " + ticks);
	}

	@Test
	void enableWritesEveryDefaultAndCreatesTheTable() throws Exception {
		FileConfiguration saved = FileConfiguration.load(CONFIG);
		// lobby.world, end.z and the other keys below were not in the file start() wrote, so their
		// values come from the plug-in's defaults.
		assertEquals("world", saved.getString("lobby.world"));
		assertEquals("0", saved.getString("end.z"));
		// Matches the 70 that start() wrote.
		assertEquals(70, saved.getInt("arena.y"));
		assertEquals(4, saved.getInt("min-players"));
		assertEquals("hubtntrun", saved.getString("fallback-server-name"));
		assertEquals("localhost", saved.getString("MySQL.url"));
		assertEquals("3306", saved.getString("MySQL.port"));
		assertEquals("tntrun", saved.getString("MySQL.name"));
		assertFalse(saved.getBoolean("debug"));
		try (Connection c = connect()) {
			// getTables searches catalog tntrun for a table named tntrun_data; next() is true only
			// if it exists again after start() dropped it.
			assertTrue(c.getMetaData().getTables("tntrun", null, "tntrun_data", null).next());
		}
	}

	@Test
	void tntrunCommandSavesPositionsForOpsOnly() throws Exception {
		// alice is op and bob is not; alice stands at y 64 while she sets the arena and the lobby,
		// then tries spawn and the bare command.
		String out = run("join alice op", "join bob", "move alice 10 64 -3", "cmd alice tntrun arena", "cmd alice tntrun lobby",
				"cmd alice tntrun spawn", "cmd alice tntrun", "cmd bob tntrun arena");
		FileConfiguration saved = FileConfiguration.load(CONFIG);
		// The arena is saved one block above alice, 64 becoming 65, while the lobby keeps her 64.
		assertEquals(65.0, saved.getDouble("arena.y"));
		assertEquals(-3.0, saved.getDouble("arena.z"));
		assertEquals(64.0, saved.getDouble("lobby.y"));
		assertTrue(out.contains("[msg alice] >> Arène définie à votre position !"));
		assertTrue(out.contains("[msg alice] >> Lobby défini à votre position !"));
		// Splitting on the syntax message and counting the gaps gives how often it was printed:
		// once for spawn and once for the bare command.
		assertEquals(2, out.split("Syntaxe: /tntrun <arena/lobby/end>", -1).length - 1);
		// A player who is not op gets the credit line from the same command.
		assertTrue(out.contains("[msg bob] TNTRun >> Plugin par jdoe."));
	}

	@Test
	void xpCommandNeedsDebugAndTwoArguments() throws Exception {
		// Without debug set in the config, even an op's xp command is refused.
		String out = run("join alice op", "tick 10", "cmd alice xp add 7");
		assertTrue(out.contains("[msg alice] >> Action impossible !"));
		// Set on the live config object, so the next command sees debug on without a reload.
		Main.getInstance().getConfig().set("debug", true);
		out = run("cmd alice xp add 7");
		assertTrue(out.contains("[msg alice] >> +7 XP"));
		// The row created at join with 0 now holds 7; removing 2 below leaves 7 - 2 = 5.
		assertEquals(7, xp("alice"));
		out = run("cmd alice xp remove 2");
		assertTrue(out.contains("[msg alice] >> -2 XP"));
		assertEquals(5, xp("alice"));
		run("cmd alice xp reset 0");
		assertEquals(0, xp("alice"));
		// With the amount missing, the command answers with its syntax.
		assertTrue(run("cmd alice xp add").contains("[msg alice] >> Syntaxe: /xp <add/remove/reset> <int>"));
	}

	@Test
	void hubSendsTheSenderToTheFallbackServer() throws Exception {
		// bob is online too, but only the sender gets the Connect message, aimed at hubtntrun, the
		// fallback-server-name default.
		String out = run("join alice", "join bob", "cmd alice hub");
		assertTrue(out.contains("[BungeeCord alice] Connect hubtntrun"));
		assertFalse(out.contains("[BungeeCord bob]"));
	}

	@Test
	void joiningSetsUpTheLobbyPlayer() throws Exception {
		String out = run("join alice", "show alice");
		// The 20 in 1/20 is the server's player limit; the player is sent to the lobby at 0 0 0
		// and the sidebar line with score 8 shows the count.
		assertTrue(out.contains("[broadcast] TNTRun >> alice a rejoint la partie (1/20)"));
		assertTrue(out.contains("[tp alice] 0.0 0.0 0.0"));
		assertTrue(out.contains("8 Joueurs: 1/20"));
		out = run("tick 10", "show alice");
		// After ten ticks the lobby setup is done: adventure mode, flight allowed, the book in
		// slot 0 and an XP row at 0.
		assertTrue(out.contains("alice at 0.0 0.0 0.0, ADVENTURE, flight allowed: true"));
		assertTrue(out.contains("slot 0: WRITTEN_BOOK >> TNTRun x1"));
		assertEquals(0, xp("alice"));
	}

	@Test
	void countdownStartsOnceAtMinPlayersAndTheSidebarCountsPlayers() throws Exception {
		// Three players are below min-players, so the game stays WAITING until the fourth join
		// starts the countdown.
		run("join a", "join b", "join c");
		assertEquals(State.WAITING, Main.state);
		run("join d");
		assertEquals(State.COUNTING, Main.state);
		String out = run("join e", "tick 40", "show e");
		// The countdown message is printed exactly once, so the fifth join during COUNTING does
		// not start a second countdown.
		assertEquals(1, out.split("Téléportation dans 29 secondes", -1).length - 1);
		assertTrue(out.contains("8 Joueurs: 5/20"));
		assertTrue(out.contains("5 Statut: En attente..."));
	}

	@Test
	void loginIsRefusedOnceTheMatchHasStarted() throws Exception {
		runners(700);
		// After runners(700) the state is INGAME, so the login is refused and the kicked player
		// never comes online.
		assertTrue(run("join late").contains("[kick late] >> La partie est déjà en cours !"));
		assertNull(Bukkit.getPlayer("late"));
	}

	@Test
	void countdownTeleportsToTheArenaAndStartsTheMatch() throws Exception {
		// 620 of the 700 ticks that runners uses end at the teleport to the arena at the
		// configured y 70, with the state STARTING.
		String out = runners(620);
		assertTrue(out.contains("[broadcast] TNTRun >> Téléportation dans 16 secondes"));
		assertTrue(out.contains("[title bob] TNTRun >> | Téléportation dans 14 secondes"));
		assertTrue(out.contains("[title bob] TNTRun >> | Téléportation dans 1 seconde"));
		assertTrue(out.contains("[tp bob] 0.0 70.0 0.0"));
		assertEquals(State.STARTING, Main.state);
		// The last 80 ticks end in INGAME; the two ranked players' slot 4 shows 3 and 2
		// double-jumps while bob has 1.
		out = run("tick 80", "show vipplus", "show vip");
		assertTrue(out.contains("[title bob] 3 | "));
		assertTrue(out.contains("[broadcast] TNTRun >> Bonne chance !"));
		assertEquals(State.INGAME, Main.state);
		assertEquals(4, Main.players.size());
		assertTrue(out.contains("slot 4: PAPER >> Double-saut: 3 restants x3"));
		assertTrue(out.contains("slot 4: PAPER >> Double-saut: 2 restants x2"));
		assertEquals(1, Main.dj.get(Bukkit.getPlayer("bob")));
	}

	@Test
	void doubleJumpSpendsAChargeOnlyInTheMatch() throws Exception {
		// In the lobby a flight toggle is cancelled, gives no velocity and takes flight away.
		String out = run("join bob", "tick 10", "fly bob", "show bob");
		assertTrue(out.contains("[PlayerToggleFlightEvent] cancelled"));
		assertFalse(out.contains("[velocity"));
		assertTrue(out.contains("flight allowed: false"));
		// bob leaves and rejoins through runners, so the second half of the test runs inside a
		// match.
		run("quit bob");
		runners(700);
		out = run("fly bob", "show bob", "gamemode carl CREATIVE", "fly carl");
		// In the match bob's only charge gives a velocity and leaves 0, shown as a barrier; carl
		// in creative gets no velocity and keeps his charge.
		assertTrue(out.contains("[velocity bob] 0.0 0.0 1.5"));
		assertTrue(out.contains("slot 4: BARRIER >> Double-saut: 0 restants x1"));
		assertEquals(0, Main.dj.get(Bukkit.getPlayer("bob")));
		assertFalse(out.contains("[velocity carl]"));
		assertEquals(1, Main.dj.get(Bukkit.getPlayer("carl")));
	}

	@Test
	void chatShowsXpRankAndKeepsPercent() throws Exception {
		// The [0] is alice's XP and VIP comes from server.vip.all; Host formats the chat with
		// String.format, so the 50% has to reach the output unchanged.
		assertTrue(run("join alice server.vip.all", "tick 10", "chat alice 50% off").contains("[chat] [0] VIP alice: 50% off"));
	}

	@ParameterizedTest
	@CsvSource({ "vipplus, 20", "vip, 15", "bob, 10" })
	void theRunEndsWithTheLastRunner(String winner, int gain) throws Exception {
		// Each ranked runner and bob take the place of winner in turn, paired with the XP gain of
		// that rank.
		runners(700);
		// Moving to y 65 schedules the block below, at 5 64 5, to turn to air; after 9 ticks it is
		// still sand.
		String out = run("setblock 5 64 5 SAND", "move " + winner + " 5.5 65 5.5", "tick 9");
		assertTrue(out.contains("[PlayerMoveEvent] not cancelled"));
		assertFalse(out.contains("[block] 5 64 5 AIR"));
		// The tenth tick removes it, because the move scheduled the removal 10 ticks ahead.
		assertTrue(run("tick 1").contains("[block] 5 64 5 AIR"));
		if (winner.equals("vipplus")) {
			// vipplus jumps twice, each printing a velocity; after moving back to the arena the
			// next toggle is refused because flight is no longer allowed.
			out = run("fly vipplus", "fly vipplus", "move vipplus 0 70 0", "fly vipplus");
			assertEquals(2, out.split("\\[velocity vipplus\\] 0.0 0.0 1.5", -1).length - 1);
			assertTrue(out.contains("[server] vipplus may not fly"));
		}
		// The other three names in list order; carl is always among them.
		String[] losers = Stream.of("vipplus", "vip", "bob", "carl").filter(name -> !name.equals(winner)).toArray(String[]::new);
		// Falling below y 0 eliminates the first loser: spectator at the arena, a sidebar with 3
		// alive and 1 spectator, and 5 XP taken.
		out = run("move " + losers[0] + " 0 -1 0", "show " + losers[0], "show " + winner);
		assertTrue(out.contains("[title " + losers[0] + "] TNTRun >> | Vous avez perdu :("));
		assertTrue(out.contains("[broadcast] TNTRun >> " + losers[0] + " est tombé !"));
		assertTrue(out.contains(losers[0] + " at 0.0 70.0 0.0, SPECTATOR"));
		assertTrue(out.contains("8 En vie: 3"));
		assertTrue(out.contains("7 Spectateurs: 1"));
		assertEquals(-5, xp(losers[0]));
		// Two more falls leave one runner, so the game ends; carl, always a loser, gets the winner
		// title and the winner is sent to the end point at 0 0 0.
		out = run("move " + losers[1] + " 0 -1 0", "move " + losers[2] + " 0 -1 0", "show " + winner);
		assertEquals(State.ENDING, Main.state);
		assertTrue(out.contains("[title carl] >> Fin de la partie | Gagnant(e): " + winner));
		assertTrue(out.contains("[tp " + winner + "] 0.0 0.0 0.0"));
		assertTrue(out.contains("5 Statut: Fin"));
		assertEquals(-5, xp(losers[2]));
		// Only the winner gains, by rank: 20, 15 or 10 as the CsvSource pairs them.
		assertEquals(gain, xp(winner));
		// The move to the hub comes 200 ticks after the end, not 199.
		out = run("tick 199");
		assertFalse(out.contains("Connect"));
		out = run("tick 1");
		// An eliminated player and the winner alike are sent to the hub before the server stops.
		assertTrue(out.contains("[BungeeCord " + losers[0] + "] Connect hubtntrun"));
		assertTrue(out.contains("[BungeeCord " + winner + "] Connect hubtntrun"));
		assertTrue(out.contains("[server] stopped"));
	}

	@Test
	void quittingInTheMatchCostsXpAndTheLastRunnerWins() throws Exception {
		runners(700);
		// bob falls before quitting and still ends at -5, the same as carl, who quits while
		// running, so a fall and a quit are not both charged.
		run("move bob 0 -1 0", "quit bob", "quit carl");
		assertEquals(-5, xp("bob"));
		assertEquals(-5, xp("carl"));
		// vipplus and vip still run, so the match goes on; vip's quit then leaves vipplus alone
		// and ends it.
		assertEquals(State.INGAME, Main.state);
		String out = run("quit vip");
		assertEquals(State.ENDING, Main.state);
		assertTrue(out.contains("[broadcast] TNTRun >> vipplus a gagné la partie !"));
		assertEquals(20, xp("vipplus"));
	}

	@Test
	void quittingWhileTeleportingCostsXpAndTheOthersPlay() throws Exception {
		// At 620 ticks the four are in the arena in STARTING; a quit then costs 5 XP and the other
		// three still reach INGAME without the server stopping.
		String out = run("join a", "join b", "join c", "join d", "tick 620", "quit a", "tick 80");
		assertFalse(out.contains("[server] stopped"));
		assertEquals(-5, xp("a"));
		assertEquals(State.INGAME, Main.state);
		assertEquals(3, Main.players.size());
	}

	@Test
	void quittingBelowFourCancelsTheCountdown() throws Exception {
		// d and c leave during the countdown, dropping the count to two, so it is cancelled; e's
		// join makes three, still below four, so the state stays WAITING.
		String out = run("join a", "join b", "join c", "join d", "quit d", "quit c", "tick 15", "join e", "tick 5");
		assertTrue(out.contains("[broadcast] TNTRun >> Compte à rebours annulé !"));
		assertEquals(State.WAITING, Main.state);
		// the countdown alone is cancelled, not e's setup
		assertTrue(run("tick 5", "show e").contains("e at 0.0 0.0 0.0, ADVENTURE, flight allowed: true"));
		// 700 ticks pass with no teleport, so no countdown is left running.
		assertFalse(run("tick 700").contains("Téléportation"));
	}

	@Test
	void mapIsProtectedButForCreativePlayers() throws Exception {
		// alice joins in survival, the Host default, so both block changes are cancelled.
		String out = run("join alice", "setblock 1 1 1 SAND", "break alice 1 1 1", "place alice 2 1 1 TNT");
		assertTrue(out.contains("[BlockBreakEvent] cancelled"));
		assertTrue(out.contains("[BlockPlaceEvent] cancelled"));
		// In creative the break goes through and the block becomes air.
		assertTrue(run("gamemode alice CREATIVE", "break alice 1 1 1").contains("[block] 1 1 1 AIR"));
	}

	@Test
	void inventoryIsLocked() throws Exception {
		// Both the click and the drop are cancelled, and the book stays in slot 0.
		String out = run("join alice", "tick 10", "click alice 0", "drop alice 0", "show alice");
		assertTrue(out.contains("[InventoryClickEvent] cancelled"));
		assertTrue(out.contains("[PlayerDropItemEvent] cancelled"));
		assertTrue(out.contains("slot 0: WRITTEN_BOOK"));
	}

	@Test
	void playersTakeNoDamageNorHunger() throws Exception {
		String out = run("join alice", "damage alice", "hunger alice");
		assertTrue(out.contains("[EntityDamageEvent] cancelled"));
		assertTrue(out.contains("[FoodLevelChangeEvent] cancelled"));
	}

	@Test
	void weatherChangeClearsTheStorm() throws Exception {
		// Host starts the storm only when the event is not cancelled, so false shows the rain
		// never started.
		assertTrue(run("weather").contains("[weather] storm: false"));
	}
}
