package net.fabricmc.loader.api;

import java.nio.file.Path;

/** Stand-in for the Fabric loader's API (not Fabric's code): the config folder is config in the working folder. */
public class FabricLoader {
    private static final FabricLoader INSTANCE = new FabricLoader();

    public static FabricLoader getInstance() {
        return INSTANCE;
    }

    public Path getConfigDir() {
        return Path.of("config").toAbsolutePath();
    }
}
