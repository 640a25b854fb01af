package net.solroza.plugin;

import java.lang.reflect.Method;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;

/**
 * Runs tasks on the right thread on both Folia and other servers.
 *
 * <p>Folia's schedulers are resolved reflectively at runtime instead of being
 * linked against directly.
 */
final class RegionScheduler {

    private final Plugin plugin;
    private final boolean folia;

    private Object globalScheduler;
    private Method globalExecute;
    private Method entitySchedulerGetter;
    private Method entityExecute;

    RegionScheduler(Plugin plugin) {
        this.plugin = plugin;
        this.folia = resolve();
    }

    boolean isFolia() {
        return folia;
    }

    /** Runs on the global region thread on Folia, or immediately otherwise. */
    void global(Runnable task) {
        // On non-Folia servers the task runs synchronously on the calling thread.
        if (!folia) {
            task.run();
            return;
        }
        try {
            globalExecute.invoke(globalScheduler, plugin, task);
        } catch (ReflectiveOperationException failed) {
            // If the reflective call fails, the task runs inline instead of being dropped.
            task.run();
        }
    }

    /** Runs on the player's entity scheduler on Folia, or immediately otherwise. */
    void forPlayer(Player player, Runnable task) {
        if (!folia) {
            task.run();
            return;
        }
        try {
            // The player's scheduler is looked up on every call; only the Method handles are
            // cached.
            Object scheduler = entitySchedulerGetter.invoke(player);
            // No retired callback; run after a one-tick delay.
            entityExecute.invoke(scheduler, plugin, task, null, 1L);
        } catch (ReflectiveOperationException failed) {
            task.run();
        }
    }

    /** Detects Folia and caches the reflective handles we need. */
    private boolean resolve() {
        try {
            // Folia is detected by whether this class is present. The handles below are set only
            // when it is.
            Class.forName("io.papermc.paper.threadedregions.RegionizedServer");
        } catch (ClassNotFoundException notFolia) {
            return false;
        }
        try {
            Class<?> globalType = Class.forName(
                    "io.papermc.paper.threadedregions.scheduler.GlobalRegionScheduler");
            Class<?> entityType = Class.forName(
                    "io.papermc.paper.threadedregions.scheduler.EntityScheduler");

            // Passing null to invoke works because getGlobalRegionScheduler is static.
            globalScheduler = Bukkit.class.getMethod("getGlobalRegionScheduler").invoke(null);
            globalExecute = globalType.getMethod("execute", Plugin.class, Runnable.class);

            entitySchedulerGetter = Class.forName("org.bukkit.entity.Entity").getMethod("getScheduler");
            // The signature is (plugin, task, retired callback, delay in ticks).
            entityExecute = entityType.getMethod("execute", Plugin.class, Runnable.class,
                    Runnable.class, long.class);
            return true;
        } catch (ReflectiveOperationException unavailable) {
            // If any handle is missing, the server is treated as non-Folia and every task runs
            // inline.
            return false;
        }
    }
}
