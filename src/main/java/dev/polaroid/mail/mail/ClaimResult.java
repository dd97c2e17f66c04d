package dev.polaroid.mail.mail;

import org.jetbrains.annotations.NotNull;

/**
 * What a claim handed over, or how much room it was missing.
 *
 * @param mailsClaimed how many letters were claimed
 * @param itemStacks   how many item stacks were delivered
 * @param money        how much money was delivered
 * @param roomNeeded   how many more free slots a letter that was left behind needs, 0 when none
 */
public record ClaimResult(int mailsClaimed, int itemStacks, double money, int roomNeeded) {

    /** Nothing claimed and nothing missing. */
    public static final ClaimResult NOTHING = new ClaimResult(0, 0, 0, 0);

    /**
     * One letter claimed, with what it delivered.
     */
    public static @NotNull ClaimResult of(int itemStacks, double money) {
        return new ClaimResult(1, itemStacks, money, 0);
    }

    /**
     * Nothing claimed, for lack of {@code slots} free slots.
     */
    public static @NotNull ClaimResult needsRoom(int slots) {
        return new ClaimResult(0, 0, 0, slots);
    }

    /**
     * Both results together: the counts and money added, the larger room shortfall kept.
     */
    public @NotNull ClaimResult plus(@NotNull ClaimResult other) {
        return new ClaimResult(
                mailsClaimed + other.mailsClaimed,
                itemStacks + other.itemStacks,
                money + other.money,
                Math.max(roomNeeded, other.roomNeeded));
    }

    /**
     * Whether any items or money changed hands.
     */
    public boolean deliveredAnything() {
        return itemStacks > 0 || money > 0;
    }

    /**
     * Whether a letter was left behind for lack of room.
     */
    public boolean needsMoreRoom() {
        return roomNeeded > 0;
    }
}
