/*
 * Breaks the mined block, then drops it and wears the tool only while one is held.
 */
package net.minecraft;

import net.minecraft.client.Minecraft;

/** Stand-in for Minecraft b1.7.3's interaction manager (not the game's code): breaks the block the player mines. */
public class class_520 extends class_504 {
    public class_520(Minecraft minecraft) {
        super(minecraft);
    }

    public void method_1721(int x, int y, int z, int side) {
        class_18 world = minecraft.field_2804;
        class_54 player = minecraft.field_2806;
        class_17 block = class_17.field_1937[world.method_1776(x, y, z)];
        int meta = world.method_1778(x, y, z);
        if (block == null || !world.method_229(x, y, z, 0)) return;
        block.method_1612(world, x, y, z, meta);
        if (player.method_514(block)) block.method_1628(world, player, x, y, z, meta);
        class_31 stack = player.method_502();
        if (stack == null) return;
        stack.method_696(block.id, x, y, z, player);
        if (stack.field_751 == 0) player.method_503();
    }
}
