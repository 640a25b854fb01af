// Bukkit/Paper API stand-in.
package org.bukkit.entity;

import io.papermc.paper.threadedregions.scheduler.EntityScheduler;

public interface Entity {
    EntityScheduler getScheduler();
}
