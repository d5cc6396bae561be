/*
 * Drives the plugin end to end inside StandInServer. Each test starts the server over a temporary
 * folder with the named loaded worlds and loads the built plugin. It then feeds typed lines
 * (joins, commands, menu clicks, chat, teleports) and asserts on the text printed to System.out.
 * Log records go to that same stream, so enabling and storage-closing lines can be checked beside
 * player messages. Restarts inside one test reuse the folder, which is how storage is checked
 * across restarts and reloads. The last tests check rows that no longer match and DatabaseConfig's
 * URL choice directly.
 */
package com.solrero.lobbymanager;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import com.solrero.lobbymanager.config.PluginSettings;
import com.solrero.lobbymanager.storage.jdbc.DatabaseConfig;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.List;
import java.util.Map;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.StandInServer;

/**
 * Each job through the plugin as the stand-in server loads it (from target/classes, by its
 * plugin.yml) and the lines a person types, then the rules the jobs rest on.
 */
class LobbyManagerPluginTest {

    /**
     * A fresh directory for each test; every start within one test reuses it, so stored data
     * carries over.
     */
    @TempDir
    Path folder;

    /**
     * Collects both printed lines and log messages; it is reset before each step so that
     * assertions see only that step's text.
     */
    private final ByteArrayOutputStream output = new ByteArrayOutputStream();
    private final PrintStream console = System.out;
    /**
     * Reads System.out when each record is published, so while a test runs, log messages land in
     * output.
     */
    private final Handler logToOutput = new Handler() {
        @Override
        public void publish(LogRecord record) {
            System.out.println(record.getMessage());
        }

        @Override
        public void flush() {
        }

        @Override
        public void close() {
        }
    };
    private StandInServer server;

    @BeforeEach
    void captureOutput() {
        // Autoflush and UTF-8 make the "»" in the message prefix reach output intact as soon as it
        // is printed.
        System.setOut(new PrintStream(output, true, StandardCharsets.UTF_8));
        // Added on the root logger, so records from any logger that passes them up reach it.
        Logger.getLogger("").addHandler(logToOutput);
    }

    @AfterEach
    void stopServer() {
        // Null when the test never started a server, or when it already stopped the server itself,
        // as the first job does.
        if (server != null) {
            server.stop();
        }
        // Without this removal, handlers would pile up on the root logger from test to test and
        // echo each log line more than once.
        Logger.getLogger("").removeHandler(logToOutput);
        System.setOut(console);
    }

    /** (Re)starts the server with these loaded worlds, where alice joins as an operator; returns what enabling printed. */
    private String start(String... worlds) throws IOException {
        // Stopping the previous server closes its storage before a new server opens the same
        // folder.
        if (server != null) {
            server.stop();
        }
        // Cleared so that the returned text holds only what loading the plugin printed.
        output.reset();
        server = new StandInServer(folder, List.of(worlds));
        // Loads the compiled plugin, so the main classes must be built before these tests run.
        server.load(Path.of("target/classes"));
        String enabling = output.toString(StandardCharsets.UTF_8);
        // Every start, including a restart, brings alice back in as an operator.
        run("join alice", "op alice");
        return enabling;
    }

    private String run(String... lines) {
        output.reset();
        for (String line : lines) {
            server.handle(line);
        }
        // Holds everything printed while these lines ran, in the order they were handled.
        return output.toString(StandardCharsets.UTF_8);
    }

    /** alice creates a lobby where she stands; its editor stays open. */
    private String createLobby(String id) {
        // Slot 49 of the admin menu starts the create prompt, and the chat line answers it; the
        // lobby takes alice's current position.
        return run("alice /lm admin", "alice click 49", "alice chat " + id);
    }

    private Path dataFolder() {
        return folder.resolve("plugins/LobbyManagerPlus");
    }

    private void editConfig(String from, String to) throws IOException {
        Path config = dataFolder().resolve("config.yml");
        // If from does not occur in the file, nothing changes and the test fails only at a later
        // assertion.
        Files.writeString(config, Files.readString(config).replace(from, to));
    }

    private static void assertHas(String output, String... expected) {
        for (String text : expected) {
            // The failure message includes the whole output so a mismatch can be read directly.
            assertTrue(output.contains(text), () -> "Expected \"" + text + "\" in:\n" + output);
        }
    }

