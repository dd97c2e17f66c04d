// Stand-in for Mojang's Brigadier (com.mojang.brigadier.suggestion.SuggestionsBuilder): collects completions.
package com.mojang.brigadier.suggestion;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;

import org.jetbrains.annotations.NotNull;

/** Collects completions that replace the input from {@code start} to its end. */
public class SuggestionsBuilder {

    private final int start;
    private final String remaining;
    private final List<String> result = new ArrayList<>();

    public SuggestionsBuilder(@NotNull String input, int start) {
        this.start = start;
        this.remaining = input.substring(start);
    }

    /** @return the text to complete */
    public @NotNull String getRemaining() {
        return remaining;
    }

    /** Adds a completion, unless it is exactly what was typed already. */
    public @NotNull SuggestionsBuilder suggest(@NotNull String text) {
        if (!text.equals(remaining)) {
            result.add(text);
        }
        return this;
    }

    public @NotNull Suggestions build() {
        return new Suggestions(start, result);
    }

    public @NotNull CompletableFuture<Suggestions> buildFuture() {
        return CompletableFuture.completedFuture(build());
    }
}
