// Stand-in for a Bukkit server: the host's part and no more. It loads plugins from their
// plugin.yml, runs their commands, events and scheduled tasks, and takes console lines:
//   join <name> | quit <name> | as <name> <command line> | money <name> <amount> |
//   balance <name> | stop | any other line: a command typed by the console.
// Start: java -jar <this jar> [--no-vault] <plugin jar or class folder>...
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.io.UncheckedIOException;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import java.util.stream.Collectors;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.Server;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.RegisteredServiceProvider;
import org.bukkit.plugin.ServicePriority;
import org.bukkit.plugin.ServicesManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scheduler.BukkitTask;
import org.yaml.snakeyaml.Yaml;

public class StandInServer implements Server, PluginManager, ServicesManager, BukkitScheduler {
    private final File folder;
    private final PrintStream out;
    private final File namesFile;
    private final Set<String> names = new HashSet<>();
    private final Map<UUID, StandInPlayer> players = new LinkedHashMap<>();
    private final List<JavaPlugin> plugins = new ArrayList<>();
    private final Set<Plugin> enabled = new LinkedHashSet<>();
    private final Map<Listener, Plugin> listeners = new LinkedHashMap<>();
    private final Map<Class<?>, Object> services = new HashMap<>();
    private final Map<String, PluginCommand> commands = new HashMap<>();
    private final List<Task> tasks = new ArrayList<>();
    private final VaultPlugin vault;
    private long currentTick;
    private final ConsoleCommandSender console = new ConsoleCommandSender() {
        @Override
        public void sendMessage(String message) {
            print("console", message);
        }

        @Override
        public String getName() {
            return "CONSOLE";
        }

        @Override
        public boolean hasPermission(String name) {
            return true;
        }
    };

    /**
     * A server working in folder, printing to out, with the stand-in Vault and its economy unless
     * withVault is false.
     */
    public StandInServer(File folder, PrintStream out, boolean withVault) throws IOException {
        this.folder = folder;
        this.out = out;
        this.namesFile = new File(folder, "players.txt");
        Bukkit.setServer(this);
        if (namesFile.exists()) {
            names.addAll(Files.readAllLines(namesFile.toPath()));
            names.forEach(this::player);
        }
        vault = withVault ? new VaultPlugin() : null;
        if (vault != null) {
            enable(vault, "Vault", Map.of());
        }
    }

    public static void main(String[] args) throws IOException {
        List<String> sources = new ArrayList<>(Arrays.asList(args));
        StandInServer server = new StandInServer(new File("."), System.out, !sources.remove("--no-vault"));
        for (String source : sources) {
            server.load(new File(source));
        }
        Executors.newSingleThreadScheduledExecutor(runnable -> {
            Thread thread = new Thread(runnable, "ticks");
            thread.setDaemon(true);
            return thread;
        }).scheduleAtFixedRate(server::tick, 50, 50, TimeUnit.MILLISECONDS);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        do {
            line = in.readLine();
        } while (line != null && server.line(line));
        server.stop();
        System.exit(0);
    }

    /**
     * Loads the plugin in a jar or class folder from its plugin.yml and enables it.
     */
    @SuppressWarnings("unchecked")
    public JavaPlugin load(File source) throws IOException {
        URLClassLoader loader = new URLClassLoader(new URL[] {source.toURI().toURL()}, getClass().getClassLoader());
        URL descriptionUrl = loader.findResource("plugin.yml");
        if (descriptionUrl == null) {
            throw new IOException("No plugin.yml in " + source);
        }
        Map<String, Object> description;
        try (InputStream in = descriptionUrl.openStream()) {
            description = new Yaml().load(in);
        }
        String name = (String) description.get("name");
        JavaPlugin plugin;
        try {
            plugin = (JavaPlugin) loader.loadClass((String) description.get("main")).getConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IOException("Cannot make the main class of " + name, e);
        }
        Map<String, PluginCommand> pluginCommands = new HashMap<>();
        Map<String, Map<String, Object>> declared = (Map<String, Map<String, Object>>) description.getOrDefault("commands", Map.of());
        declared.forEach((label, properties) -> pluginCommands.put(label.toLowerCase(),
                new PluginCommand(label, properties == null ? null : (String) properties.get("usage"), plugin)));
        // A label declared by two plugins goes to the one loaded later here, while Bukkit keeps it
        // for the first and reaches the other only by its plugin-name prefix; aliases in
        // plugin.yml are not read.
        commands.putAll(pluginCommands);
        // Each plugin is enabled as soon as it is loaded, in the order given, with no onLoad call,
        // while Bukkit loads every plugin first, orders them by their dependencies and then
        // enables them.
        enable(plugin, name, pluginCommands);
        return plugin;
    }

