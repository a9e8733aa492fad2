// Stand-in for the host (Brigadier), not the real library: thrown on text that does not parse.
package com.mojang.brigadier.exceptions;

public class CommandSyntaxException extends Exception {
    public CommandSyntaxException(String message, String input, int cursor) {
        super(message + " at position " + cursor + ": "
                + input.substring(Math.max(0, cursor - 10), Math.min(input.length(), cursor)) + "<--[HERE]");
    }
}