    // Job 1
    @Test
    void enablesFromPluginYmlAndClosesStorageOnStop() throws IOException {
        // The second expected text is part of what the plugin prints while it enables.
        assertHas(start("world"), "Enabling LobbyManagerPlus v1.0.0", "|___/");
        assertTrue(Files.exists(dataFolder().resolve("config.yml")));
        // The SQLite URL is the data folder joined with the default file name lobbymanager.db.
        assertHas(run("/lm info"), "Storage: sqlite (jdbc:sqlite:" + dataFolder().resolve("lobbymanager.db") + ")",
                "Spawn set: false", "Lobbies: 0");

        output.reset();
        // Stopped here, with server set to null, so that stopServer does not stop it a second
        // time.
        server.stop();
        server = null;
        assertHas(output.toString(StandardCharsets.UTF_8), "Closed LobbyManager+ storage provider: sqlite");
    }

    // Job 2
    @Test
    void lobbyCommandOpensSelectorTeleportsAndCompletes() throws IOException {
        start("world");
        run("alice tp world 5 64 7");
        createLobby("hub");

        // A line with no name in front is typed by the console, which requirePlayer turns away.
        assertHas(run("/lobby"), "[CONSOLE] LobbyManager+ » Only players can use this command.");
        // A new lobby takes slot 10 with the default COMPASS icon, and the id hub is shown as Hub.
        assertHas(run("join bob", "bob /lobby"), "[bob] opened \"Select a Lobby\"", "slot 10: COMPASS Hub");
        // The lobby id is matched without regard to case, so HUB finds hub.
        assertHas(run("bob /lobby HUB"), "[bob] teleported to world 5.0 64.0 7.0", "[bob] LobbyManager+ » Teleported to lobby Hub.");
        assertHas(run("bob /lobby nope"), "[bob] LobbyManager+ » That lobby does not exist.");
        // The trailing newline proves hub is the only completion.
        assertHas(run("bob tab /lobby h"), "[bob] tab: hub\n");
    }

    // Job 3
    @Test
    void spawnCommandTeleportsToTheSavedSpawn() throws IOException {
        start("world", "world_nether");
        assertHas(run("join bob", "bob /spawn"), "[bob] LobbyManager+ » Spawn has not been set yet.");
        run("alice tp world_nether 1 2 3", "alice /lm setspawn");
        assertHas(run("bob /spawn"), "[bob] teleported to world_nether 1.0 2.0 3.0", "Teleported to spawn.");
    }

    // Job 4
    @Test
    void adminCommandNeedsPermissionAndRunsItsSubCommands() throws IOException {
        start("world");
        // bob is not an operator, and the admin permission is not among those given to every
        // player.
        assertHas(run("join bob", "bob /lm info"), "[bob] LobbyManager+ » You do not have permission to do that.");
        assertHas(run("alice /lm"), "/lm setspawn - ", "/lm reload - ", "/lm info - ", "/lm admin - ");
        // The trailing space leaves an empty last argument, so every subcommand is offered.
        assertHas(run("alice tab /lm "), "[alice] tab: setspawn, reload, info, admin");
        assertHas(run("alice /lm setspawn", "alice /lm info"), "Spawn location saved.", "Spawn set: true", "Lobbies: 0");
        // Reload closes the storage provider and opens it again.
        assertHas(run("alice /lm reload"), "Closed LobbyManager+ storage provider", "LobbyManager+ configuration reloaded.");
        assertHas(run("alice /lm admin"), "[alice] opened \"LobbyManager+ Admin\"", "slot 49: ");
    }

    // Job 5
    @Test
    void menuClicksTeleportEditAndAreCancelled() throws IOException {
        start("world", "world_nether");
        // The editor title's {name} is replaced by the display name Hub.
        assertHas(createLobby("hub"), "Enter a unique lobby id in chat.", "[alice] opened \"Edit: Hub\"");
        // Editor slot 10 moves the lobby to alice's current position. Slot 16 goes back to the
        // admin list, and list slot 10 reopens the editor.
        assertHas(run("alice tp world_nether 10 70 -5", "alice click 10"), "Updated lobby hub.", "[alice] opened \"Edit: Hub\"");
        assertHas(run("alice click 16"), "[alice] opened \"LobbyManager+ Admin\"", "slot 10: COMPASS Hub");
        assertHas(run("alice click 10"), "[alice] opened \"Edit: Hub\"");

        // Slot 0 of the selector holds no lobby, so only the click on slot 10 teleports.
        String bob = run("join bob", "bob /lobby", "bob click 0", "bob click 10");
        assertHas(bob, "[bob] teleported to world_nether 10.0 70.0 -5.0", "Teleported to lobby Hub.");
        // Shows the menu clicks were cancelled, so no item left the menu.
        assertFalse(bob.contains("took the item"), bob);

        // Editor slot 14 hides the lobby, which then drops out of bob's selector.
        assertHas(run("alice click 14"), "Updated lobby Hub.");
        assertFalse(run("bob /lobby").contains("Hub"));
        // Slot 15 deletes the lobby and returns alice to the admin list.
        assertHas(run("alice click 15"), "Deleted lobby hub.", "[alice] opened \"LobbyManager+ Admin\"");
        assertHas(run("alice /lm info"), "Lobbies: 0");
    }

