/*
 * Trains a movement-prediction model from saved record sessions and persists it. train() builds a
 * shuffled training and validation dataset from the sessions, then hands it to either RPROP on a
 * fixed-layer network or NEAT on an evolving population. Each of these resumes from a stored model
 * or population when one fits the encoder's input and output sizes. The normalization and the
 * sample count are saved after a successful run. The volatile fields carry the stop flag, progress
 * text and last error, so other threads see their latest values while training runs.
 */
package pvp.client;

import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

import org.encog.engine.network.activation.ActivationTANH;
import org.encog.ml.CalculateScore;
import org.encog.ml.MLRegression;
import org.encog.ml.data.MLDataPair;
import org.encog.ml.data.MLDataSet;
import org.encog.ml.data.basic.BasicMLData;
import org.encog.ml.data.basic.BasicMLDataSet;
import org.encog.ml.ea.train.basic.TrainEA;
import org.encog.neural.neat.NEATNetwork;
import org.encog.neural.neat.NEATPopulation;
import org.encog.neural.neat.NEATUtil;
import org.encog.neural.networks.BasicNetwork;
import org.encog.neural.networks.layers.BasicLayer;
import org.encog.neural.networks.training.TrainingSetScore;
import org.encog.neural.networks.training.propagation.resilient.ResilientPropagation;

@Environment(EnvType.CLIENT)
public class TrainingService {

    private final Path senseDir;
    private final SenseConfig config;

    /**
     * Cleared at the start of train() and checked once per epoch, so a stop takes effect only
     * after the current iteration ends.
     */
    private volatile boolean stopRequested = false;
    private volatile String progress = "Nothing yet";
    private volatile double lastValidationError = Double.NaN;

    public TrainingService(Path senseDir, SenseConfig config) {
        this.senseDir = senseDir;
        this.config = config;
    }

    public void requestStop() { this.stopRequested = true; }
    public String getProgress() { return progress; }
    public double getLastValidationError() { return lastValidationError; }

    @Environment(EnvType.CLIENT)
    public static class Result {
        public final String type;
        public final PredictionModel model;
        public final Normalization normalization;
        public final double validationError;

        Result(String type, PredictionModel model, Normalization normalization, double validationError) {
            this.type = type;
            this.model = model;
            this.normalization = normalization;
            this.validationError = validationError;
        }
    }

    /**
     * Returns null when no usable dataset could be built, and progress then holds the reason. Any
     * networkType other than "NEAT" goes to RPROP. The normalization file, the count file and
     * lastValidationError are written only when a trainer returns a result, and a failed count
     * write is printed without aborting.
     */
    public Result train() {
        stopRequested = false;
        String type = config.networkType;
        progress = "Building dataset (" + type + ")...";

        Dataset data = buildDataset();
        if (data == null) return null; // progress was set in buildDataset

        System.out.println("[Sense] Samples: " + data.totalSamples
                + " (training: " + data.train.size() + ", validation: " + data.validation.size()
                + ") | Normalization: " + data.normalization.describe());

        Result result = "NEAT".equals(type) ? trainNeat(data) : trainRprop(data);

        if (result != null) {
            result.normalization.save(ModelStore.normalizationFile(senseDir, type));
            try {
                Files.writeString(senseDir.resolve(ModelStore.COUNT_FILE), String.valueOf(data.totalSamples));
            } catch (Exception e) {
                e.printStackTrace();
            }
            lastValidationError = result.validationError;
        }
        return result;
    }

    /* ------------------------- Dataset ------------------------- */

    @Environment(EnvType.CLIENT)
    private static class Dataset {
        MLDataSet train;
        MLDataSet validation;
        Normalization normalization;
        int totalSamples;
    }

