// Stand-in for the host (Minecraft with Fabric, not served here): it calls the entrypoints named in
// fabric.mod.json and plays the player from lines on standard input. It is not part of the mod.
package standin;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.authlib.GameProfile;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.client.command.v2.ClientCommandRegistrationCallback;
import net.fabricmc.fabric.api.client.command.v2.FabricClientCommandSource;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keybinding.v1.KeyBindingHelper;
import net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback;
import net.fabricmc.fabric.api.client.rendering.v1.world.WorldRenderContext;
import net.fabricmc.fabric.api.client.rendering.v1.world.WorldRenderEvents;
import net.fabricmc.fabric.api.datagen.v1.DataGeneratorEntrypoint;
import net.fabricmc.fabric.api.datagen.v1.FabricDataGenerator;
import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.fabric.api.event.player.AttackEntityCallback;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_12075;
import net.minecraft.class_12076;
import net.minecraft.class_1268;
import net.minecraft.class_1937;
import net.minecraft.class_243;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_4184;
import net.minecraft.class_638;
import net.minecraft.class_7157;
import net.minecraft.class_745;
import net.minecraft.class_746;
import net.minecraft.class_757;

public final class Runner {
    public final class_310 client = new class_310();
    public final class_746 player;
    public final class_745 other;
    private final CommandDispatcher<FabricClientCommandSource> dispatcher = new CommandDispatcher<>();
    private final FabricClientCommandSource source = new FabricClientCommandSource() {
    };
    public class_332 lastHud;
    private List<class_243> lastGhosts = List.of();
    private int particlesShown;

    /** A new game session: the local player at (0, 64, 0), one other player at (10, 64, 0). */
    public Runner(Path configDir) {
        Event.clearAll();
        KeyBindingHelper.clear();
        FabricLoader.getInstance().setConfigDir(configDir);
        client.field_1687 = new class_638();
        player = new class_746(client.field_1687, new GameProfile(UUID.randomUUID(), "Player"));
        player.setPosition(0, class_1937.GROUND_Y, 0);
        other = new class_745(client.field_1687, new GameProfile(UUID.randomUUID(), "Other"));
        other.setPosition(10, class_1937.GROUND_Y, 0);
        client.field_1724 = player;
        client.field_1687.addEntity(player);
        client.field_1687.addEntity(other);
    }