    private void enable(JavaPlugin plugin, String name, Map<String, PluginCommand> pluginCommands) {
        Logger logger = Logger.getAnonymousLogger();
        logger.setUseParentHandlers(false);
        logger.addHandler(new Handler() {
            @Override
            public void publish(LogRecord record) {
                out.println("[" + record.getLevel() + "] [" + name + "] " + record.getMessage());
            }

            @Override
            public void flush() {
            }

            @Override
            public void close() {
            }
        });
        plugin.init(this, name, new File(folder, "plugins/" + name), pluginCommands, logger);
        plugins.add(plugin);
        enabled.add(plugin);
        plugin.onEnable();
    }

    /**
     * Carries out one console line; false once the line is "stop".
     */
    public synchronized boolean line(String line) {
        String[] words = line.trim().split("\\s+", 3);
        try {
            switch (words[0]) {
                case "stop":
                    return false;
                case "join":
                    join(player(words[1]));
                    break;
                case "quit":
                    // Going offline calls no PlayerQuitEvent here, unlike Bukkit, which calls one
                    // for a player who leaves.
                    player(words[1]).online = false;
                    break;
                case "as":
                    StandInPlayer player = player(words[1]);
                    if (player.online) {
                        dispatch(player, words[2]);
                    } else {
                        print("console", player.getName() + " is not online.");
                    }
                    break;
                case "money":
                case "balance":
                    if (vault == null) {
                        print("console", "No economy.");
                        break;
                    }
                    if (words[0].equals("money")) {
                        vault.economy.setBalance(player(words[1]), Double.parseDouble(words[2]));
                    }
                    print("console", words[1] + ": " + vault.economy.format(vault.economy.getBalance(player(words[1]))));
                    break;
                case "":
                    break;
                default:
                    dispatch(console, line.trim());
            }
        } catch (RuntimeException e) {
            print("console", "Cannot do '" + line + "': " + e);
        }
        return true;
    }

