/*
 * Saves and loads trained prediction nets of type RPROP or NEAT under fixed file names in a
 * network directory. Before a saved net is reused, it checks the net against the current input
 * size, output size and Normalization. RPROP nets and NEAT populations go through Encog directory
 * persistence, while the runnable NEAT network is written separately with Java serialization. Read
 * errors are printed and turned into null, so callers treat null as missing or unusable.
 */
package pvp.client;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.nio.file.Path;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

import org.encog.neural.neat.NEATNetwork;
import org.encog.neural.neat.NEATPopulation;
import org.encog.neural.networks.BasicNetwork;
import org.encog.persist.EncogDirectoryPersistence;

@Environment(EnvType.CLIENT)
public final class ModelStore {

	public static final String RPROP_NET_FILE = "rprop_net.eg";
	public static final String NEAT_NET_FILE = "neat_net.ser";
	public static final String NEAT_POPULATION_FILE = "neat_population.eg";
	public static final String COUNT_FILE = "training_count.txt";

	private ModelStore() {
	}

	public static Path normalizationFile(Path networkDir, String networkType) {
		// The type is lowercased, so NEAT gives normalization_neat.json next to the net files.
		return networkDir.resolve("normalization_" + networkType.toLowerCase() + ".json");
	}

	public static boolean exists(Path networkDir, String networkType) {
		// For NEAT only the population file is checked, not neat_net.ser; any type other than NEAT
		// is treated as RPROP here.
		String file = "NEAT".equals(networkType) ? NEAT_POPULATION_FILE : RPROP_NET_FILE;
		return networkDir.resolve(file).toFile().exists();
	}

	/**
	 * Checks whether a saved net of this type is usable with the current
	 * configuration: structure (layer sizes) and normalization have to match.
	 *
	 * @return null when everything is compatible, otherwise a human readable reason
	 */
	public static String compatibilityIssue(Path networkDir, String networkType,
			int inputSize, int outputSize, Normalization expected) {
		// With no saved net there is nothing to conflict with, so the check passes.
		if (!exists(networkDir, networkType)) {
			return null;
		}
		int[] structure = loadStructure(networkDir, networkType);
		if (structure == null) {
			return "the saved " + networkType + " file could not be read";
		}
		if (structure[0] != inputSize || structure[1] != outputSize) {
			return "structure mismatch: saved net has " + structure[0] + " inputs / "
					+ structure[1] + " outputs, current config needs "
					+ inputSize + " / " + outputSize
					+ " (windowOffsets, predictHorizons or the feature set changed)";
		}
		// Normalization is checked only after the sizes match; a net with the right sizes but no
		// readable normalization file is still reported as unusable.
		Normalization saved = Normalization.load(normalizationFile(networkDir, networkType));
		if (saved == null) {
			return "the normalization file of the saved net is missing or unreadable";
		}
		if (!saved.matches(expected)) {
			return "normalization mismatch: saved net was trained with [" + saved.describe()
					+ "], config now says [" + expected.describe() + "]";
		}
		return null;
	}

	/**
	 * @return {inputCount, outputCount} of the stored net, or null when unreadable
	 */
	private static int[] loadStructure(Path networkDir, String networkType) {
		try {
			// NEAT sizes come from the saved population, not from the serialized network.
			if ("NEAT".equals(networkType)) {
				NEATPopulation population = readPopulation(networkDir);
				if (population == null) {
					return null;
				}
				return new int[]{population.getInputCount(), population.getOutputCount()};
			}
			BasicNetwork network = readRpropFile(networkDir);
			if (network == null) {
				return null;
			}
			return new int[]{network.getInputCount(), network.getOutputCount()};
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	public static PredictionModel load(Path networkDir, String networkType) {
		try {
			// Unlike exists and loadStructure, an unknown type here yields null instead of being
			// read as RPROP.
			if ("RPROP".equals(networkType)) {
				BasicNetwork network = readRpropFile(networkDir);
				return network == null ? null : new PredictionModel.Rprop(network);
			} else if ("NEAT".equals(networkType)) {
				File file = networkDir.resolve(NEAT_NET_FILE).toFile();
				if (!file.exists()) {
					return null;
				}
				try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
					// A stream that holds another type fails the cast; the ClassCastException is
					// caught below and gives null.
					return new PredictionModel.Neat((NEATNetwork) in.readObject());
				}
			}
			return null;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	public static void saveRprop(Path networkDir, BasicNetwork network) {
		// There is no try block here, so any failure while saving reaches the caller.
		EncogDirectoryPersistence.saveObject(networkDir.resolve(RPROP_NET_FILE).toFile(), network);
	}

	public static void saveNeat(Path networkDir, NEATNetwork network, NEATPopulation population) {
		// If writing the serialized network fails, the error is only printed and the population
		// below is still saved.
		try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(networkDir.resolve(NEAT_NET_FILE).toFile()))) {
			out.writeObject(network);
		} catch (Exception e) {
			e.printStackTrace();
		}
		EncogDirectoryPersistence.saveObject(networkDir.resolve(NEAT_POPULATION_FILE).toFile(), population);
	}

	public static NEATPopulation loadNeatPopulation(Path networkDir, int inputSize, int outputSize) {
		NEATPopulation population = readPopulation(networkDir);
		if (population == null) {
			return null;
		}
		// A size mismatch returns null just like a missing or unreadable file, so callers cannot
		// tell these cases apart.
		if (population.getInputCount() != inputSize || population.getOutputCount() != outputSize) {
			return null;
		}
		return population;
	}

	public static BasicNetwork loadRpropNetwork(Path networkDir, int inputSize, int outputSize) {
		BasicNetwork network = readRpropFile(networkDir);
		if (network == null) {
			return null;
		}
		if (network.getInputCount() != inputSize || network.getOutputCount() != outputSize) {
			return null;
		}
		return network;
	}

	private static BasicNetwork readRpropFile(Path networkDir) {
		File file = networkDir.resolve(RPROP_NET_FILE).toFile();
		if (!file.exists()) {
			return null;
		}
		try {
			Object object = EncogDirectoryPersistence.loadObject(file);
			// Any other object type found in the file is treated as unreadable.
			if (!(object instanceof BasicNetwork network)) {
				return null;
			}
			return network;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	private static NEATPopulation readPopulation(Path networkDir) {
		File file = networkDir.resolve(NEAT_POPULATION_FILE).toFile();
		if (!file.exists()) {
			return null;
		}
		try {
			Object object = EncogDirectoryPersistence.loadObject(file);
			if (!(object instanceof NEATPopulation population)) {
				return null;
			}
			return population;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