    // Job 6
    @Test
    void chatPromptsCreateRenameAndSetIcons() throws IOException {
        start("world");
        run("join bob");
        assertHas(createLobby("hub"), "Created lobby hub.");
        // A taken id repeats the prompt instead of ending it. The prompt and the chat reply reach
        // only alice.
        String duplicate = run("alice click 16", "alice click 49", "alice chat hub");
        assertHas(duplicate, "A lobby with that id already exists.", "Type your response in chat or type cancel to stop.");
        assertFalse(duplicate.contains("[bob]"), duplicate);
        // cancel is matched without regard to case.
        assertHas(run("alice chat CANCEL"), "Action cancelled.");
        // After cancelling, a chat line no longer answers any prompt.
        assertFalse(run("alice chat hub").contains("Created lobby"));

        // Slot 11 asks for a new name. The colour code in "&6Main Hub" does not show in the
        // printed text.
        assertHas(run("alice /lm admin", "alice click 10", "alice click 11", "alice chat &6Main Hub"),
                "Enter a new display name in chat.", "Updated lobby Main Hub.", "[alice] opened \"Edit: Main Hub\"");
        // WATER is a Material but not an item, so it is refused just like an unknown name.
        assertHas(run("alice click 12", "alice chat water"), "That material is not valid.");
        assertHas(run("alice chat nothing_like_it"), "That material is not valid.");
        // The icon prompt stays open after invalid answers, so diamond is still taken.
        assertHas(run("alice chat diamond", "alice click 16"), "Updated lobby Main Hub.", "slot 10: DIAMOND Main Hub");
    }

    // Job 7
    @Test
    void quitRemembersTheNearestLobbyAndJoinReturnsThere() throws IOException {
        start("world", "world_nether");
        run("alice /lm setspawn", "alice tp world_nether 10 70 -5");
        createLobby("nether");

        // bob quits at (40, 70, 40) in world_nether, where lobby nether at (10, 70, -5) is the
        // closest, so rejoining sends him there.
        assertHas(run("join bob", "bob tp world_nether 40 70 40", "quit bob", "join bob"), "[bob] teleported to world_nether 10.0 70.0 -5.0");
        // Quitting in a world without a lobby leaves spawn as the way back.
        assertHas(run("bob tp world 40 64 40", "quit bob", "join bob"), "[bob] teleported to world 0.0 64.0 0.0");
    }

    /** A spawn set twice, a lobby created, renamed and given an icon, one deleted, and bob's return lobby. */
    private void storeSpawnLobbiesAndReturnLobby() {
        // The second setspawn at (9, 64, 9) replaces the first one, as carol's /spawn checks
        // later.
        run("alice /lm setspawn", "alice tp world 9 64 9", "alice /lm setspawn", "alice tp world_nether 10 70 -5");
        createLobby("hub");
        // The editor is still open from createLobby, so hub gets the name Main Hub and the icon
        // LIME_DYE.
        run("alice click 11", "alice chat Main Hub", "alice click 12", "alice chat lime_dye");
        createLobby("old");
        // old is deleted from its open editor; bob then quits near hub in world_nether.
        run("alice click 15", "join bob", "bob tp world_nether 0 70 0", "quit bob");
    }

    private void assertStoredSpawnLobbiesAndReturnLobby() {
        // One lobby, because old was deleted.
        assertHas(run("/lm info"), "Spawn set: true", "Lobbies: 1");
        assertHas(run("join carol", "carol /spawn"), "[carol] teleported to world 9.0 64.0 9.0");
        assertHas(run("carol /lobby"), "slot 10: LIME_DYE Main Hub");
        assertHas(run("join bob"), "[bob] teleported to world_nether 10.0 70.0 -5.0");
    }