    /**
     * Samples are stored as positions into the loaded session arrays, and inputs are encoded only
     * after shuffling. An unreadable file, no sessions, or no usable windows each set progress and
     * return null.
     */
    private Dataset buildDataset() {
        List<MovementRecord[]> sessions;
        try {
            sessions = RecordIO.loadAllSessions(senseDir.toFile());
        } catch (UncheckedIOException e) {
            progress = "A record file could not be read: " + e.getCause().getMessage();
            System.out.println("[Sense] " + progress);
            return null;
        }
        if (sessions.isEmpty()) {
            progress = "No record files found";
            System.out.println("[Sense] No saved records found!");
            return null;
        }

        Normalization norm = Normalization.fromConfig(config);
        FeatureEncoder encoder = new FeatureEncoder(config, norm);
        int minNeeded = encoder.minRecordsForTraining();
        int span = encoder.windowSpan();
        int maxHorizon = encoder.maxHorizon();

        // Collect sample positions as (session, start, endIndex); inputs are built after shuffling
        List<SamplePos> samples = new ArrayList<>();
        for (MovementRecord[] records : sessions) {
            if (records.length < minNeeded) {
                System.out.println("[Sense] Session too short (" + records.length + " < " + minNeeded + "), skipped");
                continue;
            }
            // containsTeleport reads up to records[endIndex + maxHorizon], so this bound on
            // minNeeded must keep that index below records.length.
            for (int i = 0; i + minNeeded - 1 < records.length; ) {
                int endIndex = i + span; // record at "now" for this input window

                // Skip windows that span a teleport
                if (containsTeleport(records, endIndex, maxHorizon)) {
                    // Resuming at endIndex + maxHorizon means no later window in this session
                    // starts before the jump.
                    i = endIndex + maxHorizon; // jump past the discontinuity
                    continue;
                }
                samples.add(new SamplePos(records, i, endIndex));
                // Windows that pass start sampleStride records apart, so a stride of 1 gives
                // overlapping windows and a larger stride gives fewer samples.
                i += config.sampleStride; // step forward
            }
        }

        if (samples.isEmpty()) {
            progress = "Not enough data (min. " + minNeeded + " records per session)";
            System.out.println("[Sense] Not enough data for training.");
            return null;
        }

        // Deterministic shuffle, then split at sample level
        List<Integer> order = new ArrayList<>();
        for (int i = 0; i < samples.size(); i++) order.add(i);
        // A fixed seed gives the same order for the same records, so the train/validation split
        // stays stable between runs.
        Collections.shuffle(order, new Random(42));

        // Truncates, so 1000 samples with validationSplit 0.2 give 200 validation samples, while 4
        // samples give 0.8, which becomes 0.
        int validationCount = (int) (samples.size() * config.validationSplit);
        BasicMLDataSet trainSet = new BasicMLDataSet();
        BasicMLDataSet validationSet = new BasicMLDataSet();

        for (int pos = 0; pos < order.size(); pos++) {
            SamplePos sample = samples.get(order.get(pos));
            // The input is built from the frames starting at the oldest index. The target is built
            // from the displacements after the "now" index, normalized the same way.
            BasicMLData in = new BasicMLData(encoder.buildInput(encoder.framesAt(sample.session, sample.start)));
            BasicMLData out = new BasicMLData(encoder.normalizeOutput(encoder.rawLocalDisplacements(sample.session, sample.endIndex)));
            if (pos < validationCount) {
                validationSet.add(in, out);
            } else {
                trainSet.add(in, out);
            }
        }

        Dataset data = new Dataset();
        data.train = trainSet;
        // When the split leaves no validation samples, the training set is reused so that mse()
        // still has data to score.
        data.validation = validationSet.size() > 0 ? validationSet : trainSet;
        data.normalization = norm;
        data.totalSamples = samples.size();
        return data;
    }

    @Environment(EnvType.CLIENT)
    private static class SamplePos {
        final MovementRecord[] session;
        final int start;   // index of the oldest frame
        final int endIndex; // index of the "now" frame
        SamplePos(MovementRecord[] session, int start, int endIndex) {
            this.session = session;
            this.start = start;
            this.endIndex = endIndex;
        }
    }

    /**
     * Compares each of the next maxHorizon records with the "now" record by squared distance,
     * which avoids a square root. The threshold of 10000 is 100 squared. For example, dx=60, dy=0,
     * dz=90 gives 3600+8100=11700, which counts as a jump.
     */
    private boolean containsTeleport(MovementRecord[] records, int endIndex, int maxHorizon) {
        MovementRecord end = records[endIndex];
        for (int h = 1; h <= maxHorizon; h++) {
            MovementRecord future = records[endIndex + h];
            double dx = future.x - end.x;
            double dy = future.y - end.y;
            double dz = future.z - end.z;
            if (dx * dx + dy * dy + dz * dz > 10000.0) return true;
        }
        return false;
    }

    /* ------------------------- RPROP ------------------------- */

