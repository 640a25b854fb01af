/*
 * Adds a shapeless crafting recipe that turns one dripstone block into a configurable number of
 * pointed dripstone. The recipe can be switched on and off at runtime, and it is unlocked in
 * players' recipe books. The recipeActive flag records whether the recipe is meant to exist, and
 * enableRecipe, disableRecipe and reload flip it at once on the calling thread. The actual
 * registration, removal and recipe-book changes are handed to RegionScheduler, which runs them
 * inline on ordinary servers and on the global or per-player scheduler on Folia. The command
 * handler drives these methods and uses the messaging helpers, and settings are looked up through
 * getConfig at each use.
 */
package net.solroza.plugin;

import org.bstats.bukkit.Metrics;
import org.bstats.charts.SimplePie;

import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.ShapelessRecipe;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Bukkit/Paper entry point. On Folia, server and player calls are routed
 * through the {@link RegionScheduler}.
 */
public class BukkitPlugin extends JavaPlugin implements Listener {

    /**
     * Identifier handed to bStats when metrics start.
     */
    private static final int BSTATS_PLUGIN_ID = 33740;

    /**
     * Inclusive bounds and fallback used by resultAmount to validate result-amount.
     */
    private static final int MIN_AMOUNT = 1;
    private static final int MAX_AMOUNT = 64;
    private static final int DEFAULT_AMOUNT = 4;

    private NamespacedKey recipeKey;
    private RegionScheduler scheduler;
    /**
     * Set before the scheduled registration runs, so on Folia it can read true shortly before the
     * recipe exists on the server.
     */
    private boolean recipeActive;

    @Override
    public void onEnable() {
        // Writes the bundled config.yml only when none exists, so the lookups below find defaults
        // on disk.
        saveDefaultConfig();
        // The same key is used to add, look up, remove, discover and undiscover the recipe.
        recipeKey = new NamespacedKey(this, "pointed_dripstone_from_block");
        // Must exist before enableRecipe and startMetrics, which both use it.
        scheduler = new RegionScheduler(this);

        // Registers onPlayerJoin so that players who join later get the recipe unlocked.
        getServer().getPluginManager().registerEvents(this, this);

        // getCommand returns null when the command is not declared in plugin.yml, and the handler
        // is then skipped instead of failing the enable.
        PluginCommand command = getCommand("solroza");
        if (command != null) {
            DripstoneCommand handler = new DripstoneCommand(this);
            command.setExecutor(handler);
            command.setTabCompleter(handler);
        }

        // A missing enabled key counts as on.
        if (getConfig().getBoolean("enabled", true)) {
            enableRecipe();
            getLogger().info("Registered recipe " + recipeKey + " yielding " + resultAmount()
                    + "x pointed dripstone" + (scheduler.isFolia() ? " (Folia scheduling active)." : "."));
        } else {
            getLogger().info("Recipe is turned off in config.yml, use /solroza on to enable it.");
        }

        startMetrics();
    }

    @Override
    public void onDisable() {
        // Removes the recipe directly rather than through the scheduler, so removal happens within
        // onDisable itself.
        if (recipeActive) {
            removeRecipe();
            recipeActive = false;
        }
    }

    @EventHandler
    public void onPlayerJoin(PlayerJoinEvent event) {
        // Skips the unlock while the recipe is switched off, so nobody is shown a recipe that is
        // not registered.
        if (recipeActive && getConfig().getBoolean("unlock-in-recipe-book", true)) {
            unlockFor(event.getPlayer());
        }
    }

    // ---------------------------------------------------------------------
    //  recipe management
    // ---------------------------------------------------------------------

    /** Registers the recipe. Returns {@code false} if it was already active. */
    boolean enableRecipe() {
        // Returns false on a repeat call, which the command uses to report already-enabled without
        // persisting anything.
        if (recipeActive) {
            return false;
        }
        // Read once on the calling thread and captured by the task, so the recipe keeps this
        // amount until it is rebuilt by reload or off/on.
        final int amount = resultAmount();
        recipeActive = true;

        scheduler.global(() -> {
            ShapelessRecipe recipe = new ShapelessRecipe(
                    recipeKey, new ItemStack(Material.POINTED_DRIPSTONE, amount));
            recipe.addIngredient(Material.DRIPSTONE_BLOCK);
            recipe.setGroup("dripstone");
            try {
                // Adds the recipe only when no recipe is registered under this key; the catch
                // covers addRecipe rejecting a duplicate anyway.
                if (getServer().getRecipe(recipeKey) == null) {
                    getServer().addRecipe(recipe);
                }
            } catch (IllegalStateException alreadyRegistered) {
                // The recipe may already be registered; reuse it.
                getLogger().fine("Recipe already present, reusing it.");
            }
            // Online players are unlocked here, once the recipe exists. Players who join later are
            // unlocked in onPlayerJoin.
            if (getConfig().getBoolean("unlock-in-recipe-book", true)) {
                for (Player player : getServer().getOnlinePlayers()) {
                    unlockFor(player);
                }
            }
        });
        return true;
    }

