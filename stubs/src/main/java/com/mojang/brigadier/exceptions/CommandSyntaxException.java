// Stand-in for Mojang's Brigadier (com.mojang.brigadier.exceptions.CommandSyntaxException): a command input error.
package com.mojang.brigadier.exceptions;

/** An error in a command line, pointing at where in the input it was found. */
public class CommandSyntaxException extends Exception {

    private final String input;
    private final int cursor;

    public CommandSyntaxException(String message, String input, int cursor) {
        super(message, null, false, false);
        this.input = input;
        this.cursor = cursor;
    }

    /** The message, then the position and up to ten characters of input before it, marked {@code <--[HERE]}. */
    @Override
    public String getMessage() {
        int end = Math.min(input.length(), cursor);
        String context = (end > 10 ? "..." : "") + input.substring(Math.max(0, end - 10), end) + "<--[HERE]";
        return super.getMessage() + " at position " + cursor + ": " + context;
    }
}
