/*
 * Starts the plugin. On enable it writes the default config if absent, builds the settings,
 * message and prompt services, then runs reloadPluginState to open JDBC storage and create the
 * lobby service. Only after that does it register commands and listeners, which receive the plugin
 * itself, whose accessors expose the shared services. reloadPluginState can run again later; it
 * replaces the storage provider but keeps the same settings, message and lobby service objects.
 */
package com.solrero.lobbymanager;

import com.solrero.lobbymanager.command.LobbyCommand;
import com.solrero.lobbymanager.command.LobbyManagerCommand;
import com.solrero.lobbymanager.command.SpawnCommand;
import com.solrero.lobbymanager.config.PluginSettings;
import com.solrero.lobbymanager.listener.MenuListener;
import com.solrero.lobbymanager.listener.PlayerConnectionListener;
import com.solrero.lobbymanager.listener.PromptListener;
import com.solrero.lobbymanager.service.LobbyService;
import com.solrero.lobbymanager.service.MessageService;
import com.solrero.lobbymanager.service.PromptService;
import com.solrero.lobbymanager.storage.StorageProvider;
import com.solrero.lobbymanager.storage.jdbc.DatabaseConfig;
import com.solrero.lobbymanager.storage.jdbc.JdbcStorageProvider;

import org.bukkit.command.CommandExecutor;
import org.bukkit.command.PluginCommand;
import org.bukkit.command.TabCompleter;
import org.bukkit.plugin.java.JavaPlugin;

public final class LobbyManagerPlugin extends JavaPlugin {

  private PluginSettings settings;
  private MessageService messages;
  private StorageProvider storageProvider;
  private LobbyService lobbyService;
  private PromptService promptService;

  @Override
  public void onEnable() {
    saveDefaultConfig();
    settings = new PluginSettings(this);
    messages = new MessageService(this, settings);
    promptService = new PromptService(this);
    printBanner();
    // Settings and messages already exist at this point, so this call reloads them instead of
    // constructing them. It must come before registration so no command or event can run while
    // lobbyService is still null.
    reloadPluginState();
    registerCommands();
    getServer().getPluginManager().registerEvents(new MenuListener(this), this);
    getServer().getPluginManager().registerEvents(new PromptListener(this), this);
    getServer().getPluginManager().registerEvents(new PlayerConnectionListener(this), this);
  }

  @Override
  public void onDisable() {
    // The provider is still null if enabling failed before reloadPluginState assigned it, so there
    // may be nothing to close.
    if (storageProvider != null) {
      storageProvider.close();
    }
  }

  public void reloadPluginState() {
    reloadConfig();
    if (settings == null) {
      settings = new PluginSettings(this);
    } else {
      settings.reload();
    }
    if (messages == null) {
      messages = new MessageService(this, settings);
    } else {
      messages.reload();
    }

    // The old provider is closed before a new one is built, so a reload does not leave two
    // connections open. On the first call it is still null.
    if (storageProvider != null) {
      storageProvider.close();
    }

    DatabaseConfig databaseConfig = DatabaseConfig.fromSettings(this, settings);
    storageProvider = new JdbcStorageProvider(databaseConfig, getLogger());
    storageProvider.initialize();

    // The existing LobbyService object is kept across reloads and handed the fresh provider, so
    // references already held to it stay valid.
    if (lobbyService == null) {
      lobbyService = new LobbyService(this, storageProvider, settings);
    } else {
      lobbyService.reload(storageProvider, settings);
    }
  }

  private void registerCommands() {
    registerCommand("lobby", new LobbyCommand(this));
    registerCommand("spawn", new SpawnCommand(this));
    registerCommand("lm", new LobbyManagerCommand(this));
  }

  /**
   * A name missing from the plugin descriptor makes getCommand return null, and the exception then
   * stops enabling. The object is attached as executor, tab completer or both, depending on which
   * interfaces it implements.
   */
  private void registerCommand(String name, Object executor) {
    PluginCommand command = getCommand(name);
    if (command == null) {
      throw new IllegalStateException("Missing command registration for " + name);
    }
    if (executor instanceof CommandExecutor commandExecutor) {
      command.setExecutor(commandExecutor);
    }
    if (executor instanceof TabCompleter tabCompleter) {
      command.setTabCompleter(tabCompleter);
    }
  }

  public PluginSettings settings() {
    return settings;
  }

  public MessageService messages() {
    return messages;
  }

  public StorageProvider storage() {
    return storageProvider;
  }

  public LobbyService lobbyService() {
    return lobbyService;
  }

  public PromptService promptService() {
    return promptService;
  }

  private void printBanner() {
    // ANSI escapes: 38;5;N selects a 256-colour foreground and 0m resets it, so each logged line
    // ends at the console default.
    String reset = "\u001B[0m";
    String blue = "\u001B[38;5;117m";
    String gray = "\u001B[38;5;245m";

    getLogger().info(blue + "  _          _     _           __  __                                   " + reset);
    getLogger().info(blue + " | |    ___ | |__ | |__  _   _|  \\/  | __ _ _ __   __ _  __ _  ___ _ __ " + reset);
    getLogger().info(blue + " | |   / _ \\| '_ \\| '_ \\| | | | |\\/| |/ _` | '_ \\ / _` |/ _` |/ _ \\ '__|" + reset);
    getLogger().info(blue + " | |__| (_) | |_) | |_) | |_| | |  | | (_| | | | | (_| | (_| |  __/ |   " + reset);
    getLogger().info(blue + " |_____\\___/|_.__/|_.__/ \\__, |_|  |_|\\__,_|_| |_|\\__,_|\\__, |\\___|_|   " + reset);
    getLogger().info(blue + "                         |___/                           |___/           " + reset);
    getLogger().info(gray + "━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━" + reset);
  }
}
