/*
 * Exposes the minecraft field of class_504 through a generated getter, which the interaction mixin
 * uses to reach the client.
 */
package com.example.veinminer.mixin;

import net.minecraft.class_504;
import net.minecraft.client.Minecraft;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(class_504.class)
public interface InteractionManagerAccessor {
    @Accessor("minecraft")
    Minecraft veinminer$getMinecraft();
}