    private Result trainRprop(Dataset data) {
        FeatureEncoder encoder = new FeatureEncoder(config, data.normalization);

        // Loading is keyed on the encoder's sizes, so a stored network whose shape no longer
        // matches the config is replaced by a new one.
        BasicNetwork network = ModelStore.loadRpropNetwork(senseDir, encoder.inputSize(), encoder.outputSize());
        if (network == null) {
            network = buildRpropNetwork(encoder.inputSize(), encoder.outputSize());
            System.out.println("[Sense] Created a new RPROP network");
        } else {
            System.out.println("[Sense] Continuing training of the existing RPROP network");
        }

        ResilientPropagation trainer = new ResilientPropagation(network, data.train);
        // The baseline is the starting network's own validation error, so if no epoch beats it,
        // the saved network is a copy of the starting one.
        BasicNetwork bestNetwork = (BasicNetwork) network.clone();
        double bestValidationError = mse(network, data.validation);
        int epochsWithoutImprovement = 0;
        String stopReason = "Max epochs (" + config.rpropMaxEpochs + ") reached";

        trainer.setDroupoutRate(0.05);
        trainer.setL2(0.001);
        trainer.setBatchSize(32);

        // Per epoch, three exits are checked in order: the target error, then stagnation, then a
        // manual stop. With rpropMaxStagnantEpochs 200, the loop breaks on the 201st epoch in a
        // row without a new best.
        for (int epoch = 1; epoch <= config.rpropMaxEpochs; epoch++) {
            trainer.iteration();
            double trainError = trainer.getError();
            double validationError = mse(network, data.validation);

            if (validationError < bestValidationError) {
                bestValidationError = validationError;
                // Cloning is needed because the trainer keeps changing the live network. Without
                // the clone, the final weights would be saved instead of the best weights.
                bestNetwork = (BasicNetwork) network.clone();
                epochsWithoutImprovement = 0;
            } else {
                epochsWithoutImprovement++;
            }

            // Progress shows the current epoch's validation error, not the best one so far.
            if (epoch % 100 == 0) {
                progress = "RPROP epoch " + epoch + "/" + config.rpropMaxEpochs
                        + " train=" + fmt(trainError) + " val=" + fmt(validationError)
                        + " (~" + blocks(validationError, data.normalization) + " blocks)";
                System.out.println("[Sense] " + progress);
            }

            if (validationError <= config.rpropTargetError) {
                stopReason = "Target error " + config.rpropTargetError + " reached (epoch " + epoch + ")";
                break;
            }
            if (epochsWithoutImprovement > config.rpropMaxStagnantEpochs) {
                stopReason = "Early stopping: " + config.rpropMaxStagnantEpochs + " epochs without improvement (epoch " + epoch + ")";
                break;
            }
            if (stopRequested) {
                stopReason = "Stopped manually (epoch " + epoch + ")";
                break;
            }
        }
        trainer.finishTraining();

        // Saves the best-validation snapshot, not the last epoch's weights, and the result reports
        // that snapshot's error.
        ModelStore.saveRprop(senseDir, bestNetwork);
        progress = "RPROP done [" + stopReason + "] val=" + fmt(bestValidationError)
                + " (~" + blocks(bestValidationError, data.normalization) + " blocks)";
        System.out.println("[Sense] " + progress);
        return new Result("RPROP", new PredictionModel.Rprop(bestNetwork), data.normalization, bestValidationError);
    }

    /**
     * The input layer has no activation, and the hidden and output layers use tanh, so each output
     * lies in (-1, 1). Normalized targets outside that range cannot be matched. Only the output
     * layer is built without a bias.
     */
    private BasicNetwork buildRpropNetwork(int inputSize, int outputSize) {
        BasicNetwork network = new BasicNetwork();
        network.addLayer(new BasicLayer(null, true, inputSize));
        for (int neurons : config.rpropHiddenLayers) {
            network.addLayer(new BasicLayer(new ActivationTANH(), true, neurons));
        }
        network.addLayer(new BasicLayer(new ActivationTANH(), false, outputSize));
        // The structure must be finalized before reset() can randomize the weights. Skipping
        // either step leaves the network unusable for training.
        network.getStructure().finalizeStructure();
        network.reset();
        return network;
    }

    /* ------------------------- NEAT ------------------------- */

