// Stand-in for Minecraft's KeyBinding (the host is not served here): it counts its presses and
// knows whether it is held.
package net.minecraft;

public class class_304 {
    private final String name;
    private final int code;
    private int timesPressed;
    private boolean pressed;

    /**
     * Type and category are ignored and only name and code are kept, unlike Minecraft's
     * KeyBinding, which keeps both.
     */
    public class_304(String name, class_3675.class_307 type, int code, class_11900 category) {
        this.name = name;
        this.code = code;
    }

    public int code() {
        return code;
    }

    public void press() {
        timesPressed++;
    }

    public void setPressed(boolean pressed) {
        this.pressed = pressed;
    }

    public boolean method_1434() {
        return pressed;
    }

    public boolean method_1436() {
        if (timesPressed == 0) {
            return false;
        }
        timesPressed--;
        return true;
    }

    public static class class_11900 {
        private final class_2960 id;

        private class_11900(class_2960 id) {
            this.id = id;
        }

        public static class_11900 method_74698(class_2960 id) {
            return new class_11900(id);
        }
    }
}
