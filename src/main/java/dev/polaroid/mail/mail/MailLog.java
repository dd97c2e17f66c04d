package dev.polaroid.mail.mail;

import java.util.UUID;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * One line of the mail log, a row of the {@code mail_log} table.
 *
 * @param id          row id, ignored when a line is written
 * @param at          when it happened, in epoch milliseconds
 * @param action      what happened
 * @param mailId      the letter it happened to
 * @param actor       the player who acted, {@code null} for the server
 * @param actorName   the name of whoever acted, if known
 * @param subject     the player the line is about, normally the letter's recipient
 * @param subjectName that player's name, if known
 * @param summary     a readable description of the letter
 */
public record MailLog(long id,
                      long at,
                      @NotNull MailAction action,
                      long mailId,
                      @Nullable UUID actor,
                      @Nullable String actorName,
                      @Nullable UUID subject,
                      @Nullable String subjectName,
                      @Nullable String summary) {
}
