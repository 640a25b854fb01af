// Bukkit API stand-in.
package org.bukkit.entity;

import org.bukkit.NamespacedKey;
import org.bukkit.command.CommandSender;

public interface Player extends Entity, CommandSender {
    boolean discoverRecipe(NamespacedKey recipe);

    boolean undiscoverRecipe(NamespacedKey recipe);

    boolean hasDiscoveredRecipe(NamespacedKey recipe);
}
