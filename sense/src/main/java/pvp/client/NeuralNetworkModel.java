/*
 * Wraps an Encog BasicNetwork that can be passed in, set later, or loaded from and saved to an
 * Encog persistence file, and runs it on one feature vector.
 */
package pvp.client;

import java.io.File;
import java.io.IOException;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

import org.encog.ml.data.MLData;
import org.encog.ml.data.basic.BasicMLData;
import org.encog.neural.networks.BasicNetwork;
import org.encog.persist.EncogDirectoryPersistence;

@Environment(EnvType.CLIENT)
public class NeuralNetworkModel {
    private BasicNetwork network;

    public NeuralNetworkModel() {
        this.network = null;
    }

    public NeuralNetworkModel(BasicNetwork network) {
        this.network = network;
    }

    public void setNetwork(BasicNetwork network) {
        this.network = network;
    }

    /**
     * Throws IllegalStateException until a network is set or loaded. The input is wrapped in
     * BasicMLData and passed to compute, which gives one value per output neuron.
     */
    public double[] predict(double[] input) {
        if (network == null) {
            throw new IllegalStateException("Network not initialized");
        }

        MLData inputData = new BasicMLData(input);
        MLData outputData = network.compute(inputData);
        return outputData.getData();
    }

    public void saveModel(File file) throws IOException {
        if (network == null) {
            throw new IllegalStateException("Network not initialized");
        }
        EncogDirectoryPersistence.saveObject(file, network);
    }

    /**
     * Only a BasicNetwork is accepted; any other stored object raises IOException and leaves the
     * current network in place.
     */
    public void loadModel(File file) throws IOException {
        Object obj = EncogDirectoryPersistence.loadObject(file);

        if (obj instanceof BasicNetwork) {
            this.network = (BasicNetwork) obj;
        } else {
            throw new IOException("File does not contain a valid BasicNetwork");
        }
    }

    public boolean isLoaded() {
        return network != null;
    }

    public BasicNetwork getNetwork() {
        return network;
    }
}
