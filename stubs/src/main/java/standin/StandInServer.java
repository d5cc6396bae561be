// Stand-in for the server that loads a plugin (no registry here serves one): it loads the jars in
// <folder>/plugins and lets a person play them by typing lines; only what the plugin and these lines need.
package standin;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;
import java.util.logging.StreamHandler;
import java.util.stream.Stream;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

/**
 * Lines: join NAME | quit NAME | op NAME | /command args | NAME /command args | NAME tab /command args
 * | NAME chat text | NAME click SLOT | NAME tp WORLD X Y Z | stop. After each line the tasks the
 * plugins scheduled run.
 */
public final class StandInServer {
    private static final Logger LOGGER = Logger.getLogger("Server");

    private final Path folder;
    private final Set<String> defaultPermissions = new HashSet<>();
    private final Server server;
    private final List<JavaPlugin> plugins = new ArrayList<>();
    private final Map<String, PluginCommand> commands = new HashMap<>();
    private final Map<String, Player> knownPlayers = new HashMap<>();
    private final Map<String, Player> onlinePlayers = new LinkedHashMap<>();
    private final CommandSender console = new CommandSender("CONSOLE", true);

    /** worldNames: the loaded worlds, "world" when none is named. */
    public StandInServer(Path folder, List<String> worldNames) {
        this.folder = folder;
        List<String> names = worldNames.isEmpty() ? List.of("world") : worldNames;
        this.server = new Server(names.stream().map(World::new).toList(), defaultPermissions);
        Bukkit.setServer(server);
    }

    public static void main(String[] args) throws IOException {
        System.setProperty("java.util.logging.SimpleFormatter.format", "[%3$s] %5$s%6$s%n");
        Logger root = Logger.getLogger("");
        for (Handler handler : root.getHandlers()) {
            root.removeHandler(handler);
        }
        root.addHandler(new StreamHandler(System.out, new SimpleFormatter()) {
            @Override
            public synchronized void publish(LogRecord record) {
                super.publish(record);
                flush();
            }
        });

        StandInServer standIn = new StandInServer(Path.of(args.length == 0 ? "." : args[0]),
                Arrays.asList(args).subList(Math.min(1, args.length), args.length));
        standIn.start();
        BufferedReader input = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while ((line = input.readLine()) != null && !line.trim().equals("stop")) {
            standIn.handle(line);
        }
        standIn.stop();
    }

    /** Loads and enables each plugin jar in plugins/, in name order. */
    public void start() throws IOException {
        Path pluginFolder = folder.resolve("plugins");
        Files.createDirectories(pluginFolder);
        try (Stream<Path> jars = Files.list(pluginFolder)) {
            // Only file-name order decides the load order, while a Bukkit server also orders
            // plugins by the depend and softdepend lists in their plugin.yml.
            for (Path jar : jars.filter(path -> path.toString().endsWith(".jar")).sorted().toList()) {
                load(jar);
            }
        }
    }

    /** Loads one plugin from a jar (or a classes folder) holding its plugin.yml, and enables it. */
    @SuppressWarnings("unchecked")
    public void load(Path jar) throws IOException {
        URLClassLoader loader = new URLClassLoader(new URL[] {jar.toUri().toURL()}, StandInServer.class.getClassLoader());
        URL descriptionFile = loader.findResource("plugin.yml");
        if (descriptionFile == null) {
            LOGGER.severe(jar + " holds no plugin.yml");
            return;
        }
        Map<String, Object> description;
        try (InputStream stream = descriptionFile.openStream()) {
            description = new Yaml().load(stream);
        }
        String name = String.valueOf(description.get("name"));
        Map<String, PluginCommand> pluginCommands = new HashMap<>();
        ((Map<String, Object>) description.getOrDefault("commands", Map.of())).keySet()
                .forEach(command -> pluginCommands.put(command, new PluginCommand(command)));
        ((Map<String, Map<String, Object>>) description.getOrDefault("permissions", Map.of())).forEach((permission, settings) -> {
            if (settings != null && Boolean.TRUE.equals(settings.get("default"))) {
                defaultPermissions.add(permission);
            }
        });
        // A command name that is already taken is overwritten by the later plugin; Bukkit keeps
        // the first one and reaches the later one only through its plugin-name prefix.
        commands.putAll(pluginCommands);

        LOGGER.info("Enabling " + name + " v" + description.get("version"));
        JavaPlugin plugin = null;
        try {
            plugin = (JavaPlugin) loader.loadClass(String.valueOf(description.get("main"))).getDeclaredConstructor().newInstance();
            plugin.init(server, name, folder.resolve("plugins").resolve(name).toFile(), pluginCommands);
            plugins.add(plugin);
            plugin.onEnable();
        } catch (ReflectiveOperationException | RuntimeException exception) {
            LOGGER.log(Level.SEVERE, "Error enabling " + name, exception);
            if (plugin != null) {
                plugins.remove(plugin);
                plugin.onDisable();
            }
        }
    }

