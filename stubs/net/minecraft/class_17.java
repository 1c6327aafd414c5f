package net.minecraft;

/** Stand-in for Minecraft b1.7.3's block (not the game's code): a registry by id, a broken hook and drops. */
public class class_17 {
    /** Blocks by id. */
    public static final class_17[] field_1937 = new class_17[256];

    public final int id;

    public class_17(int id) {
        this.id = id;
        field_1937[id] = this;
    }

    /** Called once the block is gone. */
    public void method_1612(class_18 world, int x, int y, int z, int meta) {
    }

    /** Drops the block itself where it stood. */
    public void method_1628(class_18 world, class_54 player, int x, int y, int z, int meta) {
        world.drops.add(id + ":" + meta);
    }
}
