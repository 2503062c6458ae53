/*
 * Client-side Fabric entry point that records a source entity's movement every tick into a
 * DataWindow, trains a position predictor from saved record sessions on one background thread, and
 * shows the predicted future positions. onInitializeClient wires commands, keys, a tick handler, a
 * HUD callback and a world-render hook; the tick handler feeds the window, calls
 * predictFuturePosition with activeModel and activeNorm, and hands the last predicted position to
 * PredictionTracker for later scoring. startTraining runs TrainingService on trainerExecutor and
 * publishes the normalization and then the model through volatile fields that the tick and HUD
 * read. trainPredict40Model is a separate NEAT-based training path with its own CSV record reading
 * and writing helpers.
 */
package pvp.client;

import com.mojang.authlib.GameProfile;
import com.mojang.brigadier.arguments.IntegerArgumentType;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.command.v2.ClientCommandManager;
import net.fabricmc.fabric.api.client.command.v2.ClientCommandRegistrationCallback;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keybinding.v1.KeyBindingHelper;
import net.fabricmc.fabric.api.client.rendering.v1.EntityRendererRegistry;
import net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback;
import net.fabricmc.fabric.api.client.rendering.v1.world.WorldRenderContext;
import net.fabricmc.fabric.api.client.rendering.v1.world.WorldRenderEvents;
import net.fabricmc.fabric.api.event.player.AttackEntityCallback;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_10017;
import net.minecraft.class_1007;
import net.minecraft.class_11659;
import net.minecraft.class_1269;
import net.minecraft.class_1299;
import net.minecraft.class_1309;
import net.minecraft.class_1657;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_2398;
import net.minecraft.class_243;
import net.minecraft.class_2561;
import net.minecraft.class_2680;
import net.minecraft.class_2960;
import net.minecraft.class_304;
import net.minecraft.class_310;
import net.minecraft.class_3675;
import net.minecraft.class_591;
import net.minecraft.class_745;
import net.minecraft.class_897;
import net.minecraft.class_898;

import org.encog.Encog;
import org.encog.engine.network.activation.ActivationTANH;
import org.encog.ml.CalculateScore;
import org.encog.ml.data.MLData;
import org.encog.ml.data.basic.BasicMLData;
import org.encog.ml.data.basic.BasicMLDataSet;
import org.encog.ml.ea.train.EvolutionaryAlgorithm;
import org.encog.neural.neat.NEATNetwork;
import org.encog.neural.neat.NEATPopulation;
import org.encog.neural.neat.NEATUtil;
import org.encog.neural.networks.training.TrainingSetScore;
import org.encog.persist.EncogDirectoryPersistence;
import org.lwjgl.glfw.GLFW;

/**
 * The tick handler, the HUD and render callbacks, and the training worker thread all share this
 * instance's fields.
 */
