// Stand-in for Fabric Loader's client entrypoint type (the host is not served here).
package net.fabricmc.api;

@FunctionalInterface
public interface ClientModInitializer {
    void onInitializeClient();
}
