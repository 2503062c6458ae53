// Stand-in for Minecraft's DrawContext (the host is not served here): it draws nothing and records
// each text and filled rectangle of one HUD frame.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

import org.joml.Matrix3x2fStack;

public class class_332 {
    private final Matrix3x2fStack matrices = new Matrix3x2fStack(16);
    public final List<String> texts = new ArrayList<>();
    public final List<int[]> fills = new ArrayList<>();

    public Matrix3x2fStack method_51448() {
        return matrices;
    }

    /**
     * This only records the text, while DrawContext draws it.
     */
    public void method_51433(class_327 textRenderer, String text, int x, int y, int color, boolean shadow) {
        texts.add(text);
    }

    public void method_25294(int x1, int y1, int x2, int y2, int color) {
        fills.add(new int[]{x1, y1, x2, y2, color});
    }
}
