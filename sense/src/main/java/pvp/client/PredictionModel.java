/*
 * Wraps two kinds of Encog network behind one vector-in, vector-out interface, so callers can run
 * a trained model without knowing its kind. Each implementation keeps its network in a
 * package-visible final field. For compute it wraps the input array in BasicMLData and returns the
 * output's data array. Input and output counts come straight from the wrapped network.
 */
package pvp.client;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

import org.encog.ml.data.basic.BasicMLData;
import org.encog.neural.neat.NEATNetwork;
import org.encog.neural.networks.BasicNetwork;

/**
 * Vektor rein -> Vektor raus.
 * RPROP (feste Topologie) und NEAT (evolvierte Topologie) teilen
 * diese Schnittstelle.
 */
@Environment(EnvType.CLIENT)
public interface PredictionModel {

    double[] compute(double[] input);

    /**
     * Gives the same strings that SenseConfig.networkType accepts, "RPROP" or "NEAT".
     */
    String typeName();

    /**
     * The array passed to compute should have this length; neither implementation checks it before
     * handing it to Encog.
     */
    int inputCount();

    int outputCount();

    /** RPROP: Encog-BasicNetwork mit fester Topologie. */
    @Environment(EnvType.CLIENT)
    class Rprop implements PredictionModel {
        final BasicNetwork network;

        public Rprop(BasicNetwork network) {
            this.network = network;
        }

        public double[] compute(double[] input) {
            return network.compute(new BasicMLData(input)).getData();
        }

        public String typeName() {
            return "RPROP";
        }

        public int inputCount() {
            return network.getInputCount();
        }

        public int outputCount() {
            return network.getOutputCount();
        }
    }

    /** NEAT: Encog-NEATNetwork mit evolvierter Topologie. */
    @Environment(EnvType.CLIENT)
    class Neat implements PredictionModel {
        final NEATNetwork network;

        public Neat(NEATNetwork network) {
            this.network = network;
        }

        public double[] compute(double[] input) {
            return network.compute(new BasicMLData(input)).getData();
        }

        public String typeName() {
            return "NEAT";
        }

        public int inputCount() {
            return network.getInputCount();
        }

        public int outputCount() {
            return network.getOutputCount();
        }
    }
}
