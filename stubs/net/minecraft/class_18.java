package net.minecraft;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Stand-in for Minecraft b1.7.3's world (not the game's code): block ids and metas held in memory. */
public class class_18 {
    private final Map<List<Integer>, int[]> blocks = new HashMap<>();
    /** Dropped items as "id:meta", and world events as "event data @ x,y,z". */
    public final List<String> drops = new ArrayList<>(), events = new ArrayList<>();

    public void put(int x, int y, int z, int id, int meta) {
        blocks.put(List.of(x, y, z), new int[]{id, meta});
    }

    public int method_1776(int x, int y, int z) {
        return blocks.getOrDefault(List.of(x, y, z), new int[2])[0];
    }

    public int method_1778(int x, int y, int z) {
        return blocks.getOrDefault(List.of(x, y, z), new int[2])[1];
    }

    /** Sets the block with meta 0; says whether anything changed. */
    public boolean method_229(int x, int y, int z, int id) {
        if (method_1776(x, y, z) == id && method_1778(x, y, z) == 0) return false;
        put(x, y, z, id, 0);
        return true;
    }

    public void method_230(int event, int x, int y, int z, int data) {
        events.add(event + " " + data + " @ " + x + "," + y + "," + z);
    }
}