    /** Removes the recipe. Returns {@code false} if it was already inactive. */
    boolean disableRecipe() {
        if (!recipeActive) {
            return false;
        }
        recipeActive = false;

        // Server-wide removal goes to the global scheduler, while each player's recipe book is
        // changed on that player's own scheduler.
        scheduler.global(this::removeRecipe);
        for (Player player : getServer().getOnlinePlayers()) {
            scheduler.forPlayer(player, () -> player.undiscoverRecipe(recipeKey));
        }
        return true;
    }

    /** Reloads config.yml and reconciles the recipe with the new value. */
    void reload() {
        reloadConfig();
        boolean shouldBeActive = getConfig().getBoolean("enabled", true);
        // Turning the recipe off and then on rebuilds it, so a changed result-amount applies:
        // active with enabled true ends on with the new amount, and active with enabled false ends
        // off.
        if (recipeActive) {
            disableRecipe();
        }
        if (shouldBeActive) {
            enableRecipe();
        }
    }

    boolean isRecipeActive() {
        return recipeActive;
    }

    /**
     * Saves the choice to config.yml so it survives a restart; the command calls it only after
     * enable or disable reports a change.
     */
    void persistEnabled(boolean enabled) {
        getConfig().set("enabled", enabled);
        saveConfig();
    }

    // ---------------------------------------------------------------------
    //  messaging helpers (shared with the command handler)
    // ---------------------------------------------------------------------

    /** Builds a configurable chat message. */
    String message(String path, String fallback) {
        String prefix = getConfig().getString("messages.prefix", "");
        String body = getConfig().getString("messages." + path, fallback);
        // Prefix and body are joined before & codes are translated, so a prefix of &7[S] and a
        // body of &aDone are both coloured.
        return ChatColor.translateAlternateColorCodes('&', prefix + body);
    }

    void send(CommandSender recipient, String path, String fallback) {
        recipient.sendMessage(message(path, fallback));
    }

    int resultAmount() {
        // Example: result-amount 0 or 65 logs a warning and returns 4, while 64 is returned as is.
        int configured = getConfig().getInt("result-amount", DEFAULT_AMOUNT);
        if (configured < MIN_AMOUNT || configured > MAX_AMOUNT) {
            getLogger().warning("result-amount " + configured + " is out of range (1-64), "
                    + "falling back to " + DEFAULT_AMOUNT + ".");
            return DEFAULT_AMOUNT;
        }
        return configured;
    }

    // ---------------------------------------------------------------------
    //  internals
    // ---------------------------------------------------------------------

    private void removeRecipe() {
        try {
            getServer().removeRecipe(recipeKey);
        } catch (Exception removalFailed) {
            // The failure is logged at fine level only, so a removal problem never stops disabling
            // or toggling.
            getLogger().fine("Could not remove recipe: " + removalFailed.getMessage());
        }
    }

    private void unlockFor(Player player) {
        scheduler.forPlayer(player, () -> {
            // Checks first so that players who already know the recipe are not discovered again.
            if (!player.hasDiscoveredRecipe(recipeKey)) {
                player.discoverRecipe(recipeKey);
            }
        });
    }

    private void startMetrics() {
        // Setting metrics to false in config skips bStats entirely.
        if (!getConfig().getBoolean("metrics", true)) {
            return;
        }
        try {
            Metrics metrics = new Metrics(this, BSTATS_PLUGIN_ID);
            // The chart suppliers are evaluated whenever bStats collects data, so they report the
            // state at that moment.
            metrics.addCustomChart(new SimplePie("recipe_enabled",
                    () -> recipeActive ? "enabled" : "disabled"));
            metrics.addCustomChart(new SimplePie("result_amount",
                    () -> String.valueOf(resultAmount())));
            metrics.addCustomChart(new SimplePie("server_flavour",
                    () -> scheduler.isFolia() ? "Folia" : "Bukkit"));
        } catch (Throwable metricsUnavailable) {
            // bStats is best-effort; never let it break the plugin.
            getLogger().fine("Metrics unavailable: " + metricsUnavailable);
        }
    }
}
