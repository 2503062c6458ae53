/*
 * Common mod entrypoint whose onInitialize does nothing.
 */
package pvp;

import net.fabricmc.api.ModInitializer;

public class sense implements ModInitializer {
    @Override
    public void onInitialize() {

    }
}
