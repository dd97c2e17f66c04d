package dev.polaroid.mail.mail;

import java.util.UUID;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * One letter, as stored in a row of the {@code mails} table. Immutable: every change is a copy.
 *
 * <p>{@code itemsData} and {@code money} are what is still waiting to be claimed, and are cleared
 * by a claim; {@code originalItemsData} and {@code originalMoney} keep what the letter carried when
 * it was sent. Times are epoch milliseconds, and a {@code claimedAt} or {@code deletedAt} of 0
 * means "not yet".
 *
 * @param id                row id, 0 until the letter is stored
 * @param recipient         whose box the letter is in
 * @param sender            the sending player, {@code null} for server mail
 * @param senderName        the name shown as the sender
 * @param anonymous         whether the sender's name is hidden from the recipient
 * @param adminMail         whether the letter was sent by the server or staff
 * @param subject           the subject line
 * @param message           the letter's text, if any
 * @param itemsData         the attachments still to be claimed, encoded by the item codec
 * @param money             the money still to be claimed
 * @param originalItemsData the attachments as sent
 * @param originalMoney     the money as sent
 * @param claimed           whether the recipient has claimed the letter
 * @param createdAt         when the letter was sent
 * @param deliverAt         when the letter arrives in the box
 * @param claimedAt         when it was claimed
 * @param category          the inbox-entry style of a server mail, if any
 * @param deletedAt         when it was dismissed
 * @param commands          console commands run on claim, one per line
 * @param freeSlots         empty inventory slots the recipient needs before claiming
 */
public record Mail(long id,
                   @NotNull UUID recipient,
                   @Nullable UUID sender,
                   @Nullable String senderName,
                   boolean anonymous,
                   boolean adminMail,
                   @NotNull String subject,
                   @Nullable String message,
                   @Nullable String itemsData,
                   double money,
                   @Nullable String originalItemsData,
                   double originalMoney,
                   boolean claimed,
                   long createdAt,
                   long deliverAt,
                   long claimedAt,
                   @Nullable String category,
                   long deletedAt,
                   @Nullable String commands,
                   int freeSlots) {

    /**
     * A new letter from the server, delivered at once.
     */
    public static @NotNull Mail fromServer(@NotNull UUID recipient, @NotNull String senderName,
            @NotNull String subject, @Nullable String message, @Nullable String itemsData,
            double money, long now) {
        return new Mail(0L, recipient, null, senderName, false, true, subject, message,
                itemsData, money, itemsData, money, false, now, now, 0L, null, 0L, null, 0);
    }

    /**
     * A new letter from a player, arriving at {@code deliverAt}.
     */
    public static @NotNull Mail fromPlayer(@NotNull UUID recipient, @NotNull UUID sender,
            @NotNull String senderName, boolean anonymous, @NotNull String subject,
            @Nullable String message, @Nullable String itemsData, double money,
            long createdAt, long deliverAt) {
        return new Mail(0L, recipient, sender, senderName, anonymous, false, subject, message,
                itemsData, money, itemsData, money, false, createdAt, deliverAt, 0L, null, 0L,
                null, 0);
    }

    /**
     * This letter with the row id the database gave it.
     */
    public @NotNull Mail withId(long newId) {
        return new Mail(newId, recipient, sender, senderName, anonymous, adminMail, subject,
                message, itemsData, money, originalItemsData, originalMoney, claimed, createdAt,
                deliverAt, claimedAt, category, deletedAt, commands, freeSlots);
    }

    /**
     * This letter shown in another inbox-entry style.
     */
    public @NotNull Mail withCategory(@Nullable String newCategory) {
        return new Mail(id, recipient, sender, senderName, anonymous, adminMail, subject,
                message, itemsData, money, originalItemsData, originalMoney, claimed, createdAt,
                deliverAt, claimedAt, newCategory, deletedAt, commands, freeSlots);
    }

    /**
     * This letter with other claim commands, one per line.
     */
    public @NotNull Mail withCommands(@Nullable String newCommands) {
        return new Mail(id, recipient, sender, senderName, anonymous, adminMail, subject,
                message, itemsData, money, originalItemsData, originalMoney, claimed, createdAt,
                deliverAt, claimedAt, category, deletedAt, newCommands, freeSlots);
    }

    /**
     * This letter requiring another number of empty slots before it can be claimed.
     */
    public @NotNull Mail withFreeSlots(int newFreeSlots) {
        return new Mail(id, recipient, sender, senderName, anonymous, adminMail, subject,
                message, itemsData, money, originalItemsData, originalMoney, claimed, createdAt,
                deliverAt, claimedAt, category, deletedAt, commands, newFreeSlots);
    }

    /**
     * Whether money is still waiting to be claimed.
     */
    public boolean hasMoney() {
        return money > 0;
    }

    /**
     * Whether the letter has any text worth reading.
     */
    public boolean hasMessage() {
        return message != null && !message.isBlank();
    }

    /**
     * Whether claiming the letter runs any commands.
     */
    public boolean hasCommands() {
        return commands != null && !commands.isBlank();
    }

    /**
     * Whether the letter carries nothing: no message, no items and no money.
     */
    public boolean isEmpty() {
        return !hasMessage() && (itemsData == null || itemsData.isBlank()) && money <= 0;
    }

    /**
     * Whether the recipient has dismissed the letter.
     */
    public boolean isDeleted() {
        return deletedAt > 0;
    }
}
