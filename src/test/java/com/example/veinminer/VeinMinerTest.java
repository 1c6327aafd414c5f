package com.example.veinminer;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.*;

import net.fabricmc.loader.Launcher;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.*;
import net.minecraft.client.Minecraft;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.lwjgl.input.Keyboard;

/**
 * The jobs as the stand-in loader joins them: fabric.mod.json names the entrypoint and the mixins,
 * and blocks are broken through class_520.method_1721. Runs in target/test-run (see pom.xml).
 */
class VeinMinerTest {
    static final Path CONFIG = FabricLoader.getInstance().getConfigDir().resolve("veinminer.properties");

    Minecraft mc = new Minecraft();
    class_18 world = new class_18();

    @BeforeEach
    void reset() throws Exception {
        VeinMiner.whitelist = new HashSet<>(List.of(14, 15, 16, 21, 56, 73, 74));
        VeinMiner.maxBlocks = 64;
        VeinMiner.maxRadius = 5;
        // Only registered ids are found in class_17.field_1937; an unregistered id gives a null
        // block, and method_1721 then returns without breaking anything.
        new class_17(1);
        new class_17(15);
        mc.field_2804 = world;
        // With a maximum damage of 100, each block broken adds one wear, so a four-block vein
        // leaves damage at 4.
        mc.field_2806 = new class_54(new class_31(1, 100));
        Minecraft.holdKey(Keyboard.KEY_LCONTROL, true);
    }

    /** Writes the config (none when null), loads the mod through the stand-in loader, returns the log. */
    static String load(String config) throws Exception {
        // Deleting first means a null config really tests that the default file gets written, not
        // a file left by an earlier test.
        Files.deleteIfExists(CONFIG);
        if (config != null) {
            Files.createDirectories(CONFIG.getParent());
            Files.writeString(CONFIG, config);
        }
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        PrintStream err = System.err;
        // The load message and config warnings are read from stderr, so it is captured with
        // autoflush and restored in the finally block even when launch throws.
        System.setErr(new PrintStream(log, true));
        try {
            Launcher.launch();
        } finally {
            System.setErr(err);
        }
        return log.toString();
    }

    /** Puts iron ore (15, meta 0) at each x, y, z; breaks the first; returns how many are gone. */
    int mine(int[]... vein) {
        for (int[] p : vein) world.put(p[0], p[1], p[2], 15, 0);
        new class_520(mc).method_1721(vein[0][0], vein[0][1], vein[0][2], 1);
        int gone = 0;
        // Id 0 marks air, which is also what method_1776 returns for a position never set.
        for (int[] p : vein) gone += world.method_1776(p[0], p[1], p[2]) == 0 ? 1 : 0;
        return gone;
    }

    /**
     * The blocks run along x at y 64 and z 0, each touching the next by a face.
     */
    static int[][] row(int length) {
        int[][] row = new int[length][];
        for (int x = 0; x < length; x++) row[x] = new int[]{x, 64, 0};
        return row;
    }

    @Test
    void loadWritesDefaultConfig() throws Exception {
        assertTrue(load(null).contains("VeinMiner loaded (7 whitelisted block IDs)"));
        assertTrue(Files.readString(CONFIG).contains("whitelist=14,15,16,21,56,73,74\n"));
    }

    @Test
    void configIsReadAtLoad() throws Exception {
        // The whitelist parses even with a space after the comma.
        load("whitelist=15, 16\nmax_blocks=2\nmax_radius=3\n");
        assertEquals(Set.of(15, 16), VeinMiner.whitelist);
        assertEquals(2, VeinMiner.maxBlocks);
        assertEquals(3, VeinMiner.maxRadius);
    }

    @Test
    void blankWhitelistKeepsSetAndBadNumberSkipsTheRest() throws Exception {
        load("whitelist= \nmax_blocks=9\n");
        // A blank whitelist keeps the seven ids set in reset, while max_blocks=9 still applies.
        assertEquals(7, VeinMiner.whitelist.size());
        // max_blocks=abc warns and stops parsing, so max_radius=2 is not applied: maxBlocks stays
        // 9 from the first load and maxRadius stays 5 from reset.
        assertTrue(load("whitelist=16\nmax_blocks=abc\nmax_radius=2\n").contains("WARN veinminer"));
        assertEquals(Set.of(16), VeinMiner.whitelist);
        assertEquals(9, VeinMiner.maxBlocks);
        assertEquals(5, VeinMiner.maxRadius);
    }

    @Test
    void keyHeldMinesConnectedVeinOfSameIdAndMeta() {
        // Stone below and iron with meta 1 beside the start both touch the vein but differ in id
        // or meta, so they stay.
        world.put(0, 63, 0, 1, 0);
        world.put(0, 64, 1, 15, 1);
        // joined by a face, an edge and a corner
        assertEquals(4, mine(new int[]{0, 64, 0}, new int[]{1, 64, 0}, new int[]{2, 65, 0}, new int[]{3, 66, 1}));
        assertEquals(1, world.method_1776(0, 63, 0));
        assertEquals(15, world.method_1776(0, 64, 1));
        assertEquals(List.of("15:0", "15:0", "15:0", "15:0"), world.drops);
        assertTrue(world.events.contains("2001 15 @ 3,66,1"));
        assertEquals(4, mc.field_2806.method_502().damage);
    }

    @Test
    void keyNotHeldOrBlockNotWhitelistedBreaksOneBlock() throws Exception {
        Minecraft.holdKey(Keyboard.KEY_LCONTROL, false);
        assertEquals(1, mine(row(3)));
        Minecraft.holdKey(Keyboard.KEY_LCONTROL, true);
        VeinMiner.whitelist = Set.of(16);
        assertEquals(1, mine(row(3)));
    }

    @Test
    void veinIsBoundedByMaxBlocksAndMaxRadius() {
        VeinMiner.maxBlocks = 3;
        // The assertion expects the struck block plus three more, for four in all.
        assertEquals(4, mine(row(8)));
        VeinMiner.maxBlocks = 64;
        VeinMiner.maxRadius = 2;
        // With a radius of 2, only x = 0, 1 and 2 of the row break.
        assertEquals(3, mine(row(8)));
    }

    @Test
    void toolThatRunsOutLeavesHandAndStopsDrops() {
        // Damage reaches 1 after the first block and 2 > 1 after the second, using up the tool.
        // Blocks three and four still break, but with no held item method_514 is false, so they
        // drop nothing.
        mc.field_2806 = new class_54(new class_31(1, 1));
        assertEquals(4, mine(row(4)));
        assertNull(mc.field_2806.method_502());
        assertEquals(2, world.drops.size());
    }
}
