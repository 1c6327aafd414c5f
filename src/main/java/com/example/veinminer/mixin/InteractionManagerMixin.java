package com.example.veinminer.mixin;

import com.example.veinminer.VeinMiner;

import net.minecraft.class_18;
import net.minecraft.class_520;
import net.minecraft.client.Minecraft;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_520.class)
public abstract class InteractionManagerMixin {
    /**
     * Block captured before the break runs, used to seed the vein once the
     * break has gone through.
     */
    private int veinminer$id;
    private int veinminer$meta;
    private boolean veinminer$armed;

    private Minecraft veinminer$mc() {
        // The accessor interface is added to this class when the mixins are applied.
        return ((InteractionManagerAccessor) this).veinminer$getMinecraft();
    }

    /**
     * HEAD runs before the break, while the block is still present, so its id and meta can be read
     * here.
     */
    @Inject(method = "method_1721(IIII)V", at = @At("HEAD"))
    private void veinminer$arm(int x, int y, int z, int side, CallbackInfo ci) {
        // Cleared first so an early return never leaves an earlier arm in place.
        veinminer$armed = false;
        if (VeinMiner.active) return;               // ignore broken-during-mine
        if (!VeinMiner.isActivationKeyDown()) return;

        Minecraft mc = veinminer$mc();
        if (mc == null || mc.field_2804 == null) return;

        // only arm for blocks that may be vein-mined
        int id = mc.field_2804.method_1776(x, y, z);
        if (!VeinMiner.whitelist.contains(id)) return;

        veinminer$id = id;
        veinminer$meta = mc.field_2804.method_1778(x, y, z);
        veinminer$armed = true;
    }

    @Inject(method = "method_1721(IIII)V", at = @At("RETURN"))
    private void veinminer$fire(int x, int y, int z, int side, CallbackInfo ci) {
        if (!veinminer$armed) return;
        // Disarmed before mining, so each arm fires at most once.
        veinminer$armed = false;

        Minecraft mc = veinminer$mc();
        if (mc == null || mc.field_2804 == null || mc.field_2806 == null) return;

        class_18 world = mc.field_2804;
        // only continue once the block has actually been removed
        if (world.method_1776(x, y, z) != 0) return;

        VeinMiner.mineVein(world, mc.field_2806, x, y, z, veinminer$id, veinminer$meta);
    }
}
