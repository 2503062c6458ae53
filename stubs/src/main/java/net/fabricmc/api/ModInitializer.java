// Stand-in for Fabric Loader's main entrypoint type (the host is not served here).
package net.fabricmc.api;

@FunctionalInterface
public interface ModInitializer {
    void onInitialize();
}