    // Job 8
    @Test
    void sqliteStorageKeepsSpawnLobbiesAndReturnLobbiesAcrossRestarts() throws IOException {
        // The second start reopens the same folder, so everything is read back from the SQLite
        // file.
        start("world", "world_nether");
        storeSpawnLobbiesAndReturnLobby();
        start("world", "world_nether");
        assertStoredSpawnLobbiesAndReturnLobby();
    }

    // Job 8, against the MariaDB that .ci/run installs, with config.yml's default database and user.
    @Test
    void mariadbStorageKeepsSpawnLobbiesAndReturnLobbiesAcrossReload() throws IOException, SQLException {
        // The URL the plugin is expected to build from config.yml's defaults for this type; /lm
        // info must report exactly this.
        String url = "jdbc:mysql://localhost:3306/lobbymanager?useSSL=false&allowPublicKeyRetrieval=true";
        try (Connection connection = DriverManager.getConnection(url, "lobbymanager", "lobbymanager")) {
            // Dropping the three tables makes each run start from empty storage.
            connection.createStatement().executeUpdate("DROP TABLE IF EXISTS spawn_location, lobbies, player_state");
        } catch (SQLException exception) {
            // With CI unset, a missing database skips the test. When CI is set, the assumption
            // holds, so the exception is thrown again and the test fails.
            assumeTrue(System.getenv("CI") != null, "Skipped: no MariaDB at localhost:3306 with database and user"
                    + " lobbymanager (.ci/run sets it up): " + exception.getMessage());
            throw exception;
        }
        start("world", "world_nether");
        // The file alone changes nothing until /lm reload rereads it and reopens storage.
        editConfig("type: sqlite", "type: mariadb");
        assertHas(run("alice /lm reload", "alice /lm info"), "Storage: mariadb (" + url + ")", "Lobbies: 0");
        storeSpawnLobbiesAndReturnLobby();
        // The reload reconnects, so every later check reads what MariaDB returns.
        run("alice /lm reload");
        assertStoredSpawnLobbiesAndReturnLobby();
    }

    @Test
    void lobbyIdsAreLowercasedValidatedAndPrettified() throws IOException {
        start("world");
        // The id is lowercased and the display name is built from it. "_Spawn_hub-2" becomes
        // "Spawn Hub 2": separators become spaces, words are capitalised and the leading
        // underscore leaves no word.
        assertHas(createLobby("_Spawn_hub-2"), "Created lobby _spawn_hub-2.", "[alice] opened \"Edit: Spawn Hub 2\"");
        assertHas(run("alice click 16", "alice click 49", "alice chat Bad!"),
                "Lobby ids must be lowercase letters, numbers, underscores, or hyphens.");
        // Still one lobby, so the refused id created nothing.
        assertHas(run("alice chat cancel", "alice /lm info"), "Lobbies: 1");
    }

    @Test
    void hiddenLobbiesAreForAdminsOnly() throws IOException {
        start("world");
        run("alice tp world 5 64 5");
        createLobby("secret");
        run("alice click 14", "join bob");

        // A hidden lobby is refused to non-admins by command and left out of their completions.
        assertHas(run("bob /lobby secret"), "[bob] LobbyManager+ » That lobby is not available.");
        assertHas(run("bob tab /lobby "), "[bob] tab: \n");
        // alice, an operator, can still use it.
        assertHas(run("alice /lobby secret"), "[alice] teleported to world 5.0 64.0 5.0");
    }

    @Test
    void configChangesApplyOnReload() throws IOException {
        start("world");
        createLobby("hub");
        // None of these edits apply until the reload below.
        editConfig("direct-teleport: true", "direct-teleport: false");
        editConfig("\"&aTeleported to lobby &f{lobby}&a.\"", "\"&aOff to {lobby}, {lobby}!\"");
        editConfig("default-icon: COMPASS", "default-icon: grass_block");
        run("alice /lm reload");

        // With direct-teleport off, naming a lobby opens the selector instead of teleporting.
        assertHas(run("join bob", "bob /lobby hub"), "[bob] opened \"Select a Lobby\"");
        // Every {lobby} in the message is replaced, not only the first one.
        assertHas(run("bob click 10"), "[bob] LobbyManager+ » Off to Hub, Hub!");
        // two is created while grass_block is the default icon.
        assertHas(createLobby("two"), "Created lobby two.");
        editConfig("default-icon: grass_block", "default-icon: no_such_item");
        run("alice /lm reload");
        createLobby("three");
        // three was created after no_such_item fell back to COMPASS; two kept GRASS_BLOCK. three
        // is listed before two.
        assertHas(run("alice click 16"), "slot 11: COMPASS Three", "slot 12: GRASS_BLOCK Two");
    }

