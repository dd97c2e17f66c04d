// Stand-in for Mojang's Brigadier (com.mojang.brigadier.Command): the action run by a command node.
package com.mojang.brigadier;

import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

/** What a command node does when the input ends on it. */
@FunctionalInterface
public interface Command<S> {

    int SINGLE_SUCCESS = 1;

    int run(CommandContext<S> context) throws CommandSyntaxException;
}
