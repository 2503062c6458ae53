// Stand-in for Brigadier's IntegerArgumentType (the host's library is not served here).
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

public class IntegerArgumentType implements ArgumentType<Integer> {
    private IntegerArgumentType() {
    }

    public static IntegerArgumentType integer() {
        return new IntegerArgumentType();
    }

    public static int getInteger(CommandContext<?> context, String name) {
        return context.getArgument(name, Integer.class);
    }

    /**
     * Takes one whole word, whereas Brigadier's parse reads from a StringReader.
     */
    @Override
    public Integer parse(String word) throws CommandSyntaxException {
        try {
            return Integer.parseInt(word);
        } catch (NumberFormatException e) {
            throw new CommandSyntaxException("Invalid integer '" + word + "'");
        }
    }
}
