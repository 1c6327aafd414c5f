package net.fabricmc.api;

/** Stand-in for the Fabric loader's main entrypoint type (not Fabric's code). */
public interface ModInitializer {
    void onInitialize();
}
