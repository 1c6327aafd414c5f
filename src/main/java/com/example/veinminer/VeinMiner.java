/*
 * Mines a whole vein when one block is broken. onInitialize loads veinminer.properties into static
 * fields. mineVein runs a breadth-first search from the broken block and removes each reached
 * block of the same id and metadata through destroyOne. The interaction mixin reads these fields
 * and calls isActivationKeyDown and mineVein. The active flag is set for the length of a search so
 * that blocks broken inside it do not start another search.
 */
package com.example.veinminer;

import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Deque;
import java.util.HashSet;
import java.util.Properties;
import java.util.Set;
import java.util.stream.Collectors;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_17;
import net.minecraft.class_18;
import net.minecraft.class_31;
import net.minecraft.class_54;

import org.lwjgl.input.Keyboard;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Holding the activation key while breaking a whitelisted block also mines
 * connected blocks of the same id + metadata, bounded by radius and count.
 */
public class VeinMiner implements ModInitializer {
    public static final Logger LOGGER = LoggerFactory.getLogger("veinminer");

    public static int activationKey = Keyboard.KEY_LCONTROL;
    public static int maxBlocks = 64;
    public static int maxRadius = 5;
    public static Set<Integer> whitelist = defaultWhitelist();

    /** true while we're breaking extra veins (suppresses re-entrancy) */
    public static boolean active = false;

    @Override
    public void onInitialize() {
        loadConfig();
        LOGGER.info("VeinMiner loaded ({} whitelisted block IDs)", whitelist.size());
    }

    private static Set<Integer> defaultWhitelist() {
        // b1.7.3 ores: gold(14) iron(15) coal(16) lapis(21) diamond(56) redstone(73,74)
        return new HashSet<>(Arrays.asList(14, 15, 16, 21, 56, 73, 74));
    }

    /**
     * A missing file is created with text matching the field defaults, and nothing is read from
     * it. Keys are applied in the order whitelist, max_blocks, max_radius, so a parse error keeps
     * the values already set: a bad max_blocks leaves the new whitelist in place and max_radius
     * unread, and the error is only logged.
     */
    private static void loadConfig() {
        Path cfg = FabricLoader.getInstance().getConfigDir().resolve("veinminer.properties");
        try {
            if (!Files.exists(cfg)) {
                Files.createDirectories(cfg.getParent());
                writeDefaults(cfg);
                return;
            }
            Properties p = new Properties();
            try (Reader r = Files.newBufferedReader(cfg)) {
                p.load(r);
            }
            String wl = p.getProperty("whitelist");
            // An absent or blank whitelist keeps the default, and empty entries such as the middle
            // of "14,,15" are dropped.
            if (wl != null && !wl.trim().isEmpty()) {
                whitelist = Arrays.stream(wl.split(","))
                        .map(String::trim)
                        .filter(s -> !s.isEmpty())
                        .map(Integer::parseInt)
                        .collect(Collectors.toCollection(HashSet::new));
            }
            String mb = p.getProperty("max_blocks");
            if (mb != null) maxBlocks = Integer.parseInt(mb.trim());
            String mr = p.getProperty("max_radius");
            if (mr != null) maxRadius = Integer.parseInt(mr.trim());
        } catch (Exception e) {
            LOGGER.warn("Failed to load veinminer.properties, using defaults: {}", e.toString());
        }
    }

    private static void writeDefaults(Path cfg) throws IOException {
        String text =
            "# VeinMiner config\n" +
            "# Comma-separated block IDs that can be vein-mined.\n" +
            "# Defaults are the six b1.7.3 ores (gold, iron, coal, lapis, diamond, redstone).\n" +
            "# Common additions: 17 = log, 18 = leaves, 1 = stone, 3 = dirt, 12 = sand, 13 = gravel.\n" +
            "whitelist=14,15,16,21,56,73,74\n" +
            "\n" +
            "# Maximum number of blocks broken per activation.\n" +
            "max_blocks=64\n" +
            "\n" +
            "# Maximum chebyshev distance from the originally broken block.\n" +
            "max_radius=5\n";
        Files.write(cfg, text.getBytes(StandardCharsets.UTF_8));
    }

    public static boolean isActivationKeyDown() {
        try {
            // Any Throwable from the keyboard query counts as the key not being held, so a failing
            // query never starts a vein.
            return Keyboard.isKeyDown(activationKey);
        } catch (Throwable t) {
            return false;
        }
    }

