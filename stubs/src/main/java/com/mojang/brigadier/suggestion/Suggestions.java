// Stand-in for Mojang's Brigadier (com.mojang.brigadier.suggestion.Suggestions): the completions for an input.
package com.mojang.brigadier.suggestion;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/** Completions replacing the input from {@link #getStart()} to its end, without duplicates, sorted ignoring case. */
public class Suggestions {

    private final int start;
    private final List<String> texts;

    public Suggestions(int start, Collection<String> texts) {
        Set<String> unique = new LinkedHashSet<>(texts);
        List<String> sorted = new ArrayList<>(unique);
        sorted.sort(String::compareToIgnoreCase);
        this.start = start;
        this.texts = sorted;
    }

    public int getStart() {
        return start;
    }

    public List<String> getList() {
        return texts;
    }

    /** All completions together, each widened to start where the earliest one starts. */
    public static Suggestions merge(String input, Collection<Suggestions> all) {
        int start = all.stream().filter(each -> !each.texts.isEmpty())
                .mapToInt(Suggestions::getStart).min().orElse(input.length());
        List<String> texts = new ArrayList<>();
        for (Suggestions each : all) {
            String widening = input.substring(start, Math.max(start, each.start));
            each.texts.forEach(text -> texts.add(widening + text));
        }
        return new Suggestions(start, texts);
    }
}
