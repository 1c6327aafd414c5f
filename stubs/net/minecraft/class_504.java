package net.minecraft;

import net.minecraft.client.Minecraft;

/** Stand-in for Minecraft b1.7.3's interaction manager base (not the game's code). */
public class class_504 {
    protected final Minecraft minecraft;

    public class_504(Minecraft minecraft) {
        this.minecraft = minecraft;
    }
}
