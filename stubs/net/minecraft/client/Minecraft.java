package net.minecraft.client;

import java.lang.reflect.Field;
import java.nio.ByteBuffer;

import net.minecraft.class_17;
import net.minecraft.class_18;
import net.minecraft.class_31;
import net.minecraft.class_520;
import net.minecraft.class_54;

import org.lwjgl.input.Keyboard;

/**
 * Stand-in for Minecraft b1.7.3's client (not the game's code): the world, the player, and a short
 * example game that mines one block of an iron ore vein with left Ctrl held.
 */
public class Minecraft {
    public class_18 field_2804;
    public class_54 field_2806;

    public static void main(String[] args) throws Exception {
        new class_17(1);
        new class_17(15);
        Minecraft mc = new Minecraft();
        mc.field_2804 = new class_18();
        mc.field_2806 = new class_54(new class_31(1, 100));
        // x, y, z, id, meta: an iron vein joined by a face, an edge and corners, running out of reach
        // past x = 5; stone and iron with meta 1 beside it
        int[][] blocks = {{0, 64, 0, 15, 0}, {1, 64, 0, 15, 0}, {2, 65, 0, 15, 0}, {3, 66, 1, 15, 0},
            {4, 66, 1, 15, 0}, {5, 66, 1, 15, 0}, {6, 66, 1, 15, 0}, {7, 66, 1, 15, 0},
            {0, 63, 0, 1, 0}, {1, 63, 0, 1, 0}, {0, 64, 1, 15, 1}};
        for (int[] b : blocks) mc.field_2804.put(b[0], b[1], b[2], b[3], b[4]);

        holdKey(Keyboard.KEY_LCONTROL, true);
        new class_520(mc).method_1721(0, 64, 0, 1);

        for (int[] b : blocks) {
            boolean broken = mc.field_2804.method_1776(b[0], b[1], b[2]) == 0;
            System.out.printf("%s %d:%d at %d,%d,%d%n", broken ? "broken" : "stayed", b[3], b[4], b[0], b[1], b[2]);
        }
        System.out.println("drops: " + mc.field_2804.drops);
        class_31 tool = mc.field_2806.method_502();
        System.out.println(tool == null ? "tool: used up" : "tool wear: " + tool.damage + " of " + tool.maxDamage);
    }

    /** Holds or releases a key as LWJGL's display would, which these machines lack. */
    public static void holdKey(int key, boolean down) throws ReflectiveOperationException {
        Field created = Keyboard.class.getDeclaredField("created");
        Field buffer = Keyboard.class.getDeclaredField("keyDownBuffer");
        created.setAccessible(true);
        buffer.setAccessible(true);
        created.setBoolean(null, true);
        ((ByteBuffer) buffer.get(null)).put(key, (byte) (down ? 1 : 0));
    }
}
