package net.minecraft;

/** Stand-in for Minecraft b1.7.3's player (not the game's code): the held stack; a tool is needed to harvest. */
public class class_54 {
    private class_31 held;

    public class_54(class_31 held) {
        this.held = held;
    }

    public boolean method_514(class_17 block) {
        return held != null;
    }

    public class_31 method_502() {
        return held;
    }

    public void method_503() {
        held = null;
    }
}