    public static void main(String[] args) throws Exception {
        Runner runner = new Runner(Path.of("run", "config"));
        if (List.of(args).contains("--datagen")) {
            runner.datagen();
            return;
        }
        runner.start();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null; ) {
            runner.line(line);
        }
        // The mod's training worker never ends by itself.
        System.exit(0);
    }

    private static JsonObject modJson() throws Exception {
        try (var in = Runner.class.getResourceAsStream("/fabric.mod.json")) {
            return JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        }
    }

    private static List<Object> entrypoints(String key) throws Exception {
        List<Object> found = new ArrayList<>();
        JsonElement names = modJson().getAsJsonObject("entrypoints").get(key);
        if (names != null) {
            for (JsonElement name : names.getAsJsonArray()) {
                found.add(Class.forName(name.getAsString()).getDeclaredConstructor().newInstance());
            }
        }
        return found;
    }

    /** Calls the main, then the client entrypoints; joining the world registers the commands. */
    public void start() throws Exception {
        for (Object entrypoint : entrypoints("main")) {
            ((ModInitializer) entrypoint).onInitialize();
        }
        for (Object entrypoint : entrypoints("client")) {
            ((ClientModInitializer) entrypoint).onInitializeClient();
        }
        ClientCommandRegistrationCallback.EVENT.invoker().register(dispatcher, new class_7157());
    }

    public List<FabricDataGenerator.Pack> datagen() throws Exception {
        FabricDataGenerator generator = new FabricDataGenerator(modJson().get("id").getAsString());
        for (Object entrypoint : entrypoints("fabric-datagen")) {
            ((DataGeneratorEntrypoint) entrypoint).onInitializeDataGenerator(generator);
        }
        for (FabricDataGenerator.Pack pack : generator.packs) {
            System.out.println("[datagen] pack made for " + pack.modId());
        }
        return generator.packs;
    }

    /** One action of the player. */
    public void line(String line) throws Exception {
        String[] word = line.trim().split("\\s+");
        if (line.startsWith("/")) {
            try {
                dispatcher.execute(line.substring(1), source);
            } catch (CommandSyntaxException e) {
                System.out.println("[chat] Unknown command: " + line);
            }
            return;
        }
        switch (word[0]) {
            // GLFW's letter key codes are the upper-case ASCII codes.
            case "key" -> KeyBindingHelper.press(Character.toUpperCase(word[1].charAt(0)));
            case "move" -> {
                player.setVelocity(new class_243(num(word[1]), num(word[2]), num(word[3])));
                player.method_36456((float) num(word[4]));
                // Time moves only here, with one tick per count on a move line; Minecraft ticks
                // twenty times a second whether or not the player moves.
                for (int i = Integer.parseInt(word[5]); i > 0; i--) {
                    tick();
                }
            }
            case "other" -> other.setPosition(num(word[1]), num(word[2]), num(word[3]));
            case "attack" -> {
                AttackEntityCallback.EVENT.invoker().interact(player, client.field_1687, class_1268.field_5808, other, null);
                client.field_1690.field_1886.setPressed(true);
            }
            case "hud" -> {
                for (String text : lastHud == null ? List.<String>of() : lastHud.texts) {
                    System.out.println("[hud] " + text);
                }
            }
            case "world" -> {
                for (class_243 ghost : lastGhosts) {
                    System.out.println("[world] ghost at " + format(ghost));
                }
                List<class_243> particles = client.field_1687.particles;
                for (; particlesShown < particles.size(); particlesShown++) {
                    System.out.println("[world] particle at " + format(particles.get(particlesShown)));
                }
            }
            case "sleep" -> Thread.sleep(Long.parseLong(word[1]));
            case "" -> {
            }
            default -> System.out.println("[runner] Unknown line: " + line);
        }
    }

    /** Moves the player, ends the client tick, then draws a HUD frame and a world frame. */
    private void tick() {
        class_243 velocity = player.method_18798();
        class_243 pos = player.method_73189().method_1031(velocity.field_1352, velocity.field_1351, velocity.field_1350);
        // Movement is just velocity added once a tick, with a flat floor at a fixed height;
        // Minecraft's own player movement also applies gravity, drag and collision with blocks.
        if (pos.field_1351 < class_1937.GROUND_Y) {
            pos = new class_243(pos.field_1352, class_1937.GROUND_Y, pos.field_1350);
            player.setVelocity(new class_243(velocity.field_1352, 0, velocity.field_1350));
        }
        player.setPosition(pos.field_1352, pos.field_1351, pos.field_1350);
        player.field_6012++;

        ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(client);
        // An attack holds the key for this one tick.
        client.field_1690.field_1886.setPressed(false);

        // Here exactly one HUD frame and one world frame follow each tick. Minecraft draws frames
        // on their own schedule, often several per tick or none.
        lastHud = new class_332();
        HudRenderCallback.EVENT.invoker().onHudRender(lastHud, client.method_61966());

        class_243 camera = player.method_73189();
        client.method_1561().drawn.clear();
        WorldRenderEvents.AFTER_ENTITIES.invoker().afterEntities(
                new WorldRenderContext(new class_757(new class_4184(camera)), new class_12075(new class_12076(camera))));
        lastGhosts = List.copyOf(client.method_1561().drawn);
    }

    private static double num(String word) {
        return Double.parseDouble(word);
    }

    private static String format(class_243 pos) {
        return String.format(Locale.ROOT, "%.2f %.2f %.2f", pos.field_1352, pos.field_1351, pos.field_1350);
    }
}
