// Bukkit API stand-in.
package org.bukkit;

public enum Material {
    DRIPSTONE_BLOCK,
    POINTED_DRIPSTONE
}
