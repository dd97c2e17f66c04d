// Stand-in for Mojang's Brigadier (com.mojang.brigadier.arguments.ArgumentType): how an argument is read.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.StringReader;

/** Reads the value of an argument from the input, leaving the cursor after it. */
public interface ArgumentType<T> {

    /**
     * Declares no CommandSyntaxException, unlike Brigadier's parse, which does.
     */
    T parse(StringReader reader);
}