    private Result trainNeat(Dataset data) {
        FeatureEncoder encoder = new FeatureEncoder(config, data.normalization);

        NEATPopulation population = ModelStore.loadNeatPopulation(senseDir, encoder.inputSize(), encoder.outputSize());
        if (population == null) {
            population = new NEATPopulation(encoder.inputSize(), encoder.outputSize(), config.neatPopulationSize);
            // Connection density is applied only to a new population before reset() creates its
            // genomes. The other settings are also re-applied to a loaded population, so config
            // changes take effect on resume.
            population.setInitialConnectionDensity(1.0);
            population.setActivationCycles(config.neatActivationCycles);
            population.setSurvivalRate(config.neatSurvivalRate);
            population.setNEATActivationFunction(new ActivationTANH());
            population.reset();
            System.out.println("[Sense] Created a new NEAT population");
        } else {
            population.setActivationCycles(config.neatActivationCycles);
            population.setSurvivalRate(config.neatSurvivalRate);
            population.setNEATActivationFunction(new ActivationTANH());
            System.out.println("[Sense] Continuing training of the existing NEAT population");
        }

        // The NEAT fitness uses only the training set. Validation error is measured separately and
        // never steers the evolution.
        CalculateScore score = new TrainingSetScore(data.train);
        TrainEA ea = NEATUtil.constructNEATTrainer(population, score);

        double bestTrainError = Double.MAX_VALUE;
        int epochsWithoutImprovement = 0;
        int epoch = 0;
        double error = Double.MAX_VALUE;
        String stopReason = "Max epochs (" + config.neatMaxEpochs + ") reached";

        // Runs at least 10 epochs even if the target is met early, unless neatMaxEpochs is smaller
        // or a stagnation or manual break happens first. After that, it stops once the error
        // reaches neatTargetError or the epoch limit is hit.
        while ((error > config.neatTargetError || epoch < 10) && epoch < config.neatMaxEpochs) {
            ea.iteration();
            epoch++;
            error = ea.getError();

            // Stagnation here is judged on the best training error, unlike RPROP, which tracks
            // validation error.
            if (error < bestTrainError) {
                bestTrainError = error;
                epochsWithoutImprovement = 0;
            } else {
                epochsWithoutImprovement++;
            }

            if (epochsWithoutImprovement > config.neatMaxStagnantEpochs) {
                stopReason = "Early stopping: training error stagnated (epoch " + epoch + ")";
                break;
            }
            if (epoch % 50 == 0) {
                // Decoding the current best genome costs a full validation pass, so it is done
                // only every 50 epochs, for the progress text.
                NEATNetwork current = (NEATNetwork) ea.getCODEC().decode(ea.getBestGenome());
                double validationError = mse(current, data.validation);
                progress = "NEAT epoch " + epoch + "/" + config.neatMaxEpochs
                        + " train=" + fmt(error) + " val=" + fmt(validationError)
                        + " (~" + blocks(validationError, data.normalization) + " blocks)"
                        + " species=" + population.getSpecies().size();
                System.out.println("[Sense] " + progress);
            }
            if (stopRequested) {
                stopReason = "Stopped manually (epoch " + epoch + ")";
                break;
            }
        }
        // Checked after the loop, so it also replaces a stagnation or manual-stop reason when the
        // last error meets the target.
        if (error <= config.neatTargetError) {
            stopReason = "Target error " + config.neatTargetError + " reached (epoch " + epoch + ")";
        }
        ea.finishTraining();

        // The saved model is the final best genome. It is not chosen by validation error, which is
        // computed here only for reporting and the result.
        NEATNetwork best = (NEATNetwork) ea.getCODEC().decode(ea.getBestGenome());
        double validationError = mse(best, data.validation);

        // The population is saved along with the network, so the next NEAT run continues evolving
        // from where this one stopped.
        ModelStore.saveNeat(senseDir, best, (NEATPopulation) ea.getPopulation());
        progress = "NEAT done [" + stopReason + "] val=" + fmt(validationError)
                + " (~" + blocks(validationError, data.normalization) + " blocks)";
        System.out.println("[Sense] " + progress);
        return new Result("NEAT", new PredictionModel.Neat(best), data.normalization, validationError);
    }

    /* ------------------------- Helpers ------------------------- */

    private static double mse(MLRegression network, MLDataSet set) {
        double sum = 0;
        long count = 0;
        for (MLDataPair pair : set) {
            double[] output = network.compute(pair.getInput()).getData();
            double[] ideal = pair.getIdeal().getData();
            for (int i = 0; i < ideal.length; i++) {
                double diff = ideal[i] - output[i];
                sum += diff * diff;
                count++;
            }
        }
        return count == 0 ? Double.NaN : sum / count;
    }

    /**
     * Converts a normalized MSE back to a movement-sized figure: the square root gives an RMS in
     * normalized units, which is then scaled by movementScale. For example, mse 0.0004 gives 0.02,
     * which becomes 0.10 with a scale of 5. Negative inputs are clamped to 0 before the square
     * root.
     */
    private static String blocks(double mse, Normalization norm) {
        return String.format("%.2f", Math.sqrt(Math.max(mse, 0.0)) * norm.movementScale);
    }

    /**
     * Six decimals keep small normalized errors visible in the progress text.
     */
    private static String fmt(double value) {
        return String.format("%.6f", value);
    }
}