@Environment(EnvType.CLIENT)
@SuppressWarnings({"BusyWait"})
public class senseClient implements
        ClientModInitializer {

    // ===================== Konstanten =====================
    // Parameter, die über mehrere Methoden hinweg benötigt werden.

    private Path senseDir;

    private static class_1309 target;
    // Tick offsets of the eight frames inside one 26-tick input window (offset 0 is the oldest).
    // The training set of trainPredict40Model indexes records with these values; the prediction
    // uses config.windowOffsets.
    private static final int[] extraOffsets = {0, 5, 10, 13, 16, 19, 22, 25};
    // Anzahl der Ticks, die vorausgesagt werden sollen.
    private static final int PREDICT_TICKS = 20;

    // Eingabefenster aus extraOffsets.length MovementRecords mit je 13 Inputs, dazu 3 Outputs (relative Position in 20 Ticks)
    private static final int WINDOW_SIZE = extraOffsets.length;
    // Not read by any method shown here.
    private static final double VELOCITY_NORMALIZER = 2.0;  // je nach Bedarf
    // trainPredict40Model divides yaw-relative displacements by this and then clamps them to [-1,
    // 1], so 10 blocks becomes 0.5 and 30 blocks is capped at 1.
    private static final double MOVEMENT_NORMALIZER = 20.0; // oder 30.0, probieren!
    // Per-frame feature count in trainPredict40Model: shield, eating, windCharge, pearl, scaled
    // gliding, clicking, on-ground flag, groundDist, pitch, velY, jump, strafe and forward. With
    // eight frames this gives 104 network inputs.
    private static final int INPUT_COUNT = 13;

    //KeyBindingHelper nutzen um einen Button anzumelden
    private class_304 loadKey; //KeyBinding um Modell zu laden

    // Key Z asks trainingService to stop. It does not touch the stoppTraining flag used by
    // trainPredict40Model.
    private class_304 stoppKey;

    //Record Liste
    private DataWindow window;

    //Genau ein Modell
    private NeuralNetworkModel model;
    // Set only by trainPredict40Model from the best NEAT genome. The HUD callback checks it for
    // null.
    private NEATNetwork newModel;

    // Alle Parameter und Schalter, aus <pvpSense>/config.json
    private SenseConfig config;
    private TrainingService trainingService;
    private RecordFileManager recordFiles;
    private PredictionTracker tracker;

    // Set by key Y or by a finished training on the worker thread, which sets the normalization
    // first; readers take the model first.
    private volatile PredictionModel activeModel;
    private volatile Normalization activeNorm;
    // This tick's prediction, one position per horizon, or null.
    private class_243[] prediction;
    // Counts only ticks that have a player, and the tracker's due ticks are keyed to this counter,
    // so a horizon of 20 means 20 such ticks.
    private long tickCount = 0;

    // A single thread, so submitted trainings run one after another. isTraining also rejects a
    // second request while one is running.
    private ExecutorService trainerExecutor = Executors.newSingleThreadExecutor();
    // Written by the worker in its finally block and read by the tick thread and HUD, which is why
    // it is volatile.
    private volatile boolean isTraining = false;


    // Length of the current run of ticks in which the new record counted as standing still
    // compared to oldRec.
    private int idleTicks = 0;
    // The last record that differed from its predecessor. It is the reference for both the idle
    // check and DataGetter's next record.
    private MovementRecord oldRec;
    // Status text written only by trainPredict40Model. The HUD shows trainingService's progress
    // instead.
    private String progress = "Nothing yet";

    // trainPredict40Model resets this to false at its start and checks it after every epoch, so a
    // stop request made before a run begins is dropped.
    private volatile boolean stoppTraining = false;

    public static int hit = 0;

    private class_591 ghostWideModel;


    // Commands are registered first. Everything after them needs the pvpSense directory, and if it
    // cannot be created the method returns before config, services, keys, window and event
    // handlers exist.
    @SuppressWarnings("All")
    @Override
    public void onInitializeClient() {
        //Commands Hinzufügen um Einstellungen zu ändern etc

        ClientCommandRegistrationCallback.EVENT.register((dispatcher, commandRegistryAccess) ->
                dispatcher.register(ClientCommandManager.literal("pvpSense")
                        //Verschiedene Commands die Schnell änderungen möglich machen
                        .then(ClientCommandManager.literal("saveData").executes(ctx -> {
                            // Stores the RAM window as a new session file, and only when it holds
                            // enough records for one training sample.
                            saveData();
                            return 1;
                        }))
                        .then(ClientCommandManager.literal("useSaved")
                                .then(ClientCommandManager.literal("trainNet").executes(ctx -> {
                                    // Trains from the saved record files in the background; the
                                    // window in RAM is cleared when the job starts.
                                    startTraining();
                                    return 1;
                                }))
                        )
                        .then(ClientCommandManager.literal("toggleGathering").executes(ctx -> {
                            // Gathering also gates prediction: predictFuturePosition returns null
                            // while it is off.
                            config.gathering = !config.gathering;
                            System.out.println("Toggeled gathering data");
                            return 1;
                        }))
                        .then(ClientCommandManager.literal("toggleHud").executes(ctx -> {
                            config.showHud = !config.showHud;
                            System.out.println("Toggeled HUD");
                            return 1;
                        }))
                        .then(ClientCommandManager.literal("otherSource").executes(ctx -> {

                            // Only sends a chat message. config.otherSource is never
                            // changed here; only config.json sets it.
                            class_310 client = class_310.method_1551();
                            client.field_1724.method_7353(class_2561.method_43470("Nah! No cheats XD"), false);
                            // Prints the current value of config.otherSource, which this command
                            // leaves as it is.
                            System.out.println("Changed other source to" + config.otherSource + "?");
                            return 1;
                        }))
                        // Record-Dateien verwalten; delete und merge brauchen ein confirm
                        .then(ClientCommandManager.literal("records")
                                .then(ClientCommandManager.literal("list").executes(ctx -> chat(recordFiles.list())))
                                .then(ClientCommandManager.literal("delete")
                                        .then(ClientCommandManager.argument("index", IntegerArgumentType.integer())
                                                .executes(ctx -> chat(recordFiles.requestDelete(IntegerArgumentType.getInteger(ctx, "index"))))
                                                .then(ClientCommandManager.literal("confirm").executes(ctx ->
                                                        chat(recordFiles.confirmDelete(IntegerArgumentType.getInteger(ctx, "index")))))))
                                .then(ClientCommandManager.literal("merge").executes(ctx -> chat(recordFiles.requestMerge()))
                                        .then(ClientCommandManager.literal("confirm").executes(ctx -> chat(recordFiles.confirmMerge()))))
                        )
        ));

        //Ordner erstellen
        Path configDir = FabricLoader.getInstance().getConfigDir();
        // Every file this class and its services read or write lives under <Fabric config
        // dir>/pvpSense.
        senseDir = configDir.resolve("pvpSense");

        //ordner erstellen
        try {
            // Also succeeds when the directory already exists.
            Files.createDirectories(senseDir);
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }

        // Konfiguration laden (ungültig -> Standardwerte)
        config = SenseConfig.load(senseDir.resolve("config.json"));
        // The three services share senseDir, and the training service also shares the same config
        // object, so later toggles of config fields reach it.
        trainingService = new TrainingService(senseDir, config);
        recordFiles = new RecordFileManager(senseDir);
        tracker = new PredictionTracker();

        //KeyBindingHelper nutzen um einen Button anzumelden
        //eigene Kategorie erstellen
        class_304.class_11900 TRAIN_CATEGORY = class_304.class_11900.method_74698(
                class_2960.method_60655("mymod", "train")
        );
        // Key Y reloads the saved network of config.networkType and flips gathering.
        loadKey = KeyBindingHelper.registerKeyBinding(
                new class_304("LoadModdel", class_3675.class_307.field_1668, GLFW.GLFW_KEY_Y, TRAIN_CATEGORY)
        );
        // Key Z stops a running TrainingService training.
        stoppKey = KeyBindingHelper.registerKeyBinding(
                new class_304("StoppTraining", class_3675.class_307.field_1668, GLFW.GLFW_KEY_Z, TRAIN_CATEGORY)
        );

        //Record Liste initalsieren
        window = new DataWindow(config.dataWindowCapacity);

        // The model field is assigned here but not read by the methods shown.
        model = new NeuralNetworkModel();

        //Fake player model render
        EntityRendererRegistry.register(class_1299.field_62515, context -> new class_1007(context, false));


        //Tracking Hits
        AttackEntityCallback.EVENT.register(((player, world, hand, entity, hitResult) -> {
            // Only logs the attacking player's name and the hit result; it does not block the
            // attack.
            System.out.println(player.method_5477().getString() + " hat angegriffen!");
            System.out.println(hitResult);
            return class_1269.field_5811; // Event weiterlaufen lassen
        }));


        //Jeden Tick
        ClientTickEvents.END_CLIENT_TICK.register(client -> {
            //Wenn Spieler null return
            //Schauen ob Tastendruck
            if (client.field_1724 == null) {
                // Without a player the tick does nothing, not even counting.
                return;
            }

            // Counted before anything else so the evaluate and register calls below use this
            // tick's number.
            tickCount++;
            // The local player, or with otherSource the nearest other player within 180 blocks;
            // without one there is no record and no prediction.
            class_1309 source = config.otherSource ? DataGetter.getNearestPlayer(client, 180) : client.field_1724.method_72393();

            // Records are gathered only while gathering is on and a source exists; otherSource
            // with nobody within 180 blocks yields no record.
            if (config.gathering && source != null) {
                if (oldRec == null) {
                    // The first gathering tick seeds oldRec with a 19-field record of zeros, so
                    // getCurrentPlayerRecord always has a previous record to work from.
                    oldRec = new MovementRecord(0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0);
                }
                //Set LookTarget
                MovementRecord rec = DataGetter.getCurrentPlayerRecord(client, source, oldRec);

                // oldRec only moves forward when something changed, so idleTicks counts an
                // unbroken idle streak.
                if (rec.isStandingStillComparedTo(oldRec)) {
                    // oldRec stays unchanged here, so every further still tick is compared to the
                    // same last moving record.
                    idleTicks++;
                } else {
                    idleTicks = 0;
                    oldRec = rec;
                }

                // While idle, records keep being added until idleTicks reaches 20. A long stand
                // thus adds 19 idle records and then none until movement resumes and idleTicks
                // drops back to 0. Nothing is added while client.method_1493() is true.
                if (!client.method_1493() && idleTicks < 20) {//something is maybe wrong herewhen im in a fight
                    window.add(rec);
                }
            }

            // Once a tick; the last horizon's position is the ghost's target, scored by the
            // tracker when its tick falls due.
            prediction = source == null ? null : predictFuturePosition(source);
            if (source != null) {
                // Evaluating before registering scores the predictions that fall due at this tick
                // against the source's current position.
                tracker.evaluate(tickCount, source.method_73189());
            }
            if (prediction != null) {
                class_243 target = prediction[prediction.length - 1];
                // The target is due after the last horizon: at tickCount 100 with a last horizon
                // of 20 it is scored at tick 120.
                tracker.register(tickCount + config.predictHorizons[config.predictHorizons.length - 1], target);
                if (config.showGhost && "POINT".equals(config.ghostMode)) {
                    // In POINT mode the ghost is one particle per tick at the last horizon's
                    // position.
                    client.field_1687.method_8406(class_2398.field_11240, target.field_1352, target.field_1351, target.field_1350, 0, 0, 0);
                }
                if (config.showPath) {
                    for (class_243 point : prediction) {
                        // Marks every horizon's position, so the predicted path shows as a
                        // particle trail.
                        client.field_1687.method_8406(class_2398.field_11240, point.field_1352, point.field_1351, point.field_1350, 0, 0, 0);
                    }
                }
            }

            // Checked every tick with a player, whether or not gathering is on.
            if (stoppKey.method_1436()) {
                trainingService.requestStop();
            }

            if (loadKey.method_1436()) {

                String type = config.networkType;
                Normalization expected = Normalization.fromConfig(config);
                FeatureEncoder encoder = new FeatureEncoder(config, expected);
                // Each Y press flips gathering before loading. Prediction needs gathering on, so a
                // second press reloads the model and turns prediction off.
                config.gathering = !config.gathering;

                if (ModelStore.exists(senseDir, type)) {
                    // A saved net that does not fit the config is not loaded; the player is told why.
                    String issue = ModelStore.compatibilityIssue(senseDir, type, encoder.inputSize(), encoder.outputSize(), expected);
                    if (issue != null) {
                        chat("Model not loaded: " + issue);
                    } else {
                        // Normalization is set before the model, the same order the training
                        // worker uses, so a reader that sees the new model also sees its
                        // normalization.
                        activeNorm = Normalization.load(ModelStore.normalizationFile(senseDir, type));
                        activeModel = ModelStore.load(senseDir, type);
                        // A failed load leaves activeModel null, which disables prediction until
                        // another model is loaded or trained.
                        System.out.println(activeModel != null ? "[Sense] Network geladen" : "[Sense] Network could not be read");
                    }
                } else {
                    System.out.println("[Sense] No model file found, will train later");
                }
            }
        });
        //Debug Info Toggle
        HudRenderCallback.EVENT.register((context, tickCounter) -> {
            class_310 mc = class_310.method_1551();
            if (mc.field_1724 == null) return;

            if (config.showHud) {
                // Reads the volatile model once, so the null check and the type name come from the
                // same model.
                PredictionModel loaded = activeModel;
                HudOverlay.draw(context, mc, config, window.size(), isTraining, trainingService.getProgress(),
                        trainingService.getLastValidationError(), loaded != null ? loaded.typeName() : "none",
                        activeNorm, recordFiles.fileCount(), tracker);
            }


            // Runs only after trainPredict40Model has produced a network.
            if (newModel != null) {


                mc.method_22683().method_4486();
                mc.method_22683().method_4502();
            }
        });

        // Drawn after entities so the ghost shares their camera-relative render pass.
        WorldRenderEvents.AFTER_ENTITIES.register(this::renderFakePlayer);
    }


    // Draws a copy of the local player standing at the last predicted position when ghostMode is
    // PLAYER. Nothing is drawn without a player and a world, or when client.method_1542() is
    // false. A new profile and class_745 entity are built every frame from the player's
    // method_5667() value.
    private void renderFakePlayer(WorldRenderContext context) {
        class_310 client = class_310.method_1551();
        if (client.field_1724 == null || client.field_1687 == null) return;
        if (!client.method_1542())
            return;

        var matrices = context.matrices();
        var consumers = context.consumers();

        class_1657 player = client.field_1724;
        class_1937 world = player.method_73183();

        GameProfile profile = new GameProfile(player.method_5667(), "FakePlayer");
        class_745 fake = new class_745(client.field_1687, profile);


        class_1309 fakePlayer = fake.method_72382();

        float yaw = player.method_36454();
        float pitch = player.method_36455();

        // Yaw and pitch go through the setters and are also written straight into the fields, so
        // every rotation value the renderer may read matches the player and the copy faces the
        // same way.
        fakePlayer.method_36456(yaw);
        fakePlayer.method_36457(pitch);
        fakePlayer.method_5847(yaw);
        fakePlayer.method_5636(yaw);
        fakePlayer.field_5982 = yaw;
        fakePlayer.field_6004 = pitch;
        fakePlayer.field_6259 = yaw;
        fakePlayer.field_6220 = yaw;

        // The copy also takes the player's method_18376() value and three further fields, so it is
        // drawn with the player's state rather than defaults.
        fakePlayer.method_18380(player.method_18376());
        fakePlayer.field_6251 = player.field_6251;
        fakePlayer.field_6229 = player.field_6229;
        fakePlayer.field_6012 = player.field_6012;

        class_243 cameraPos = context.gameRenderer().method_19418().method_71156();
        // Drawn as a player only in ghostMode PLAYER; POINT is a particle added by the tick.
        class_243 targetPos = prediction == null || !config.showGhost || !"PLAYER".equals(config.ghostMode)
                ? null : prediction[prediction.length - 1];

        if (targetPos == null) {
            return;
        }
        // Math.floor instead of a bare cast keeps negative coordinates in the right block: x =
        // -0.5 gives block -1, where (int) alone would give 0.
        class_2338 pos = new class_2338((int) Math.floor(targetPos.field_1352), (int) Math.floor(targetPos.field_1351), (int) Math.floor(targetPos.field_1350));

        //nächsten Luftblock über der Zielposition suchen

        int counter = 1;
        // Climbs one block at a time until it reaches a block whose state is air, stopping at y
        // 300. counter ends as 1 plus the number of steps taken.
        while (pos.method_10264() < 300) {
            class_2680 state = world.method_8320(pos);

            if (!state.method_26215()) {
                pos = pos.method_10084();
                counter++;
            } else break;
        }

        // The render dispatcher takes positions relative to the camera, so the world position is
        // shifted by the camera position.
        // A target inside blocks is lifted onto the air block found above it.
        double offsetX = targetPos.field_1352 - cameraPos.field_1352;
        // Only a lifted target uses the air block's integer y: a target at y 64.3 inside a solid
        // block at 64 with air at 65 gives counter 2 and a height of 65. Otherwise the predicted y
        // is kept.
        double offsetY = (counter > 1 ? pos.method_10264() : targetPos.field_1351) - cameraPos.field_1351;
        double offsetZ = targetPos.field_1350 - cameraPos.field_1350;

        // Pushes the matrix stack; the pop at the end restores it for later renderers.
        matrices.method_22903();

        class_898 dispatcher = client.method_1561();

        @SuppressWarnings({"DataFlowIssue"}) class_897<? super class_1309, ?> renderer = dispatcher.method_3953(fakePlayer);
        if (renderer == null) return;

        // The render state is built with the current partial tick from client.method_61966().
        class_10017 renderState = renderer.method_62425(fakePlayer, client.method_61966().method_60637(false));
        var cameraState = context.worldState().field_63082;

        class_11659 queue = context.commandQueue();

        renderState.field_61822 = 0.0f;
        // The offsets are passed instead of world coordinates because the dispatcher draws
        // relative to the camera.
        dispatcher.method_72976(renderState, cameraState, offsetX, offsetY, offsetZ, matrices, queue);


        matrices.method_22909();
    }


    // ===================== Training =====================
    private void trainPredict40Model(String mode) throws IOException {
        // The mode picks the path. "saveAdd" writes the window as a new Record file and returns.
        // "saveWriteAdd" and "overwriteNet" train on every saved Record file. Any other mode
        // leaves the session list empty and so trains on an empty set. Training evolves a NEAT
        // population, continuing from sense_model_40.eg when it exists, and stores the best
        // network in newModel.
        System.out.println("[Sense] Training gestartet");
        System.out.println("[Sense] Building training dataset...");


        // This snapshot is taken before the mode split, so saveAdd writes the records that were in
        // the window at this point.
        MovementRecord[] records = window.toArray();


        // A sample spans the last frame offset plus the horizon: 25 + 20 = 45 records.
        int minNeeded = extraOffsets[WINDOW_SIZE - 1] + PREDICT_TICKS;

        LocalDateTime time = LocalDateTime.now();
        int year = time.getYear();                          // Jahr
        int month = time.getMonthValue();                   // Monat
        int day = time.getDayOfMonth();                     // Tag
        int hour = time.getHour();                          // Stunde
        int minute = time.getMinute();

        int index = fileCount(senseDir, "Record");
        // With three files already matching "Record", the new file is named
        // "4.Record-<year>-<day>.<month>-<hour>-<minute>.dat".
        File saveFile = senseDir.resolve((index + 1) + ".Record-" + year + "-" + day + "." + month + "-" + hour + "-" + minute + ".dat").toFile();

        if (Objects.equals(mode, "saveAdd")) {
            // With fewer it keeps them and trains nothing.
            if (window.size() <= minNeeded) {
                System.out.println("[Sense] Nicht genug Daten zum Speichern: " + window.size());
                return;
            }

            window.get(0).setX(0);
            window.get(0).setZ(0);

            // An IOException from the write leaves this method before clear, so the window keeps
            // its records.
            saveRecordsCSV(saveFile, records);
            System.out.println("[Sense] Added RAM data to record file");
            window.clear();
            return;
        }


        MovementRecord[][] all = new MovementRecord[0][];
        if (Objects.equals(mode, "saveWriteAdd") || Objects.equals(mode, "overwriteNet")) {
            // Counts any entry whose name contains "Record", not only .dat files.
            if (fileCount(senseDir, "Record") <= 0) {
                System.out.println("Keine gespeicherten Records gefunden!");
                return;
            }
            all = loadArraysInRange(senseDir.toFile());

            System.out.println("Loadet: " + all.length + " records from file");
        }


        // The window is cleared before any session is checked, so it is emptied even if a session
        // turns out too short below.
        window.clear();


        List<double[]> inputsList = new ArrayList<>();
        List<double[]> outputsList = new ArrayList<>();

        for (MovementRecord[] record : all) {
            records = record;

            int total = records.length;

            // Windows start every second record, halving the sample count against a stride of 1.
            int sampleStride = 2;
            // One session shorter than 45 records ends the whole training, including any sessions
            // already turned into samples.
            if (total < minNeeded) {
                System.out.println("[Sense] Nicht genug Daten zum Trainieren. Benötigt: "
                        + minNeeded + ", vorhanden: " + total);
                return;
            }

            // The last start is total - 45. With i = 0, the frames are records 0, 5, ..., 25, the
            // reference record is 24 and the target is 44, which is 20 records later.
            for (int i = 0; i + minNeeded - 1 < total; i += sampleStride) {
                int endIndex = i + minNeeded - 1 - PREDICT_TICKS;

                int predictIndex = endIndex + PREDICT_TICKS;
                //fill inputs
                double[] input = new double[WINDOW_SIZE * INPUT_COUNT];
                int idx = 0;
                for (int f = 0; f < WINDOW_SIZE; f++) {
                    // Frame offsets are added to i, so within one sample extraOffsets[0] is the
                    // oldest frame.
                    MovementRecord r = records[i + extraOffsets[f]];


                    double vx = r.velX;
                    double vz = r.velZ;

                    input[idx++] = r.shield;       // 0 oder 1
                    input[idx++] = r.eating;       // 0 oder 1
                    input[idx++] = r.windCharge;   // 0 oder 1
                    input[idx++] = r.pearl;        // 0 oder 1
                    // Scaled by 10, so an active flag becomes 10.
                    input[idx++] = r.gliding * 10;
                    input[idx++] = r.clicking;
                    // Counts as on the ground when the distance to the ground is below 0.016.
                    input[idx++] = r.groundDist < 0.016 ? 1.0 : 0.0;

                    input[idx++] = r.groundDist;

                    input[idx++] = r.pitch;

                    input[idx++] = r.velY;

                    input[idx++] = r.jump;

                    double rad = Math.toRadians(r.yaw);


                    double rx = Math.cos(rad);
                    double rz = Math.sin(rad);

                    double dx = r.enemyDiffX;
                    double dy = r.enemyDiffY;
                    double dz = r.enemyDiffZ;

                    //normalize
                    double len = Math.sqrt(dx * dx + dz * dz);
                    dx /= len;
                    dz /= len;

                    // Rotates world velocity into the yaw frame. At yaw 0, vx = 0.2 gives strafe
                    // 0.2 and forward 0; at yaw 90 the same velocity gives strafe 0 and forward
                    // -0.2.
                    double strafe = vx * Math.cos(rad) + vz * Math.sin(rad);
                    double forward = -vx * Math.sin(rad) + vz * Math.cos(rad);

                    double leftRight = dx * rx + dz * rz;
                    double frontBack = dx * rz - dz * rx;

                    // Both rotated velocity components are clamped to [-1.5, 1.5] before they
                    // enter the input.
                    input[idx++] = Math.max(-1.5, Math.min(1.5, strafe));
                    input[idx++] = Math.max(-1.5, Math.min(1.5, forward));
                }


                // Outputs
                MovementRecord end = records[endIndex];
                MovementRecord future = records[predictIndex];
                // The target is the world displacement from the reference record to the record 20
                // ticks later.
                double dx = future.x - end.x;
                double dy = future.y - end.y;
                double dz = future.z - end.z;

                double distance = Math.sqrt(dx * dx + dy * dy + dz * dz);
                // A jump of more than 100 blocks in 20 ticks drops the sample and skips ahead: i
                // grows by 47 here plus the stride of 2, so i = 10 continues at 59. If the session
                // is too short for that, the rest of it is left.
                if (distance > 100) {
                    if (record.length > i + minNeeded + 2) {
                        i += minNeeded + 2; //skip training part with bad jumps
                    } else {
                        break;
                    }
                } else {
                    double yawRad = Math.toRadians(end.yaw);
                    // The displacement is turned into the yaw frame of the reference record. At
                    // yaw 0, dz = 10 gives ndx 10 and ndz 0, while dx = 10 gives ndx 0 and ndz 10,
                    // before scaling.
                    double ndx = -dx * Math.sin(yawRad) + dz * Math.cos(yawRad);
                    double ndz = dx * Math.cos(yawRad) + dz * Math.sin(yawRad);
                    // Dividing by 20 and clamping keeps each output in [-1, 1], the range of the
                    // tanh activation.
                    ndx = Math.max(-1, Math.min(1, ndx / MOVEMENT_NORMALIZER));
                    double ndy = Math.max(-1, Math.min(1, dy / MOVEMENT_NORMALIZER));
                    ndz = Math.max(-1, Math.min(1, ndz / MOVEMENT_NORMALIZER));

                    double[] output = {ndx, ndy, ndz};

                    //Save records to the sets
                    inputsList.add(input);
                    outputsList.add(output);
                }

            }
        }
        //build dataset
        int samples = inputsList.size();
        double[][] inputs = new double[samples][WINDOW_SIZE * INPUT_COUNT];
        double[][] outputs = new double[samples][3];
        for (int i = 0; i < samples; i++) {
            inputs[i] = inputsList.get(i);
            outputs[i] = outputsList.get(i);
        }
        // Each row pairs 104 inputs with 3 targets; with no sessions the set is empty.
        BasicMLDataSet set = new BasicMLDataSet(inputs, outputs);

        // Training
        int populationSize = 250;


        // The population, its sample count and the decoded network are stored in three separate
        // files in senseDir.
        File outFile = senseDir.resolve("sense_model_40.eg").toFile();
        File countFile = senseDir.resolve("sense_model_40.count").toFile();
        File netFile = senseDir.resolve("net.eg").toFile();

        int oldDataCount = 0;

        // 104 inputs and 3 outputs, matching the dataset rows.
        NEATPopulation population = new NEATPopulation(INPUT_COUNT * WINDOW_SIZE, 3, populationSize);
        population.setInitialConnectionDensity(1.0);
        population.setActivationCycles(6);
        population.setSurvivalRate(0.3);
        population.setNEATActivationFunction(new ActivationTANH());


        // Builds a fresh population, which the loaded one replaces when both files exist.
        population.reset();
        // Lade oder erstelle Modell
        if (outFile.exists() && countFile.exists()) {
            try {
                // If loading throws, the fresh population is kept. If only the count parse fails,
                // the loaded population is kept and oldDataCount stays 0.
                population = (NEATPopulation) EncogDirectoryPersistence.loadObject(outFile);
                // Lese Anzahl der bisherigen Trainingsdaten
                String countStr = new String(Files.readAllBytes(countFile.toPath()));
                oldDataCount = Integer.parseInt(countStr.trim());
                System.out.println("[Sense] Bestehendes Modell geladen. Alte genutzte Datensätze: " + oldDataCount);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // Keine alte Daten
            oldDataCount = 0;
            System.out.println("[Sense] Kein altes modell vorhanden");
        }


        // Scores each genome by its error on this run's dataset only.
        CalculateScore score = new TrainingSetScore(set);

        // NEAT-PopulationError
        EvolutionaryAlgorithm train = NEATUtil.constructNEATTrainer(population, score);


        int epoch = 0;

        // Learn Params
        double targetError = 0.005; // bis fast null
        int maxEpochs = 50_000;
        int minEpochs = 10;

        double error = train.getError();

        double bestError = Double.MAX_VALUE;
        int epochsWithoutImprovement = 0;
        int MAX_STAGNANT_EPOCHS = 2000; // Nach 2000 Epochen ohne Verbesserung stoppen


        int newDataCount = set.size();


        stoppTraining = false;
        // Training ends at error 0.005 or below once 10 epochs have run, at 50,000 epochs, after
        // more than 2000 epochs without a new best, or when stoppTraining is set.
        while ((error > targetError || epoch < minEpochs) && epoch < maxEpochs) {
            train.iteration();
            epoch++;

            error = train.getError();

            if (error < bestError) {
                bestError = error;
                epochsWithoutImprovement = 0;
            } else {
                epochsWithoutImprovement++;
            }

            if (epochsWithoutImprovement > MAX_STAGNANT_EPOCHS) {
                System.out.println(
                        "Early stopping after " + epoch + " epochs (error stalled at " + error + ")"
                );
                break;
            }


            if (epoch % 50 == 0) {
                System.out.println("[Sense] Epoch " + epoch + " error=" + error + ", Species:" + population.getSpecies().size() + " Population: " + population.size());
                progress = " Epoch " + epoch + "/" + maxEpochs + " error=" + error + "-> " + targetError;

                // Only prints a message; training carries on.
                if (error > (bestError * 3.0)) {
                    System.out.println("Error explodet fast EarlyStopped");
                }
            }

            if (stoppTraining) {
                break;
            }

        }
        train.finishTraining();

        System.out.println("Restored best network with error=" + bestError + " After: " + epoch + " Epochs");
        progress = " Finished with: " + bestError;


        // Decodes the best genome found, which may not be the one from the last epoch.
        newModel = (NEATNetwork) train.getCODEC().decode(train.getBestGenome());

        // Speichern
        try {
            // The whole population is saved so the next run resumes evolution from it.
            EncogDirectoryPersistence.saveObject(outFile, train.getPopulation());

            try (ObjectOutputStream out = new ObjectOutputStream(
                    new FileOutputStream(netFile))) {

                // The decoded network is written to net.eg with Java serialization; a failure is
                // printed and the population and count files are still written.
                out.writeObject(newModel);

            } catch (IOException e) {
                e.printStackTrace();
            }
            // Stores this run's sample count, not a total added to oldDataCount.
            Files.writeString(countFile.toPath(), String.valueOf(newDataCount));

            System.out.println("[Sense] Modell gespeichert: " + outFile.getAbsolutePath());
            System.out.println("[Sense] Gesamtanzahl der genutzten Trainingsdaten: " + newDataCount);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Cleanup
        Encog.getInstance().shutdown();
    }

    // Saves the window as one session in the next Record file, only when a training sample fits.
    private void saveData() {
        // The threshold comes from the encoder built from the current config, not from
        // extraOffsets, so it follows the configured window.
        int minNeeded = new FeatureEncoder(config, Normalization.fromConfig(config)).minRecordsForTraining();
        if (window.size() < minNeeded) {
            System.out.println("[Sense] Not enough records to save: " + window.size() + " < " + minNeeded);
            return;
        }
        // A failed write leaves the window untouched, so the records can be saved again.
        if (!RecordIO.saveSession(recordFiles.nextRecordFile(), window.toArray())) {
            System.out.println("[Sense] Record file could not be written, records kept");
            return;
        }
        System.out.println("[Sense] Added RAM data to record file");
        window.clear();
    }

    // Sends text to the player's chat; a command's result.
    private static int chat(String text) {
        // Brigadier takes 1 as the command's success result, so chat can be returned directly from
        // a command.
        class_310.method_1551().field_1724.method_7353(class_2561.method_43470(text), false);
        return 1;
    }

    //Singel Möglhich
    public void
    startTraining() {
        // Later requests are ignored while one training runs.
        if (isTraining) {
            System.out.println("[Sense] Training läuft bereits.");
            return;
        }

        // Set before submitting, so a second command in the same tick is already refused.
        isTraining = true;
        // Records in RAM that were not saved are dropped; training uses only the record files.
        window.clear();

        trainerExecutor.submit(() -> {
            try {
                TrainingService.Result result = trainingService.train();
                // A null result leaves the previously active model in place.
                if (result != null) {
                    // Normalization is published before the model, so a reader that sees the new
                    // model also sees its normalization.
                    activeNorm = result.normalization;
                    activeModel = result.model;
                    // Predictions made with the old model are dropped, so the tracker's score
                    // reflects only the new one.
                    tracker.clear();
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Cleared even when training throws, so later requests are accepted.
                isTraining = false;
            }
        });
    }

    @SuppressWarnings("All")
    private class_243[] predictFuturePosition(class_1309 source) {
        // Reads the volatile model once, so a model swapped in by the worker mid-call does not mix
        // models.
        PredictionModel net = activeModel;
        //falls kein Model vorhanden returnen
        if (net == null || !config.gathering) {
            return null;
        }
        // Built from activeNorm, the normalization published together with the model.
        FeatureEncoder encoder = new FeatureEncoder(config, activeNorm);
        if (window.size() < encoder.minRecordsForPrediction()) {
            // No prediction with fewer records than the window spans, without a loaded or trained
            // network, or while gathering is off.
            return null;
        }

        // The largest offset lands on the newest record.
        MovementRecord[] frames = encoder.framesForPrediction(window.lastN(encoder.minRecordsForPrediction()));
        double[] output = net.compute(encoder.buildInput(frames));

        // Rotates the yaw-relative offsets back into world axes using the source's current yaw,
        // then adds them to its current position: one position per horizon.
        return encoder.decodePrediction(output, source.method_36454(), source.method_73189());
    }

    //Load all Records inside Folder
    public static MovementRecord[][] loadArraysInRange(File folder) {
        if (!folder.isDirectory()) {
            throw new IllegalArgumentException("Der Pfad ist kein Ordner!");
        }

        // Nur Record-Dateien mit Endung .dat
        File[] recordFiles = folder.listFiles((dir, name) -> name.contains("Record") && name.endsWith(".dat"));
        // Returns an empty session list when nothing matches. listFiles gives null on an I/O
        // error, which is handled the same way.
        if (recordFiles == null || recordFiles.length == 0) {
            return new MovementRecord[0][];
        }

        // Sortiere nach Name (z.B. 1.Record-..., 10.Record-...)
        Arrays.sort(recordFiles, Comparator.comparing(File::getName));

        // Baue das mehrdimensionale Array
        MovementRecord[][] all = new MovementRecord[recordFiles.length][];
        for (int i = 0; i < recordFiles.length; i++) {
            // Each file becomes one session, so training windows never span two files.
            all[i] = loadArrayCSV(recordFiles[i]);
            System.out.println(recordFiles[i].getName());
        }

        return all;
    }

    public static MovementRecord[] loadArrayCSV(File file) {
        List<MovementRecord> list = new ArrayList<>();

        try (BufferedReader reader = new BufferedReader(new FileReader(file))) {
            String line;
            // The first line is the header written by saveRecordsCSV and is skipped without being
            // checked.
            reader.readLine(); // Header überspringen

            while ((line = reader.readLine()) != null) {
                if (line.isBlank()) continue;
                String[] fields = line.split(",");
                // Lines with fewer than 19 fields are skipped, and fields past the 19th are
                // ignored. Only IOException is caught, so a field that does not parse as a number
                // ends the call with an exception.
                if (fields.length < 19) continue; // jetzt 19 Felder erwartet

                MovementRecord record = new MovementRecord(
                        Double.parseDouble(fields[0]),  // yaw
                        Double.parseDouble(fields[1]),  // pitch
                        Double.parseDouble(fields[2]),  // x
                        Double.parseDouble(fields[3]),  // y
                        Double.parseDouble(fields[4]),  // z
                        Double.parseDouble(fields[5]),  // jump
                        Integer.parseInt(fields[6]),  // shield
                        Integer.parseInt(fields[7]),  // eating
                        Integer.parseInt(fields[8]),  // windCharge
                        Integer.parseInt(fields[9]),  // pearl
                        Integer.parseInt(fields[10]), // gliding
                        Double.parseDouble(fields[11]), // velX
                        Double.parseDouble(fields[12]), // velY
                        Double.parseDouble(fields[13]), // velZ
                        Double.parseDouble(fields[14]), // enemyDiffX
                        Double.parseDouble(fields[15]), // enemyDiffY
                        Double.parseDouble(fields[16]), // enemyDiffZ
                        Double.parseDouble(fields[17]), // clicking
                        Double.parseDouble(fields[18])  // groundDist
                );
                list.add(record);
            }
        } catch (IOException e) {
            // On a read error the records read so far are returned.
            e.printStackTrace();
        }

        return list.toArray(new MovementRecord[0]);
    }

    // Overwrites an existing file. Write errors are printed and rethrown; the file may be left partial.
    public static void saveRecordsCSV(File file, MovementRecord[] records) throws IOException {
        // FileWriter truncates an existing file before writing.
        try (BufferedWriter writer = new BufferedWriter(new FileWriter(file))) {
            // The column order must match the field indices in loadArrayCSV, since files are read
            // back by position.
            writer.write("yaw,pitch,x,y,z,jump,shield,eating,windCharge,pearl,gliding,velX,velY,velZ,enemyDiffX,enemyDiffY,enemyDiffZ,clicking,groundDist");
            writer.newLine();

            StringBuilder sb = new StringBuilder();
            for (MovementRecord r : records) {
                // One builder is reused for every line and emptied before each record.
                sb.setLength(0);
                sb.append(r.yaw).append(',')
                        .append(r.pitch).append(',')
                        .append(r.x).append(',')
                        .append(r.y).append(',')
                        .append(r.z).append(',')
                        .append(r.jump).append(',')
                        .append(r.shield).append(',')    // int
                        .append(r.eating).append(',')
                        .append(r.windCharge).append(',')
                        .append(r.pearl).append(',')
                        .append(r.gliding).append(',')
                        .append(r.velX).append(',')
                        .append(r.velY).append(',')
                        .append(r.velZ).append(',')
                        .append(r.enemyDiffX).append(',')
                        .append(r.enemyDiffY).append(',')
                        .append(r.enemyDiffZ).append(',')
                        .append(r.clicking).append(',')
                        .append(r.groundDist);

                writer.write(sb.toString());
                writer.newLine();
            }

        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        }
    }

    //Gets Save ammount
    public static int fileCount(Path path, String name) {
        // Matches any entry whose name contains the text, so other files or folders with "Record"
        // in their name are counted too.
        File[] recordFiles = path.toFile().listFiles((dir, fileName) -> fileName.contains(name));

        if (recordFiles == null) {
            // listFiles gives null when the path is not a readable directory, which counts as 0.
            return 0;
        } else {
            System.out.println(recordFiles.length);
            return recordFiles.length;
        }
    }
}
