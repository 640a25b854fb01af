/*
 * Handles the solroza command. After a permission check, it maps the first argument, ignoring
 * case, to enabling, disabling, reporting or reloading the recipe on BukkitPlugin, and it replies
 * through the plugin's configurable messages. Tab completion offers the subcommands that start
 * with what was typed. The on and off subcommands write the new state to config only when the
 * plugin reports an actual change.
 */
package net.solroza.plugin;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;

/** {@code /solroza on|off|status|reload} */
final class DripstoneCommand implements CommandExecutor, TabCompleter {

    /**
     * The order of this list is the order in which tab completion suggests the subcommands.
     */
    private static final List<String> SUBCOMMANDS =
            Collections.unmodifiableList(Arrays.asList("on", "off", "status", "reload"));

    private final BukkitPlugin plugin;

    DripstoneCommand(BukkitPlugin plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // Permission is checked before the arguments, so senders without permission never see the
        // usage text.
        if (!sender.hasPermission("solroza.admin")) {
            plugin.send(sender, "no-permission", "&cYou do not have permission to do that.");
            // Every branch returns true, so Bukkit never prints the plugin.yml usage; sendUsage
            // replies instead.
            return true;
        }
        if (args.length == 0) {
            sendUsage(sender, label);
            return true;
        }

        // Locale.ROOT makes input such as ON match on any server locale.
        switch (args[0].toLowerCase(Locale.ROOT)) {
            case "on":
                // Persists only when the state really changed, so a repeated on leaves config.yml
                // untouched.
                if (plugin.enableRecipe()) {
                    plugin.persistEnabled(true);
                    plugin.send(sender, "enabled", "&aRecipe enabled.");
                } else {
                    plugin.send(sender, "already-enabled", "&eRecipe is already enabled.");
                }
                return true;
            case "off":
                if (plugin.disableRecipe()) {
                    plugin.persistEnabled(false);
                    plugin.send(sender, "disabled", "&cRecipe disabled.");
                } else {
                    plugin.send(sender, "already-disabled", "&eRecipe is already disabled.");
                }
                return true;
            case "status":
                if (plugin.isRecipeActive()) {
                    plugin.send(sender, "status-on",
                            "&aRecipe is enabled, yielding &f" + plugin.resultAmount()
                                    + "&a pointed dripstone per block.");
                } else {
                    plugin.send(sender, "status-off", "&cRecipe is disabled.");
                }
                return true;
            case "reload":
                // May turn the recipe on or off, depending on the reloaded enabled value.
                plugin.reload();
                plugin.send(sender, "reloaded", "&aConfiguration reloaded.");
                return true;
            default:
                sendUsage(sender, label);
                return true;
        }
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias,
                                      String[] args) {
        // Only the first argument is completed, and senders without permission get no suggestions.
        if (args.length != 1 || !sender.hasPermission("solroza.admin")) {
            return Collections.emptyList();
        }
        String typed = args[0].toLowerCase(Locale.ROOT);
        List<String> matches = new ArrayList<>();
        for (String option : SUBCOMMANDS) {
            // Example: typed o gives on and off, while an empty argument matches all four.
            if (option.startsWith(typed)) {
                matches.add(option);
            }
        }
        return matches;
    }

    private void sendUsage(CommandSender sender, String label) {
        // label is the alias the sender typed, so the usage line repeats it.
        plugin.send(sender, "usage", "&7Usage: &f/" + label + " <on|off|status|reload>");
    }
}
