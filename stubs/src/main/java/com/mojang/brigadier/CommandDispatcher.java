// Stand-in for Brigadier's CommandDispatcher (the host's library is not served here): it registers
// command trees and runs a typed line by walking the tree word by word.
package com.mojang.brigadier;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.mojang.brigadier.builder.ArgumentBuilder;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

public class CommandDispatcher<S> {
    private final List<ArgumentBuilder<S, ?>> roots = new ArrayList<>();

    /**
     * Stores and returns the builder itself, whereas Brigadier returns a built command node.
     */
    public LiteralArgumentBuilder<S> register(LiteralArgumentBuilder<S> command) {
        roots.add(command);
        return command;
    }

    public int execute(String input, S source) throws CommandSyntaxException {
        Map<String, Object> parsed = new HashMap<>();
        List<ArgumentBuilder<S, ?>> children = roots;
        ArgumentBuilder<S, ?> node = null;
        for (String word : input.trim().split("\\s+")) {
            node = null;
            // The first matching child wins, with no backtracking, whereas Brigadier tries every
            // child and picks the best parse.
            for (ArgumentBuilder<S, ?> child : children) {
                if (child.matches(word, parsed)) {
                    node = child;
                    break;
                }
            }
            if (node == null) {
                throw new CommandSyntaxException("Unknown command: " + input);
            }
            children = node.getArguments();
        }
        if (node == null || node.getCommand() == null) {
            throw new CommandSyntaxException("Incomplete command: " + input);
        }
        return node.getCommand().run(new CommandContext<>(source, parsed));
    }
}
