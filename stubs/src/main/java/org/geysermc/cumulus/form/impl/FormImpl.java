// Stand-in for Cumulus (org.geysermc.cumulus.form.impl): the forms and their builders, answerable from the console.
package org.geysermc.cumulus.form.impl;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import org.geysermc.cumulus.form.CustomForm;
import org.geysermc.cumulus.form.Form;
import org.geysermc.cumulus.form.SimpleForm;
import org.geysermc.cumulus.form.util.FormBuilder;
import org.geysermc.cumulus.response.CustomFormResponse;
import org.geysermc.cumulus.response.SimpleFormResponse;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** A form that is its own builder: it keeps its handlers, describes itself as lines and is answered with values. */
public abstract class FormImpl<B extends FormBuilder<B, F, R>, F extends Form, R> implements Form, FormBuilder<B, F, R> {

    private String title = "";
    private Consumer<R> validHandler = response -> {
    };
    private Runnable closedOrInvalidHandler = () -> {
    };

    @Override
    public @NotNull String title() {
        return title;
    }

    @Override
    public @NotNull B title(@NotNull String title) {
        this.title = title;
        return self();
    }

    @Override
    public @NotNull B validResultHandler(@NotNull Consumer<R> handler) {
        this.validHandler = handler;
        return self();
    }

    @Override
    public @NotNull B closedOrInvalidResultHandler(@NotNull Runnable handler) {
        this.closedOrInvalidHandler = handler;
        return self();
    }

    @Override
    @SuppressWarnings("unchecked")
    public @NotNull F build() {
        // The build step hands back this same object, cast to the form type, rather than a new
        // form. Cumulus builders instead construct a separate form from their state. So here,
        // title, handler, component or button calls made on the builder after build still change
        // the form that was built and sent.
        return (F) this;
    }

    @SuppressWarnings("unchecked")
    private B self() {
        return (B) this;
    }

    /** @return {@code title: ...}, then {@code content: ...} and {@code button <n>: ...}, or the components */
    public final @NotNull List<String> describe() {
        List<String> lines = new ArrayList<>();
        lines.add("title: " + title);
        describeBody(lines);
        return lines.stream().map(String::stripTrailing).toList();
    }

    public final boolean accepts(@NotNull List<String> values) {
        return respond(values) != null;
    }

    /** Runs the valid-result handler with the answer these (accepted) values give. */
    public final void answer(@NotNull List<String> values) {
        validHandler.accept(respond(values));
    }

    /** Closes the form without an answer, running the closed-or-invalid handler. */
    public final void close() {
        closedOrInvalidHandler.run();
    }

    protected abstract void describeBody(@NotNull List<String> lines);

    /** @return the answer these values give, or {@code null} when they do not answer the form */
    protected abstract @Nullable R respond(@NotNull List<String> values);

    /** A custom form, answered with one value per component in order; missing ones keep their default. */
    public static final class Custom extends FormImpl<CustomForm.Builder, CustomForm, CustomFormResponse>
            implements CustomForm, CustomForm.Builder {

        private record Component(boolean toggle, String text, String placeholder, String defaultValue) {
        }

        private final List<Component> components = new ArrayList<>();

        @Override
        public @NotNull CustomForm.Builder input(@NotNull String text, @NotNull String placeholder,
                                                 @NotNull String defaultText) {
            components.add(new Component(false, text, placeholder, defaultText));
            return this;
        }

        @Override
        public @NotNull CustomForm.Builder toggle(@NotNull String text, boolean defaultValue) {
            components.add(new Component(true, text, "", String.valueOf(defaultValue)));
            return this;
        }

        @Override
        protected void describeBody(@NotNull List<String> lines) {
            for (int i = 0; i < components.size(); i++) {
                Component component = components.get(i);
                lines.add(component.toggle()
                        ? "toggle " + i + " \"" + component.text() + "\" = " + component.defaultValue()
                        : "input " + i + " \"" + component.text() + "\" placeholder \"" + component.placeholder()
                            + "\" = " + component.defaultValue());
            }
        }

        @Override
        protected @Nullable CustomFormResponse respond(@NotNull List<String> values) {
            if (values.size() > components.size()) {
                return null;
            }
            Object[] answers = new Object[components.size()];
            for (int i = 0; i < answers.length; i++) {
                Component component = components.get(i);
                String value = i < values.size() ? values.get(i) : component.defaultValue();
                answers[i] = component.toggle() ? toggle(value.trim()) : value;
                if (answers[i] == null) {
                    return null;
                }
            }
            return new CustomFormResponse() {
                @Override
                public @Nullable String asInput(int index) {
                    return answers[index] instanceof String text ? text : null;
                }

                @Override
                public boolean asToggle(int index) {
                    return Boolean.TRUE.equals(answers[index]);
                }
            };
        }

        private static @Nullable Boolean toggle(String value) {
            return value.equalsIgnoreCase("true") || value.equalsIgnoreCase("false") ? Boolean.valueOf(value) : null;
        }
    }

    /** A simple form, answered with a button's number (from 0) or text. */
    public static final class Simple extends FormImpl<SimpleForm.Builder, SimpleForm, SimpleFormResponse>
            implements SimpleForm, SimpleForm.Builder {

        private String content = "";
        private final List<String> buttons = new ArrayList<>();

        @Override
        public @NotNull SimpleForm.Builder content(@NotNull String content) {
            this.content = content;
            return this;
        }

        @Override
        public @NotNull SimpleForm.Builder button(@NotNull String text) {
            buttons.add(text);
            return this;
        }

        @Override
        protected void describeBody(@NotNull List<String> lines) {
            content.lines().forEach(line -> lines.add("content: " + line));
            for (int i = 0; i < buttons.size(); i++) {
                lines.add("button " + i + ": " + buttons.get(i));
            }
        }

        @Override
        protected @Nullable SimpleFormResponse respond(@NotNull List<String> values) {
            String value = values.isEmpty() ? "" : values.get(0).trim();
            for (int i = 0; i < buttons.size(); i++) {
                if (value.equals(String.valueOf(i)) || buttons.get(i).equalsIgnoreCase(value)) {
                    int clicked = i;
                    return () -> clicked;
                }
            }
            return null;
        }
    }
}
