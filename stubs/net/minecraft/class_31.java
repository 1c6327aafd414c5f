package net.minecraft;

/** Stand-in for Minecraft b1.7.3's item stack (not the game's code): a tool that wears as it mines. */
public class class_31 {
    /** Count: 0 once the tool is worn out. */
    public int field_751;
    public int damage;
    public final int maxDamage;

    public class_31(int count, int maxDamage) {
        this.field_751 = count;
        this.maxDamage = maxDamage;
    }

    /** Wear from mining a block: past maxDamage one item of the stack is used up. */
    public void method_696(int blockId, int x, int y, int z, class_54 player) {
        if (++damage > maxDamage) {
            field_751--;
            damage = 0;
        }
    }

    /** Called when the stack is used up. */
    public void method_700(class_54 player) {
    }
}
