// Stand-in for Minecraft's PlayerEntityRenderer (the host is not served here).
package net.minecraft;

public class class_1007 extends class_897<class_1309, class_10017> {
    public class_1007(class_5617.class_5618 context, boolean slim) {
        super(context);
    }

    @Override
    protected class_10017 createRenderState() {
        return new class_10017();
    }
}