    /** Disables the plugins, last enabled first. */
    public void stop() {
        for (JavaPlugin plugin : plugins.reversed()) {
            LOGGER.info("Disabling " + plugin.getName());
            plugin.onDisable();
        }
        plugins.clear();
    }

    /** Performs one typed line, then runs the scheduled tasks. */
    public void handle(String line) {
        String[] words = line.trim().split("\\s+");
        if (words[0].isEmpty()) {
            return;
        }
        try {
            perform(line, words);
        } catch (RuntimeException exception) {
            // As a server does, an error in a plugin is logged and the server goes on.
            LOGGER.log(Level.SEVERE, "Error performing: " + line.trim(), exception);
        }
        server.getScheduler().runPendingTasks();
    }

    private void perform(String line, String[] words) {
        if (words[0].startsWith("/")) {
            command(console, line.trim().substring(1));
        } else if (words.length == 2 && words[0].equals("join")) {
            Player player = knownPlayer(words[1]);
            onlinePlayers.put(player.getName(), player);
            server.getPluginManager().callEvent(new PlayerJoinEvent(player));
        } else if (words.length == 2 && words[0].equals("quit") && onlinePlayers.containsKey(words[1])) {
            Player player = onlinePlayers.remove(words[1]);
            player.closeInventory();
            server.getPluginManager().callEvent(new PlayerQuitEvent(player));
        } else if (words.length == 2 && words[0].equals("op")) {
            knownPlayer(words[1]).setOp(true);
            LOGGER.info("Made " + words[1] + " a server operator");
        } else if (words.length > 1 && onlinePlayers.containsKey(words[0])) {
            playerAction(onlinePlayers.get(words[0]), words, line.stripLeading().substring(words[0].length()).stripLeading());
        } else {
            LOGGER.warning("Not understood (is the player online?): " + line.trim());
        }
    }

    private void playerAction(Player player, String[] words, String rest) {
        if (rest.startsWith("/")) {
            command(player, rest.substring(1));
        } else if (words[1].equals("tab") && words.length > 2 && words[2].startsWith("/")) {
            // A trailing space asks for the completions of the next, still empty, argument.
            String typed = rest.substring(rest.indexOf('/') + 1);
            String[] parts = typed.split(" ", -1);
            PluginCommand command = commands.get(parts[0].toLowerCase());
            List<String> completions = command == null ? List.of()
                    : command.tabComplete(player, parts[0], Arrays.copyOfRange(parts, 1, parts.length));
            System.out.println("[" + player.getName() + "] tab: " + String.join(", ", completions));
        } else if (words[1].equals("chat") && words.length > 2) {
            AsyncPlayerChatEvent event = new AsyncPlayerChatEvent(player, rest.substring("chat".length()).trim());
            // The chat event is called on the thread that reads the input, not asynchronously as
            // on a Bukkit server, and the broadcast always uses the fixed form <name> text.
            server.getPluginManager().callEvent(event);
            if (!event.isCancelled()) {
                onlinePlayers.values().forEach(receiver -> receiver.sendMessage("<" + player.getName() + "> " + event.getMessage()));
            }
        } else if (words[1].equals("click") && words.length == 3 && player.getOpenInventory() != null
                && words[2].matches("\\d+") && Integer.parseInt(words[2]) < player.getOpenInventory().getSize()) {
            int slot = Integer.parseInt(words[2]);
            InventoryClickEvent event = new InventoryClickEvent(player, player.getOpenInventory(), slot);
            server.getPluginManager().callEvent(event);
            if (!event.isCancelled()) {
                // An uncancelled click only logs here; no item moves out of the inventory as it
                // would on a Bukkit server.
                LOGGER.info(player.getName() + " took the item in slot " + slot);
            }
        } else if (words[1].equals("tp") && words.length == 6 && server.getWorld(words[2]) != null) {
            player.teleport(new Location(server.getWorld(words[2]), Double.parseDouble(words[3]),
                    Double.parseDouble(words[4]), Double.parseDouble(words[5]), 0, 0));
        } else {
            LOGGER.warning("Not understood (no such world, or no such slot open?): " + String.join(" ", words));
        }
    }

    private void command(CommandSender sender, String typed) {
        String[] parts = typed.trim().split("\\s+");
        PluginCommand command = commands.get(parts[0].toLowerCase());
        if (command == null) {
            sender.sendMessage("Unknown command: /" + parts[0]);
            return;
        }
        command.execute(sender, parts[0], Arrays.copyOfRange(parts, 1, parts.length));
    }

    /** A player keeps their UUID (derived from the name, as on an offline-mode server) and location. */
    private Player knownPlayer(String name) {
        return knownPlayers.computeIfAbsent(name, newName -> new Player(newName,
                UUID.nameUUIDFromBytes(("OfflinePlayer:" + newName).getBytes(StandardCharsets.UTF_8)),
                server.getWorlds().getFirst().getSpawnLocation()));
    }
}