    private void join(StandInPlayer player) {
        if (player.online) {
            return;
        }
        player.online = true;
        try {
            if (names.add(player.getName())) {
                Files.writeString(namesFile.toPath(), player.getName() + "\n", StandardOpenOption.CREATE, StandardOpenOption.APPEND);
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        callEvent(new PlayerJoinEvent(player));
    }

    private void dispatch(CommandSender sender, String commandLine) {
        String[] words = commandLine.split("\\s+");
        PluginCommand command = commands.get(words[0].toLowerCase());
        if (command == null) {
            sender.sendMessage("Unknown command. Type \"/help\" for help.");
        } else if (!enabled.contains(command.getPlugin())) {
            sender.sendMessage("Cannot execute command '" + words[0] + "' in plugin " + command.getPlugin().getName() + " - plugin is disabled.");
        } else {
            try {
                command.execute(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
            } catch (RuntimeException e) {
                e.printStackTrace();
                sender.sendMessage("An internal error occurred while attempting to perform this command");
            }
        }
    }

    /**
     * The player of that name, known or new, with the UUID an offline-mode server gives it.
     */
    private StandInPlayer player(String name) {
        for (StandInPlayer player : players.values()) {
            if (name.equalsIgnoreCase(player.getName())) {
                return player;
            }
        }
        UUID id = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        return players.computeIfAbsent(id, key -> new StandInPlayer(this, key, name));
    }

    void print(String to, String message) {
        out.println("[" + to + "] " + message);
    }

    /**
     * Advances one tick and runs the tasks that are due.
     */
    public synchronized void tick() {
        currentTick++;
        for (Task task : new ArrayList<>(tasks)) {
            if (task.nextRun <= currentTick) {
                task.nextRun += task.period;
                if (task.period <= 0) {
                    task.cancel();
                }
                task.runnable.run();
            }
        }
    }

    /**
     * Disables every plugin still enabled, the last enabled first.
     */
    public synchronized void stop() {
        List<Plugin> running = new ArrayList<>(enabled);
        for (int i = running.size() - 1; i >= 0; i--) {
            disablePlugin(running.get(i));
        }
    }

    @Override
    public ConsoleCommandSender getConsoleSender() {
        return console;
    }

    @Override
    public PluginManager getPluginManager() {
        return this;
    }

    @Override
    public ServicesManager getServicesManager() {
        return this;
    }

    @Override
    public BukkitScheduler getScheduler() {
        return this;
    }

    @Override
    public OfflinePlayer getOfflinePlayer(UUID id) {
        return players.computeIfAbsent(id, key -> new StandInPlayer(this, key, null));
    }

    @Override
    public OfflinePlayer getOfflinePlayer(String name) {
        return player(name);
    }

    @Override
    public int broadcastMessage(String message) {
        Collection<? extends Player> online = getOnlinePlayers();
        online.forEach(player -> player.sendMessage(message));
        console.sendMessage(message);
        return online.size() + 1;
    }

    @Override
    public Collection<? extends Player> getOnlinePlayers() {
        return players.values().stream().filter(player -> player.online).collect(Collectors.toList());
    }

    @Override
    public Plugin getPlugin(String name) {
        return plugins.stream().filter(plugin -> plugin.getName().equals(name)).findFirst().orElse(null);
    }

    @Override
    public void disablePlugin(Plugin plugin) {
        // Bukkit's disablePlugin also unregisters the plugin's listeners and services; here
        // listeners stay but callEvent skips them, and services stay registered.
        if (enabled.remove(plugin)) {
            tasks.removeIf(task -> task.plugin == plugin);
            plugin.onDisable();
        }
    }

    @Override
    public void registerEvents(Listener listener, Plugin plugin) {
        listeners.put(listener, plugin);
    }

    /**
     * Hands the event to every @EventHandler method of the enabled plugins' listeners whose
     * parameter takes it. A handler's fault is printed and the others still run.
     */
    @Override
    public void callEvent(Event event) {
        for (Map.Entry<Listener, Plugin> entry : new ArrayList<>(listeners.entrySet())) {
            if (!enabled.contains(entry.getValue())) {
                continue;
            }
            // Only public methods are found, and handlers run in listener registration order,
            // while Bukkit also takes the listener class's own non-public handler methods and
            // orders calls by the EventPriority of each @EventHandler.
            for (Method method : entry.getKey().getClass().getMethods()) {
                if (method.isAnnotationPresent(EventHandler.class) && method.getParameterCount() == 1
                        && method.getParameterTypes()[0].isInstance(event)) {
                    try {
                        method.setAccessible(true);
                        method.invoke(entry.getKey(), event);
                    } catch (ReflectiveOperationException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    @Override
    public <T> void register(Class<T> service, T provider, Plugin plugin, ServicePriority priority) {
        // The plugin and priority are ignored, so a later provider replaces the earlier one, while
        // Bukkit keeps every provider and getRegistration returns the one of highest priority.
        services.put(service, provider);
    }

    @Override
    public <T> RegisteredServiceProvider<T> getRegistration(Class<T> service) {
        Object provider = services.get(service);
        return provider == null ? null : new RegisteredServiceProvider<>(service.cast(provider));
    }

    @Override
    public BukkitTask runTaskTimer(Plugin plugin, Runnable runnable, long delay, long period) {
        Task task = new Task(plugin, runnable, currentTick + Math.max(1, delay), period);
        tasks.add(task);
        return task;
    }

    private final class Task implements BukkitTask {
        private final Plugin plugin;
        private final Runnable runnable;
        private final long period;
        private long nextRun;

        private Task(Plugin plugin, Runnable runnable, long nextRun, long period) {
            this.plugin = plugin;
            this.runnable = runnable;
            this.nextRun = nextRun;
            this.period = period;
        }

        @Override
        public void cancel() {
            tasks.remove(this);
        }
    }
}
