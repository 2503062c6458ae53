// Stand-in for Brigadier's LiteralArgumentBuilder (the host's library is not served here).
package com.mojang.brigadier.builder;

import java.util.Map;

public class LiteralArgumentBuilder<S> extends ArgumentBuilder<S, LiteralArgumentBuilder<S>> {
    private final String literal;

    protected LiteralArgumentBuilder(String literal) {
        this.literal = literal;
    }

    public static <S> LiteralArgumentBuilder<S> literal(String name) {
        return new LiteralArgumentBuilder<>(name);
    }

    @Override
    protected LiteralArgumentBuilder<S> getThis() {
        return this;
    }

    /**
     * Brigadier's builders lack this method; its built nodes match the literal.
     */
    @Override
    public boolean matches(String word, Map<String, Object> parsed) {
        return literal.equals(word);
    }
}