    /**
     * BFS outward from (ox,oy,oz) over same id+meta neighbours, removing each
     * reached block. The origin itself is already gone before this runs.
     */
    public static void mineVein(class_18 world, class_54 player,
                                int ox, int oy, int oz, int targetId, int targetMeta) {
        // Ids outside the whitelist or outside the bounds of class_17.field_1937 end the call
        // before active is set.
        if (!whitelist.contains(targetId)) return;
        if (targetId <= 0 || targetId >= class_17.field_1937.length) return;

        Set<Long> visited = new HashSet<>();
        Deque<long[]> queue = new ArrayDeque<>();
        // The origin is marked visited so it is never queued again, and the queue starts with its
        // 26 neighbours.
        visited.add(pack(ox, oy, oz));
        enqueueNeighbors(queue, visited, ox, oy, oz);

        int broken = 0;
        active = true;
        try {
            // Neighbours are queued only from blocks actually broken, so the search spreads only
            // through matching blocks. The loop ends when the queue drains or maxBlocks blocks are
            // broken.
            while (!queue.isEmpty() && broken < maxBlocks) {
                long[] pos = queue.pollFirst();
                int x = (int) pos[0], y = (int) pos[1], z = (int) pos[2];

                // Out-of-range, off-height and non-matching positions are dropped without
                // expanding, but they stay in visited so they are not queued again.
                if (chebyshev(ox, oy, oz, x, y, z) > maxRadius) continue;
                if (y < 0 || y > 127) continue;
                if (world.method_1776(x, y, z) != targetId) continue;
                if (world.method_1778(x, y, z) != targetMeta) continue;

                // A position that destroyOne could not remove is not counted, and its neighbours
                // are not queued.
                if (!destroyOne(world, player, x, y, z, targetId, targetMeta)) {
                    continue;
                }
                broken++;
                enqueueNeighbors(queue, visited, x, y, z);
            }
        } catch (Throwable t) {
            // any mid-operation error: stop expanding, leave already-broken
            // blocks broken. Destroyed blocks are already gone; nothing to undo.
            LOGGER.warn("VeinMiner aborted: {}", t.toString());
        } finally {
            // Cleared in finally so a failed search does not leave the mixin ignoring later
            // breaks.
            active = false;
        }
    }

    /** Break one block, spawning its effect and drops and wearing the held item. */
    private static boolean destroyOne(class_18 world, class_54 player,
                                      int x, int y, int z, int id, int meta) {
        class_17 block = class_17.field_1937[id];
        if (block == null) return false;

        boolean canHarvest;
        try {
            canHarvest = player.method_514(block);
        } catch (Throwable t) {
            canHarvest = true; // assume harvestable if the check fails
        }

        try {
            world.method_230(2001, x, y, z, id + (meta << 8)); // break effect
        } catch (Throwable ignored) {}

        // If removal reports false, the break effect has already been spawned but no drops or tool
        // wear follow, and the block is not counted.
        boolean removed = world.method_229(x, y, z, 0);
        if (!removed) return false;

        // Each hook is wrapped separately so one failing step does not stop the removal being
        // counted.
        try {
            block.method_1612(world, x, y, z, meta);
        } catch (Throwable ignored) {}

        if (canHarvest) {
            try {
                block.method_1628(world, player, x, y, z, meta); // drops
            } catch (Throwable ignored) {}
        }

        // damage the held tool; break it if it runs out
        class_31 stack = player.method_502();
        if (stack != null) {
            try {
                stack.method_696(id, x, y, z, player);
                if (stack.field_751 == 0) {
                    stack.method_700(player);
                    player.method_503();
                }
            } catch (Throwable ignored) {}
        }
        return true;
    }

    /**
     * Visits all 26 cells of the 3x3x3 cube around (x,y,z). visited.add returns false for a cell
     * already seen, so each position is queued at most once per search.
     */
    private static void enqueueNeighbors(Deque<long[]> queue, Set<Long> visited,
                                         int x, int y, int z) {
        for (int dx = -1; dx <= 1; dx++)
            for (int dy = -1; dy <= 1; dy++)
                for (int dz = -1; dz <= 1; dz++) {
                    if (dx == 0 && dy == 0 && dz == 0) continue;
                    int nx = x + dx, ny = y + dy, nz = z + dz;
                    long key = pack(nx, ny, nz);
                    if (visited.add(key)) {
                        queue.addLast(new long[]{nx, ny, nz});
                    }
                }
    }

    /**
     * Packs a position into one long: 26 bits of x in bits 38-63, 26 bits of z in bits 12-37 and
     * 12 bits of y in bits 0-11. For example, (1, 64, -1) gives 1<<38 | 0x3FFFFFF<<12 | 64.
     */
    private static long pack(int x, int y, int z) {
        return ((long) (x & 0x3FFFFFF) << 38)
             | ((long) (z & 0x3FFFFFF) << 12)
             |  (long) (y & 0xFFF);
    }

    /**
     * Takes the largest per-axis distance, so the radius bounds a cube: origin (0,0,0) and
     * (3,-5,2) give 5, inside the default radius.
     */
    private static int chebyshev(int ax, int ay, int az, int bx, int by, int bz) {
        return Math.max(Math.abs(ax - bx), Math.max(Math.abs(ay - by), Math.abs(az - bz)));
    }
}
