/*
 * Measures prediction quality over time. register queues a predicted position together with the
 * tick it is due. evaluate, given the current tick and position, settles every queued entry whose
 * tick has arrived by recording the method_1022 value between the prediction and the actual
 * position. Both queues are bounded, and every public method locks the instance.
 */
package pvp.client;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_243;

/**
 * Vergleicht Vorhersagen mit der Position, die zum fälligen Tick
 * tatsächlich erreicht wurde, und hält die letzten Abweichungen.
 */
@Environment(EnvType.CLIENT)
public class PredictionTracker {
    private static final int MAX_ERRORS = 60;

    @Environment(EnvType.CLIENT)
    private static class Pending {
        final long dueTick;
        final class_243 predicted;

        Pending(long dueTick, class_243 predicted) {
            this.dueTick = dueTick;
            this.predicted = predicted;
        }
    }

    private final ArrayDeque<Pending> pending = new ArrayDeque<>();
    private final ArrayDeque<Double> errors = new ArrayDeque<>();

    public synchronized void register(long dueTick, class_243 predicted) {
        pending.add(new Pending(dueTick, predicted));
        // Caps the backlog at 200 entries by dropping the oldest, which is never scored; this
        // happens if evaluate lags behind register.
        if (pending.size() > 200) {
            pending.poll();
        }
    }

    public synchronized void evaluate(long currentTick, class_243 actualPos) {
        // Stops at the first entry not yet due, so due ticks must be registered in non-decreasing
        // order; an earlier tick registered later waits behind it.
        while (!pending.isEmpty() && pending.peek().dueTick <= currentTick) {
            Pending p = pending.poll();
            errors.add(p.predicted.method_1022(actualPos));
            if (errors.size() > MAX_ERRORS) {
                errors.poll();
            }
        }
    }

    public synchronized void clear() {
        pending.clear();
        errors.clear();
    }

    public synchronized double averageError() {
        if (errors.isEmpty()) {
            // NaN rather than 0, so "nothing scored yet" is not mistaken for a perfect prediction.
            return Double.NaN;
        }
        double sum = 0.0;
        for (double error : errors) {
            sum += error;
        }
        return sum / errors.size();
    }

    public synchronized List<Double> recentErrors() {
        // A snapshot in oldest-first order, holding at most MAX_ERRORS values; later changes to
        // the tracker do not affect it.
        return new ArrayList<>(errors);
    }
}
