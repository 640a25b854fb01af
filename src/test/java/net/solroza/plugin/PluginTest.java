package net.solroza.plugin;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;

import org.bukkit.NamespacedKey;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import standin.BukkitServer;
import standin.SpongeServer;

class PluginTest {

    /**
     * Opening of the line ShapelessRecipe.toString prints for the plug-in's recipe; the result
     * follows as amount x type, so RECIPE + "8 x" means 8 pieces.
     */
    static final String RECIPE = "solroza:pointed_dripstone_from_block: [DRIPSTONE_BLOCK] -> ";

    @TempDir
    Path plugins;
    final ByteArrayOutputStream out = new ByteArrayOutputStream();
    BukkitServer server;

    /** Starts with config.yml holding {@code config}, or the bundled one. */
    String start(String config, String... lines) throws Exception {
        // Lets bStats run from the test class path without being relocated; otherwise its
        // package-name check fails.
        System.setProperty("bstats.relocatecheck", "false");
        if (config != null) {
            Files.createDirectories(config().getParent());
            Files.writeString(config(), config);
        }
        // Redirected before the server exists, since its constructor already enables the plug-in,
        // which logs as it starts.
        System.setOut(new PrintStream(out, true, UTF_8));
        server = new BukkitServer(new File("target/classes"), plugins.toFile());
        return run(lines);
    }

    /** Runs lines, four ticks apart; returns what was printed since the last run. */
    String run(String... lines) throws Exception {
        for (String line : lines) {
            server.console(line);
            // console already waits for the line itself; the pause lets tasks scheduled for later
            // ticks print before the buffer is read.
            Thread.sleep(200);
        }
        String printed = out.toString(UTF_8);
        out.reset();
        return printed;
    }

    Path config() {
        return plugins.resolve("Solroza/config.yml");
    }

    static void assertHas(String printed, String... parts) {
        for (String part : parts) {
            assertTrue(printed.contains(part), printed);
        }
    }

    @Test
    void enablesAndRemovesRecipeOnStop() throws Exception {
        String printed = start(null, "recipes");
        assertHas(printed, "yielding 4x pointed dripstone", RECIPE + "4 x POINTED_DRIPSTONE (group dripstone)");
        // Surefire's folia run adds Folia's marker class.
        boolean folia = getClass().getResource("/io/papermc/paper/threadedregions/RegionizedServer.class") != null;
        assertEquals(folia, printed.contains("(Folia scheduling active)."));
        assertTrue(Files.exists(config()) && Files.exists(plugins.resolve("bStats/config.yml")));
        server.stop();
        // Null after stop shows that disabling the plug-in took the recipe back off the server.
        assertNull(server.getRecipe(new NamespacedKey("solroza", "pointed_dripstone_from_block")));
    }

    @Test
    void startsOffWhenDisabledAndUnlocksForPlayersOnlineAtEnableAndWhoJoin() throws Exception {
        // endsWith shows that recipes printed nothing and that Al's join touched no recipe book
        // while the recipe was disabled.
        assertTrue(start("enabled: false\nmetrics: false\n", "recipes", "join Al").endsWith("to enable it.\nAl joined the game.\n"));
        assertFalse(Files.exists(plugins.resolve("bStats")));
        assertHas(run("solroza on", "join Bo"), "Al's recipe book gained", "Bo's recipe book gained");
        // A second start on the same folder, with a config that only turns recipe-book unlocking
        // off.
        assertFalse(start("unlock-in-recipe-book: false\n", "join Al").contains("recipe book"));
    }

    @Test
    void onAndOffWriteConfigOnlyWhenTheStateChanges() throws Exception {
        // The upper-case OFF shows that subcommands ignore case; the second off changes nothing.
        String printed = start(null, "join Al", "solroza OFF", "solroza off") + Files.readString(config());
        assertHas(printed, "Al's recipe book lost", "Recipe is already disabled.", "enabled: false");
        assertHas(run("solroza on") + Files.readString(config()), "Recipe enabled.", "enabled: true");
        Files.writeString(config(), "# untouched\n");
        assertHas(run("solroza on"), "Recipe is already enabled.");
        assertEquals("# untouched\n", Files.readString(config()));
    }

    @Test
    void statusReloadAndMessagesFollowConfig() throws Exception {
        assertHas(start(null, "solroza status"), "yielding \u00a7f4\u00a7a pointed dripstone per block.");
        Files.writeString(config(), "result-amount: 8\n");
        assertHas(run("solroza reload", "recipes"), "Configuration reloaded.", RECIPE + "8 x");
        Files.writeString(config(), "result-amount: 65\n");
        // 65 is rejected and the recipe returns to 4, not to the 8 loaded before.
        assertHas(run("solroza reload", "recipes"), "result-amount 65 is out of range", RECIPE + "4 x");
        Files.writeString(config(), "enabled: false\nmessages:\n  prefix: '&6[S] '\n  status-off: '&bOff'\n");
        // &6 and &b arrive as section-sign codes, and nothing printed between reload and status
        // shows that the recipe stayed off.
        assertTrue(run("solroza reload", "recipes", "solroza status").endsWith("reloaded.\n\u00a76[S] \u00a7bOff\n"));
    }

    @Test
    void gatesOnPermissionAndCompletesFirstArgument() throws Exception {
        // Al lacks the permission, so he gets a refusal and an empty completion list; the console
        // gets the usage for x, and both on and off for the prefix O.
        assertHas(start(null, "join Al", "as Al solroza on", "as Al tab solroza ", "solroza x", "tab solroza O"),
                "[to Al] ", "You do not have permission", "[]\n", "Usage: \u00a7f/solroza <on|off|status|reload>", "[on, off]");
    }

    @Test
    void registersRecipeOnSponge() throws Exception {
        System.setOut(new PrintStream(out, true, UTF_8));
        SpongeServer.main(new String[] {"target/classes"});
        assertHas(out.toString(UTF_8), "Registered recipe solroza:pointed_dripstone_from_block yielding 4x pointed dripstone.",
                "recipe solroza:pointed_dripstone_from_block: [minecraft:dripstone_block] -> 4 minecraft:pointed_dripstone");
    }
}
