/*
 * Reads fabric.mod.json once, boots Mixin on the first game or mod class requested, and transforms
 * those classes as they load. It then calls the main entrypoints before invoking the game's main,
 * whereas Fabric calls them from inside the game's own startup.
 */
package net.fabricmc.loader;

import java.io.*;
import java.nio.charset.StandardCharsets;
import java.util.*;

import com.google.gson.*;

import net.fabricmc.api.ModInitializer;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.tree.ClassNode;
import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.launch.platform.container.*;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.MixinEnvironment.Phase;
import org.spongepowered.asm.mixin.Mixins;
import org.spongepowered.asm.mixin.transformer.*;
import org.spongepowered.asm.service.*;
import org.spongepowered.asm.util.IConsumer;

/**
 * Stand-in for the Fabric loader's start (not Fabric's code): reads the mod's fabric.mod.json, applies
 * its mixins with the real Mixin library, calls its main entrypoints and starts the stand-in game.
 * The JVM's class loader is Launcher$Loader (see pom.xml).
 */
public class Launcher {
    private static final JsonObject MOD = new JsonParser().parse(new InputStreamReader(
            Launcher.class.getResourceAsStream("/fabric.mod.json"), StandardCharsets.UTF_8)).getAsJsonObject();

    public static void main(String[] args) throws Exception {
        launch();
        Class.forName("net.minecraft.client.Minecraft", true, ClassLoader.getSystemClassLoader())
                .getMethod("main", String[].class).invoke(null, (Object) args);
    }

    /** Calls the mod's main entrypoints, as the loader does once the game's classes are ready. */
    public static void launch() throws ReflectiveOperationException {
        // Each entry is taken as a class name string. Fabric also accepts an object with an
        // adapter and a value, which getAsString would reject here. Fabric also runs client
        // entrypoints, which this stub never reads.
        for (JsonElement entrypoint : MOD.getAsJsonObject("entrypoints").getAsJsonArray("main")) {
            ((ModInitializer) Class.forName(entrypoint.getAsString(), true, ClassLoader.getSystemClassLoader())
                    .getConstructor().newInstance()).onInitialize();
        }
    }

    /** Child-first for the game and the mod, whose classes pass through the Mixin transformer. */
    public static class Loader extends ClassLoader {
        public Loader(ClassLoader parent) {
            super(parent);
        }

        @Override
        protected synchronized Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
            if (!name.startsWith("net.minecraft.") && !name.startsWith("com.example.")) {
                return super.loadClass(name, resolve);
            }
            Class<?> loaded = findLoadedClass(name);
            if (loaded != null) return loaded;
            byte[] bytes;
            try (InputStream in = getParent().getResourceAsStream(name.replace('.', '/') + ".class")) {
                if (in == null) throw new ClassNotFoundException(name);
                bytes = Service.transformer().transformClassBytes(name, name, in.readAllBytes());
            } catch (IOException e) {
                throw new ClassNotFoundException(name, e);
            }
            return defineClass(name, bytes, 0, bytes.length);
        }
    }

    /** Mixin's host service: classes are read as resources, global properties kept in a map. */
    public static class Service extends MixinServiceAbstract implements IClassBytecodeProvider, IGlobalPropertyService {
        private static final Map<IPropertyKey, Object> properties = new HashMap<>();
        private static IConsumer<Phase> phases;
        private static IMixinTransformer transformer;

        record Key(String name) implements IPropertyKey {
        }

        /** Boots Mixin once per JVM, with the configs that fabric.mod.json names, on the client side. */
        static synchronized IMixinTransformer transformer() {
            if (transformer == null) {
                System.setProperty("mixin.service", Service.class.getName());
                MixinBootstrap.init();
                MixinEnvironment.getDefaultEnvironment().setSide(MixinEnvironment.Side.CLIENT);
                // Entries are taken as plain config names and the side is fixed to client, while
                // Fabric also accepts objects naming a config and an environment.
                for (JsonElement config : MOD.getAsJsonArray("mixins")) {
                    Mixins.addConfiguration(config.getAsString());
                }
                phases.accept(Phase.DEFAULT);
                transformer = ((Service) MixinService.getService())
                        .getInternal(IMixinTransformerFactory.class).createTransformer();
            }
            return transformer;
        }

        @Override
        public void wire(Phase phase, IConsumer<Phase> phaseConsumer) {
            super.wire(phase, phaseConsumer);
            phases = phaseConsumer;
        }

        @Override
        public String getName() {
            return "Launcher";
        }

        @Override
        public boolean isValid() {
            return true;
        }

        @Override
        public IClassProvider getClassProvider() {
            return null;
        }

        @Override
        public IClassBytecodeProvider getBytecodeProvider() {
            return this;
        }

        @Override
        public ITransformerProvider getTransformerProvider() {
            return null;
        }

        @Override
        public IClassTracker getClassTracker() {
            return null;
        }

        @Override
        public IMixinAuditTrail getAuditTrail() {
            return null;
        }

        @Override
        public Collection<String> getPlatformAgents() {
            return List.of();
        }

        @Override
        public IContainerHandle getPrimaryContainer() {
            return new ContainerHandleVirtual(getName());
        }

        @Override
        public InputStream getResourceAsStream(String name) {
            return Launcher.class.getClassLoader().getResourceAsStream(name);
        }

        @Override
        public ClassNode getClassNode(String name) throws IOException {
            return getClassNode(name, true, 0);
        }

        @Override
        public ClassNode getClassNode(String name, boolean runTransformers) throws IOException {
            return getClassNode(name, runTransformers, 0);
        }

        /** The untransformed class, read as a resource. */
        @Override
        public ClassNode getClassNode(String name, boolean runTransformers, int readerFlags) throws IOException {
            ClassNode node = new ClassNode();
            try (InputStream in = getResourceAsStream(name.replace('.', '/') + ".class")) {
                new ClassReader(in).accept(node, readerFlags);
            }
            return node;
        }

        @Override
        public IPropertyKey resolveKey(String name) {
            return new Key(name);
        }

        @Override
        @SuppressWarnings("unchecked")
        public <T> T getProperty(IPropertyKey key) {
            return (T) properties.get(key);
        }

        @Override
        public void setProperty(IPropertyKey key, Object value) {
            properties.put(key, value);
        }

        @Override
        @SuppressWarnings("unchecked")
        public <T> T getProperty(IPropertyKey key, T defaultValue) {
            return (T) properties.getOrDefault(key, defaultValue);
        }

        @Override
        public String getPropertyString(IPropertyKey key, String defaultValue) {
            return Objects.toString(properties.get(key), defaultValue);
        }
    }
}