    @Test
    void returnLobbyIsUsedOnceAndAGoneWorldFallsBackToSpawn() throws IOException {
        start("world", "world_nether");
        run("alice /lm setspawn", "alice tp world_nether 10 70 -5");
        createLobby("nether");
        // bob's return lobby is saved in world_nether.
        run("join bob", "bob tp world_nether 0 70 0", "quit bob");

        // Without world_nether, the saved lobby cannot resolve, so bob goes to world's spawn at
        // (0, 64, 0).
        start("world");
        assertHas(run("join bob"), "[bob] teleported to world 0.0 64.0 0.0", "Saved lobby was unavailable, so you were sent to spawn.");
        assertHas(run("bob /lobby nether"), "That lobby does not exist.");
        // The selector still offers slot 10 for it, but the click reports that it does not exist.
        assertHas(run("bob /lobby", "bob click 10"), "That lobby does not exist.");

        // With the world back, bob still goes to spawn and is not told about an unavailable lobby,
        // so the saved lobby was used up by the last join.
        start("world", "world_nether");
        String rejoin = run("join bob");
        assertHas(rejoin, "[bob] teleported to world 0.0 64.0 0.0");
        assertFalse(rejoin.contains("unavailable"), rejoin);
    }

    @Test
    void storedRowsThatNoLongerMatchAreReadSafely() throws IOException, SQLException {
        start("world");
        run("alice tp world 10 64 0");
        createLobby("near");
        run("alice tp world 100 64 0");
        createLobby("far");
        // A stale icon name, and a world name that differs in case, so the location does not resolve.
        try (Connection connection = DriverManager.getConnection("jdbc:sqlite:" + dataFolder().resolve("lobbymanager.db"))) {
            // The row gives a value for each column in table order, with no column names.
            connection.createStatement().executeUpdate("INSERT INTO lobbies VALUES ('ghost', 'Ghost', 'OLD_ICON', 1, 'WORLD', 1, 64, 0, 0, 0)");
        }
        run("alice /lm reload");

        // The unknown icon name OLD_ICON is shown as COMPASS.
        assertHas(run("join bob", "bob /lobby"), "slot 11: COMPASS Ghost");
        // bob quits at (2, 64, 0). ghost at (1, 64, 0) would be closest, but its world does not
        // resolve, so near wins over far at squared distances 64 and 9604.
        assertHas(run("bob tp world 2 64 0", "quit bob", "join bob"), "[bob] teleported to world 10.0 64.0 0.0");
    }

    @Test
    void databaseConfigChoosesMysqlForMysqlAndMariadbElseSqlite() throws IOException {
        // The plugin is set up without a server, with the temporary folder itself as its data
        // folder.
        LobbyManagerPlugin plugin = new LobbyManagerPlugin();
        plugin.init(null, "LobbyManagerPlus", folder.toFile(), Map.of());
        Path config = folder.resolve("config.yml");
        for (String type : new String[] {"MySQL", "mariadb"}) {
            // Only storage keys are written, so every other setting keeps its default.
            Files.writeString(config, "storage:\n  type: " + type + "\n  mysql:\n    host: db\n    parameters: useSSL=false\n");
            plugin.reloadConfig();
            // The type is expected in lower case, port and database keep their defaults, and the
            // "?" comes from PluginSettings.
            assertEquals(new DatabaseConfig(type.toLowerCase(), "jdbc:mysql://db:3306/lobbymanager?useSSL=false",
                    "lobbymanager", "lobbymanager", null), DatabaseConfig.fromSettings(plugin, new PluginSettings(plugin)));
        }
        Files.writeString(config, "storage:\n  type: postgres\n");
        plugin.reloadConfig();
        // A type other than mysql or mariadb falls back to SQLite with its file in the data
        // folder.
        assertEquals(new DatabaseConfig("sqlite", "jdbc:sqlite:" + folder.resolve("lobbymanager.db"), null, null,
                folder.resolve("lobbymanager.db")), DatabaseConfig.fromSettings(plugin, new PluginSettings(plugin)));
    }
}
