// Stand-in for a Bukkit/Paper server, Folia with the folia jar: it loads a plug-in jar and runs console lines.
package standin;

import io.papermc.paper.threadedregions.scheduler.EntityScheduler;
import io.papermc.paper.threadedregions.scheduler.GlobalRegionScheduler;
import java.io.*;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.*;
import java.util.concurrent.*;
import org.bukkit.*;
import org.bukkit.command.*;
import org.bukkit.entity.Player;
import org.bukkit.event.*;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.inventory.*;
import org.bukkit.plugin.*;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.yaml.snakeyaml.Yaml;

/** The server, and its console, which holds every permission. */
public final class BukkitServer implements Server, CommandSender {
    /** The main thread, which is also the global region thread. */
    private final ScheduledExecutorService thread = Executors.newSingleThreadScheduledExecutor();
    private final Map<NamespacedKey, Recipe> recipes = new LinkedHashMap<>();
    private final Map<String, Player> players = new LinkedHashMap<>();
    private final List<Listener> listeners = new ArrayList<>();
    private final JavaPlugin plugin;

    public static void main(String[] args) throws Exception {
        BukkitServer server = new BukkitServer(new File(args[0]), new File("plugins"));
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line = in.readLine(); line != null && !line.equals("stop"); line = in.readLine()) {
            try {
                server.console(line);
            } catch (ExecutionException failed) {
                failed.getCause().printStackTrace(System.out);
            }
        }
        server.stop();
    }

    public BukkitServer(File jar, File pluginsFolder) throws Exception {
        Bukkit.setServer(this);
        URLClassLoader loader = new URLClassLoader(new URL[] {jar.toURI().toURL()}, getClass().getClassLoader());
        try (InputStream yaml = loader.findResource("plugin.yml").openStream()) {
            PluginDescriptionFile description = new PluginDescriptionFile(new Yaml().load(yaml));
            plugin = (JavaPlugin) loader.loadClass((String) description.yaml().get("main")).getConstructor().newInstance();
            plugin.init(description, new File(pluginsFolder, description.getName()));
        }
        thread.submit(() -> plugin.setEnabled(true)).get();
    }

    public void console(String line) throws Exception {
        thread.submit(() -> run(this, line.split(" ", -1))).get();
    }

    public void stop() throws Exception {
        thread.submit(() -> plugin.setEnabled(false)).get();
        thread.shutdown();
    }

    private Void run(CommandSender sender, String[] words) throws Exception {
        boolean tab = words[0].equals("tab");
        String[] args = Arrays.copyOfRange(words, tab ? 2 : 1, words.length);
        PluginCommand command = plugin.getCommand(words[tab ? 1 : 0]);
        if (words[0].equals("as")) {
            return run(players.get(words[1]), Arrays.copyOfRange(words, 2, words.length));
        } else if (words[0].equals("join")) {
            players.put(words[1], new OnlinePlayer(words[1]));
            System.out.println(words[1] + " joined the game.");
            PlayerJoinEvent event = new PlayerJoinEvent(players.get(words[1]));
            for (Listener listener : listeners) {
                for (Method method : listener.getClass().getMethods()) {
                    // Only public handler methods are found and priorities are ignored; Bukkit
                    // also finds private ones and orders handlers by priority.
                    if (method.isAnnotationPresent(EventHandler.class) && method.getParameterTypes()[0].isInstance(event)) {
                        method.invoke(listener, event);
                    }
                }
            }
        } else if (words[0].equals("recipes")) {
            recipes.values().forEach(System.out::println);
        } else if (command == null) {
            System.out.println("Unknown command.");
        } else if (tab) {
            System.out.println(command.getTabCompleter().onTabComplete(sender, command, words[1], args));
        } else {
            // The result is ignored; Bukkit sends the plugin.yml usage when it is false.
            command.getExecutor().onCommand(sender, command, words[0], args);
        }
        return null;
    }

    @Override
    public void sendMessage(String message) {
        System.out.println(message);
    }

    @Override
    public boolean hasPermission(String name) {
        return true;
    }

    @Override
    public PluginManager getPluginManager() {
        // The owner is ignored, so listeners stay registered after the plug-in is disabled, where
        // Bukkit unregisters them.
        return (listener, owner) -> listeners.add(listener);
    }

    @Override
    public BukkitScheduler getScheduler() {
        // Runs as soon as the thread is free, where Bukkit waits for the next tick.
        return (owner, task) -> thread.submit(task)::isCancelled;
    }

    @Override
    public GlobalRegionScheduler getGlobalRegionScheduler() {
        return (owner, task) -> thread.execute(task);
    }

    @Override
    public Collection<Player> getOnlinePlayers() {
        return players.values();
    }

    @Override
    public Recipe getRecipe(NamespacedKey key) {
        return recipes.get(key);
    }

    @Override
    public boolean addRecipe(Recipe recipe) {
        // Only shapeless recipes are accepted; Bukkit takes any keyed recipe.
        NamespacedKey key = ((ShapelessRecipe) recipe).getKey();
        if (recipes.putIfAbsent(key, recipe) != null) {
            throw new IllegalStateException("Duplicate recipe ignored with ID " + key);
        }
        return true;
    }

    @Override
    public boolean removeRecipe(NamespacedKey key) {
        return recipes.remove(key) != null;
    }

    private final class OnlinePlayer implements Player {
        private final String name;
        private final Set<NamespacedKey> recipeBook = new HashSet<>();

        OnlinePlayer(String name) {
            this.name = name;
        }

        @Override
        public EntityScheduler getScheduler() {
            // The retired callback never runs and the result is always true, where Folia returns
            // false for a removed entity.
            return (owner, task, retired, delay) -> thread.schedule(task, delay * 50, TimeUnit.MILLISECONDS) != null;
        }

        @Override
        public void sendMessage(String message) {
            System.out.println("[to " + name + "] " + message);
        }

        /** Holds what plugin.yml gives to players who are not op. */
        @Override
        public boolean hasPermission(String permission) {
            // Permission children and attachments are ignored, unlike Bukkit.
            Object declared = plugin.getDescription().section("permissions").get(permission);
            return declared instanceof Map<?, ?> map && String.valueOf(map.get("default")).matches("true|not op");
        }

        @Override
        public boolean discoverRecipe(NamespacedKey recipe) {
            return show(recipeBook.add(recipe), "gained", recipe);
        }

        @Override
        public boolean undiscoverRecipe(NamespacedKey recipe) {
            return show(recipeBook.remove(recipe), "lost", recipe);
        }

        @Override
        public boolean hasDiscoveredRecipe(NamespacedKey recipe) {
            return recipeBook.contains(recipe);
        }

        private boolean show(boolean changed, String what, NamespacedKey recipe) {
            if (changed) {
                System.out.println(name + "'s recipe book " + what + " " + recipe);
            }
            return changed;
        }
    }
}
