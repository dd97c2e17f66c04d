package dev.polaroid.mail.mail;

import dev.polaroid.mail.config.Cue;
import dev.polaroid.mail.config.GroupValues;
import dev.polaroid.mail.config.Lang;
import dev.polaroid.mail.config.MailConfig;
import dev.polaroid.mail.economy.MailEconomy;
import dev.polaroid.mail.hook.GroupLookup;
import dev.polaroid.mail.item.AttachmentPolicy;
import dev.polaroid.mail.render.LetterRenderer;
import dev.polaroid.mail.storage.ItemCodec;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Consumer;
import java.util.logging.Level;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.Plugin;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The postal service, independent of any particular screen.
 *
 * <p>Money for a letter is taken before it is stored and given back when storing fails.
 * While a claim is in flight the letter's id is held in an in-memory set, so a second click
 * cannot deliver it again. The id is added before the database is read and removed once the
 * claim has been recorded, or once the claim is refused. Claim-all reads the waiting letters
 * again when a claim was released while it read them, so such a letter is not delivered twice.
 *
 * <p>Database work runs off the server thread, and asynchronous results are handed back to
 * the main thread before the caller's callback runs.
 *
 * <p>This class holds no presentation. Building messages, browsers and menus from its results
 * belongs to whoever calls it.
 */
public final class MailService {

    /**
     * Bukkit's nominal tick is 50 ms (20 ticks a second), so a 30 000 ms delivery delay becomes a
     * 600-tick wait.
     */
    private static final long MILLIS_PER_TICK = 50L;
    /** Slots in a player's main storage, hotbar included. */
    private static final int STORAGE_SLOTS = 36;
    /**
     * A concurrent set, because ids are removed from scheduler worker threads as well as from the
     * main thread. An id in the set means its claim is in progress, and add() returning false is
     * what turns a second click away.
     */
    private final Set<Long> inFlight = ConcurrentHashMap.newKeySet();
    /** Recorded claims released so far, counted on the main thread. */
    private long claimsReleased;

    private final Plugin plugin;
    private final MailRepository repository;
    private final ItemCodec codec;
    private final MailEconomy economy;
    private final Cooldowns cooldowns;
    private final MailConfig config;
    private final Lang lang;
    private final LetterRenderer letters;
    private final AttachmentPolicy attachments;
    private final MailCounts counts;
    private final MailLogger log;
    private final @Nullable GroupLookup groups;

    public MailService(
            @NotNull Plugin plugin,
            @NotNull MailRepository repository,
            @NotNull ItemCodec codec,
            @NotNull MailEconomy economy,
            @NotNull Cooldowns cooldowns,
            @NotNull MailConfig config,
            @NotNull Lang lang,
            @NotNull LetterRenderer letters,
            @NotNull AttachmentPolicy attachments,
            @NotNull MailCounts counts,
            @NotNull MailLogger log,
            @Nullable GroupLookup groups) {
        this.plugin = plugin;
        this.repository = repository;
        this.codec = codec;
        this.economy = economy;
        this.cooldowns = cooldowns;
        this.config = config;
        this.lang = lang;
        this.letters = letters;
        this.attachments = attachments;
        this.counts = counts;
        this.log = log;
        this.groups = groups;
    }

    /**
     * Resolve a per-group value for a player; zero when there is no player or the player has
     * the bypass permission.
     */
    private double resolve(GroupValues values, @Nullable Player player) {
        // With no group lookup, the group passed on is null and the value configured for a null
        // group applies. A missing player or the bypass permission short-circuits to zero before
        // any group is asked.
        return player != null && !player.hasPermission(values.bypassPermission())
                ? values.valueFor(groups == null ? null : groups.primaryGroup(player))
                : 0;
    }

    /** Where every completed action is written down. */
    public @NotNull MailLogger log() {
        return log;
    }

    public @NotNull MailRepository repository() {
        return repository;
    }

    public @NotNull ItemCodec codec() {
        return codec;
    }

    public @NotNull MailEconomy economy() {
        return economy;
    }

    public @NotNull Cooldowns cooldowns() {
        return cooldowns;
    }

    public @NotNull AttachmentPolicy attachments() {
        return attachments;
    }

    /**
     * Load a player's inbox as of now.
     *
     * @param callback receives the letters, on the main thread
     */
    public void loadInbox(@NotNull UUID player, @NotNull Consumer<List<Mail>> callback) {
        // The time is read when the query runs on the worker thread, not when this method was
        // called.
        async(() -> {
            List<Mail> mail = repository.findInbox(player, now());
            sync(() -> callback.accept(mail));
        });
    }

    /**
     * Remove a letter from someone's inbox.
     *
     * <p>A failed deletion is logged and the caller is still told the attempt is over.
     *
     * @param afterwards run on the main thread once the deletion has been attempted
     */
    public void dismiss(@NotNull Mail mail, @Nullable Player owner, @NotNull Runnable afterwards) {
        // Logged before the deletion is attempted, so the entry exists even when the delete later
        // fails.
        log.record(MailAction.DISMISSED, mail, owner);
        async(() -> {
            try {
                repository.delete(mail.id(), now());
            } catch (RuntimeException failure) {
                plugin.getLogger().log(Level.WARNING, "Could not dismiss mail " + mail.id(), failure);
            }
            // Outside the try, so the caller hears back on success and on failure alike.
            sync(afterwards);
        });
    }

    /**
     * Delete the letters someone has already claimed, leaving anything still to be had.
     *
     * <p>The claimed letters are listed before the delete, so the log can still name them once
     * they are gone.
     *
     * @param callback receives how many were removed, on the main thread
     */
    public void clearReceipts(@NotNull UUID player, @NotNull Consumer<Integer> callback) {
        async(() -> {
            // Listed before they are deleted, so the log can still name them.
            List<Mail> receipts = new ArrayList<>();
            // If this read fails the list stays empty. The delete below still runs, so letters can
            // be removed without being logged.
            try {
                for (Mail mail : repository.findInbox(player, now())) {
                    if (mail.claimed()) {
                        receipts.add(mail);
                    }
                }
            } catch (RuntimeException failure) {
                plugin.getLogger().log(Level.WARNING, "Could not read receipts of " + player, failure);
            }

            // The list and the delete are two separate queries, so the count and the logged
            // letters can differ.
            int removed;
            try {
                removed = repository.deleteClaimed(player, now());
            } catch (RuntimeException failure) {
                plugin.getLogger().log(Level.WARNING, "Could not clear receipts of " + player, failure);
                removed = 0;
            }
            // Copied into a final local because the lambda below cannot capture the reassigned
            // variable.
            final int cleared = removed;

            sync(() -> {
                if (cleared > 0) {
                    // Looked up on the main thread, where Bukkit lookups belong.
                    OfflinePlayer owner = Bukkit.getOfflinePlayer(player);
                    for (Mail mail : receipts) {
                        // The same event a hand-picked dismiss produces.
                        log.record(MailAction.DISMISSED, mail, owner);
                    }
                }
                callback.accept(cleared);
            });
        });
    }

    /**
     * Load a player's mail history.
     *
     * @param callback receives the letters, on the main thread
     */
    public void loadHistory(@NotNull UUID player, @NotNull Consumer<List<Mail>> callback) {
        async(() -> {
            List<Mail> mail = repository.findHistory(player);
            sync(() -> callback.accept(mail));
        });
    }

    /**
     * Load the server-wide log for the admin history viewer, with each recipient's name alongside.
     *
     * <p>Names are resolved with one query ({@link MailRepository#findPlayerNames}).
     *
     * <p>{@code target} narrows to one player's letters; {@code null} returns the whole server,
     * capped at {@code limit}.
     *
     * @param callback receives the letters and the resolved names, on the main thread
     */
    public void loadAdminHistory(
            @Nullable UUID target, int limit, @NotNull Consumer<AdminHistory> callback) {
        async(() -> {
            // The limit caps only the server-wide query; one player's history is returned whole.
            List<Mail> mails = target == null
                    ? repository.findAllHistory(limit)
                    : repository.findHistory(target);

            // A set, so each recipient appears once however many letters they have.
            Set<UUID> recipients = new HashSet<>();
            for (Mail mail : mails) {
                recipients.add(mail.recipient());
            }

            Map<UUID, String> names = repository.findPlayerNames(recipients);
            sync(() -> callback.accept(new AdminHistory(mails, names)));
        });
    }

    /**
     * A page of the history viewer, with each recipient's name resolved for display.
     *
     * @param names recipient → name; recipients with no known name resolve to {@code "?"}
     */
    public record AdminHistory(@NotNull List<Mail> mails, @NotNull Map<UUID, String> names) {

        /** The name to show for a letter's recipient. */
        public @NotNull String nameOf(@NotNull Mail mail) {
            return names.getOrDefault(mail.recipient(), "?");
        }
    }

    // -- Admin -----------------------------------------------------------------------------

    /**
     * Hand a letter's original items and money to an administrator: no cooldown, no room check
     * and no economy withdrawal. Whatever does not fit is dropped at their feet.
     *
     * @param callback receives the number of item stacks that fit in the inventory
     */
    public void adminExtract(
            @NotNull Player admin, @NotNull Mail mail, @NotNull Consumer<Integer> callback) {
        // Reads the letter's original items and money, not its current ones. Nothing is written
        // back: the letter is not marked claimed. Everything runs on the caller's thread.
        ItemStack[] items = codec.decode(mail.originalItemsData());
        int delivered = 0;
        if (items.length > 0) {
            Map<Integer, ItemStack> leftovers = admin.getInventory().addItem(items);
            // addItem returns what did not fit, including part-fitted stacks. Five stacks with two
            // left over reports 3, even though all five reach the admin once the rest is dropped.
            delivered = items.length - leftovers.size();
            for (ItemStack overflow : leftovers.values()) {
                admin.getWorld().dropItemNaturally(admin.getLocation(), overflow);
            }
        }

        // With the economy off, the money part is skipped.
        if (mail.originalMoney() > 0 && economy.isEnabled()) {
            economy.deposit(admin, mail.originalMoney());
        }

        // The callback runs before this method returns, on the caller's thread.
        log.record(MailAction.ADMIN_CLAIMED, mail, admin);
        callback.accept(delivered);
    }

    /**
     * Erase a letter for good, attachments and all.
     *
     * <p>The recipient's unread count is refreshed afterwards.
     *
     * @param afterwards run on the main thread once the deletion has been attempted
     */
    public void adminDelete(
            @NotNull Player admin, @NotNull Mail mail, @NotNull Runnable afterwards) {
        // Logged before the delete is attempted, whatever its result.
        log.record(MailAction.ADMIN_DELETED, mail, admin);
        async(() -> {
            try {
                repository.hardDelete(mail.id());
            } catch (RuntimeException failure) {
                plugin.getLogger().log(Level.WARNING, "Could not delete mail " + mail.id(), failure);
            }
            sync(() -> {
                // Refreshed even when the delete failed, since the caller cannot tell which
                // happened.
                counts.refresh(mail.recipient());
                afterwards.run();
            });
        });
    }

    /**
     * Block a sender on behalf of a player. The callback receives {@code true} only when the
     * block was added, so "unchanged" can be told from "done".
     */
    public void block(
            @NotNull UUID owner, @NotNull UUID target, @NotNull Consumer<Boolean> callback) {
        async(() -> {
            boolean added = repository.block(owner, target, now());
            sync(() -> callback.accept(added));
        });
    }

    /** Remove a block; {@code true} only when there was one to remove. */
    public void unblock(
            @NotNull UUID owner, @NotNull UUID target, @NotNull Consumer<Boolean> callback) {
        async(() -> {
            boolean removed = repository.unblock(owner, target);
            sync(() -> callback.accept(removed));
        });
    }

    /**
     * Look up a recipient by name.
     *
     * @param callback receives the UUID, or empty for an unknown name, on the main thread
     */
    public void resolveRecipient(@NotNull String name, @NotNull Consumer<Optional<UUID>> callback) {
        async(() -> {
            Optional<UUID> found = repository.findPlayerByName(name);
            sync(() -> callback.accept(found));
        });
    }

    // -- Sending ---------------------------------------------------------------------------

    /**
     * Send a letter, charging the sender's price.
     *
     * <p>Validation runs first, then the attachment filter, then the block check for player
     * mail. Money is taken last, once every free check has passed, and handed back when the
     * database refuses the letter — see {@link #store}.
     *
     * @param sender   the paying player, or {@code null} when nobody pays
     * @param callback receives the outcome
     */
    public void send(
            @NotNull SendRequest request,
            @Nullable Player sender,
            @NotNull Consumer<SendOutcome> callback) {

        // An admin letter is charged nothing.
        double cost = request.adminMail() ? 0 : resolve(config.sendCost(), sender);
        // The attached money plus the price. For example, 100 attached with a price of 10 gives
        // 110. With the economy off the price is dropped and the total is just 100, which the
        // validator then refuses as money without an economy.
        double total = request.money() + (economy.isEnabled() ? cost : 0);

        // Admin mail and sender-less mail never wait on a cooldown.
        long cooldown = request.adminMail() || sender == null
                ? 0
                : cooldowns.remainingSeconds(sender.getUniqueId(), config.cooldownSeconds());

        // Only a balance check. The charge comes later in store(), where a failed withdraw still
        // yields INSUFFICIENT_FUNDS if the balance dropped in between.
        boolean affordable = sender == null || total <= 0 || economy.balance(sender) >= total;
        MailValidator.Context context = new MailValidator.Context(
                // The request already carries a resolved recipient.
                true,
                economy.isEnabled(),
                affordable,
                cooldown);

        // Admin letters skip the subject and message length limits.
        MailValidator.Limits limits = request.adminMail()
                ? MailValidator.Limits.unlimited()
                : new MailValidator.Limits(config.subjectMaxLength(), config.messageMaxLength());

        Optional<SendOutcome> refusal = MailValidator.validate(request, limits, context);
        if (refusal.isPresent()) {
            callback.accept(refusal.get());
            return;
        }

        // A non-null result means at least one attached item is disallowed; the whole letter is
        // refused.
        if (attachments.firstBlocked(request.items()) != null) {
            callback.accept(SendOutcome.BLACKLISTED);
            return;
        }

        // Server mail has no player sender that could be blocked.
        if (request.isServerMail()) {
            // Stored straight away on this thread, with no database round trip first.
            store(request, sender, total, callback);
            return;
        }

        // Block status lives in the database, so the check has to leave the main thread.
        async(() -> {
            // The recipient comes first: this asks whether the recipient has blocked the sender.
            boolean blocked = repository.isBlocked(request.recipient(), request.sender());
            // Back on the main thread because store() touches the economy and the sender's
            // cooldown.
            sync(() -> {
                if (blocked) {
                    callback.accept(SendOutcome.BLOCKED_BY_RECIPIENT);
                    return;
                }
                store(request, sender, total, callback);
            });
        });
    }

    /** Take the price, store the letter, and hand every outcome to the callback. */
    private void store(
            SendRequest request,
            @Nullable Player sender,
            double total,
            Consumer<SendOutcome> callback) {

        // Money leaves before the insert is attempted; a failed insert gives it back through
        // refund(). Nothing is withdrawn without a paying sender or a positive total.
        if (sender != null && total > 0 && !economy.withdraw(sender, total)) {
            callback.accept(SendOutcome.INSUFFICIENT_FUNDS);
            return;
        }

        // Items are encoded on the main thread, before the database work moves off it.
        String itemsData = codec.encode(request.items());
        long now = now();

        // Server letters take no delivery delay; player letters become deliverable at send time
        // plus the sender's group delay.
        Mail mail = request.isServerMail()
                ? Mail.fromServer(
                        request.recipient(),
                        request.senderName(),
                        request.subject(),
                        request.message(),
                        itemsData,
                        request.money(),
                        now)
                : Mail.fromPlayer(
                        request.recipient(),
                        request.sender(),
                        request.senderName(),
                        request.anonymous(),
                        request.subject(),
                        request.message(),
                        itemsData,
                        request.money(),
                        now,
                        now + deliveryDelayMillis(request, sender));

        async(() -> {
            try {
                // From here on the stored letter is used, not the one built above.
                Mail stored = repository.insert(mail);
                sync(() -> {
                    // The cooldown starts only once the letter is stored.
                    if (sender != null && !request.adminMail()) {
                        cooldowns.mark(sender.getUniqueId());
                    }
                    if (request.isServerMail()) {
                        // Server mail is logged under whoever dispatched it.
                        log.recordBy(MailAction.SENT_SERVER, stored, request.dispatchedBy());
                    } else {
                        log.record(MailAction.SENT, stored, sender);
                    }
                    // The same timestamp as deliverAt, so the wait is exactly the travel delay.
                    announceArrival(stored, now);
                    counts.refresh(stored.recipient());
                    callback.accept(SendOutcome.SENT);
                });
            } catch (RuntimeException failure) {
                // Logged on the worker thread; the refund waits for the main thread, where the
                // economy is used.
                plugin.getLogger().log(Level.SEVERE, "Could not store mail", failure);
                sync(() -> {
                    // The charge is given back, and the sender told the letter was not sent.
                    refund(sender, total);
                    callback.accept(SendOutcome.NOT_STORED);
                });
            }
        });
    }

    /**
     * Send one letter to every player the server has ever seen.
     *
     * <p>Recipients come from the repository's known players rather than from the current
     * player list, so the letter also reaches people who are offline.
     *
     * @param callback receives how many letters were created, on the main thread
     */
    public void sendToEveryone(@NotNull SendRequest template, @NotNull Consumer<Integer> callback) {
        // Encoded once and shared by every letter. The timestamp is taken now, before the player
        // list is read.
        String itemsData = codec.encode(template.items());
        long now = System.currentTimeMillis();

        async(() -> {
            List<UUID> recipients = repository.knownPlayers();
            // insertBatch may call back straight away on its empty path, so it has to start on the
            // main thread.
            sync(() -> insertBatch(recipients, template, itemsData, now, callback));
        });
    }

    /**
     * Send one letter to every player on the server right now.
     *
     * <p>The companion of {@link #sendToEveryone}.
     */
    public void sendToOnline(@NotNull SendRequest template, @NotNull Consumer<Integer> callback) {
        List<UUID> recipients = new ArrayList<>();
        // A snapshot of who is online at this moment.
        for (Player online : plugin.getServer().getOnlinePlayers()) {
            recipients.add(online.getUniqueId());
        }
        insertBatch(recipients, template, codec.encode(template.items()), System.currentTimeMillis(), callback);
    }

    /** Store one server letter per recipient and report the count. */
    private void insertBatch(
            List<UUID> recipients,
            SendRequest template,
            @Nullable String itemsData,
            long now,
            Consumer<Integer> callback) {

        // Nothing to store, so the database is never touched.
        if (recipients.isEmpty()) {
            callback.accept(0);
            return;
        }

        // Every letter shares one timestamp and one encoded attachment string.
        List<Mail> batch = new ArrayList<>(recipients.size());
        for (UUID recipient : recipients) {
            batch.add(Mail.fromServer(
                    recipient,
                    template.senderName(),
                    template.subject(),
                    template.message(),
                    itemsData,
                    template.money(),
                    now));
        }

        async(() -> {
            int inserted;
            try {
                // The callback gets the count the repository reports. The log, notices and counts
                // below cover every letter in the batch.
                inserted = repository.insertAll(batch);
            } catch (RuntimeException failure) {
                plugin.getLogger().log(Level.SEVERE, "Could not store server mail", failure);
                // On failure nothing is logged or announced, and the caller hears 0.
                sync(() -> callback.accept(0));
                return;
            }
            final int stored = inserted;

            sync(() -> {
                for (Mail mail : batch) {
                    log.recordBy(MailAction.SENT_SERVER, mail, template.dispatchedBy());
                    notifyRecipient(mail);
                    counts.refresh(mail.recipient());
                }
                callback.accept(stored);
            });
        });
    }

    // -- Claiming --------------------------------------------------------------------------

    /**
     * Claim one letter.
     *
     * <p>The contents are handed over first and the letter is marked claimed afterwards. If
     * marking fails, the failure is logged and the claim is still reported.
     *
     * @param callback receives the outcome
     */
    public void claim(@NotNull Player player, long mailId, @NotNull Consumer<ClaimResult> callback) {
        // Claim the id before reading, so a second click cannot reach the database.
        if (!inFlight.add(mailId)) {
            // Already being claimed, for example by a double click; reported as nothing to hand
            // over.
            callback.accept(ClaimResult.NOTHING);
            return;
        }

        async(() -> {
            Optional<Mail> found;
            try {
                found = repository.find(mailId);
            } catch (RuntimeException failure) {
                // Released on every early exit. Otherwise the id would stay locked and later
                // claims of it would get NOTHING.
                inFlight.remove(mailId);
                plugin.getLogger().log(Level.SEVERE, "Could not read mail " + mailId, failure);
                sync(() -> callback.accept(ClaimResult.NOTHING));
                return;
            }

            if (found.isEmpty() || found.get().claimed()) {
                // Already gone or already claimed. Not an error, and nothing to refund.
                inFlight.remove(mailId);
                sync(() -> callback.accept(ClaimResult.NOTHING));
                return;
            }

            Mail mail = found.get();
            sync(() -> {
                // Room is checked before anything is moved.
                int shortfall = roomShortfall(player, mail);
                if (shortfall > 0) {
                    // Nothing was moved, so the lock can go at once.
                    inFlight.remove(mailId);
                    callback.accept(ClaimResult.needsRoom(shortfall));
                    return;
                }

                // Contents are handed over before the claim is written; persistClaim releases the
                // id either way.
                ClaimResult delivered = deliver(player, mail);

                // Unlocked only once the claim has been written; the contents are already
                // handed over.
                persistClaim(mail, player, () -> {
                    inFlight.remove(mailId);
                    counts.refresh(player.getUniqueId());
                    callback.accept(delivered);
                });
            });
        });
    }

    /**
     * Claim every pending letter addressed to {@code player}.
     *
     * <p>Letters that fit are delivered together; each is released as its claim is written,
     * and the combined outcome is reported once the last one has been.
     *
     * @param callback receives the combined outcome, on the main thread
     */
    public void claimAll(@NotNull Player player, @NotNull Consumer<ClaimResult> callback) {
        // Read on the main thread before the query, to spot claims that finish while the query
        // runs.
        long releasedBefore = claimsReleased;
        async(() -> {
            List<Mail> pending = repository.findPending(player.getUniqueId(), now());
            sync(() -> {
                // A claim released while the list was read may still stand in it as waiting.
                if (claimsReleased != releasedBefore) {
                    // Starts over with a fresh read, and repeats for as long as claims keep
                    // finishing during the read.
                    claimAll(player, callback);
                    return;
                }
                List<Mail> claiming = new ArrayList<>(pending.size());
                int blocked = 0;
                // A one-element array so the lambdas below can add to it.
                ClaimResult[] total = {ClaimResult.NOTHING};

                for (Mail mail : pending) {
                    // Each letter is measured against the inventory as earlier letters in this
                    // loop have already filled it.
                    int shortfall = roomShortfall(player, mail);
                    if (shortfall > 0) {
                        // The largest single shortfall is kept, not the sum: shortfalls of 2 and 3
                        // report 3.
                        blocked = Math.max(blocked, shortfall);
                        continue;
                    }
                    // Letters already held by a single claim are skipped, not delivered twice.
                    if (inFlight.add(mail.id())) {
                        claiming.add(mail);
                        total[0] = total[0].plus(deliver(player, mail));
                    }
                }

                if (claiming.isEmpty()) {
                    callback.accept(blocked > 0 ? ClaimResult.needsRoom(blocked) : ClaimResult.NOTHING);
                    return;
                }

                // Letters skipped for lack of room are still reported with the result.
                int stillNeeded = blocked;

                // Counts down as each claim is written; only the last write reports.
                AtomicInteger outstanding = new AtomicInteger(claiming.size());
                for (Mail mail : claiming) {
                    persistClaim(mail, player, () -> {
                        inFlight.remove(mail.id());
                        // Reaches zero exactly once, so the callback runs a single time.
                        if (outstanding.decrementAndGet() == 0) {
                            counts.refresh(player.getUniqueId());
                            callback.accept(stillNeeded > 0 ? total[0].plus(ClaimResult.needsRoom(stillNeeded)) : total[0]);
                        }
                    });
                }
            });
        });
    }

    // -- Bulk sending ----------------------------------------------------------------------

    /**
     * Send prepared letters to a set of players and report how many were stored.
     *
     * <p>Each stored letter is logged as {@code SENT_SERVER}, announced to its recipient and
     * counted, like any other server mail.
     *
     * @param callback receives the number stored
     */
    public void sendPrepared(
            @NotNull ServerMailFactory.Prepared prepared,
            @NotNull List<UUID> recipients,
            @Nullable String dispatchedBy,
            @NotNull Consumer<Integer> callback) {

        // Nothing to store, so the database is never touched.
        if (recipients.isEmpty()) {
            callback.accept(0);
            return;
        }

        // One timestamp for the whole batch.
        long now = now();
        List<Mail> batch = new ArrayList<>(recipients.size());
        for (UUID recipient : recipients) {
            batch.add(prepared.mailFor(recipient, now));
        }

        async(() -> {
            int inserted;
            try {
                // As with insertBatch, the reported count comes from the repository, while every
                // letter in the batch is logged and announced.
                inserted = repository.insertAll(batch);
            } catch (RuntimeException failure) {
                plugin.getLogger().log(Level.SEVERE, "Could not store server mail", failure);
                sync(() -> callback.accept(0));
                return;
            }
            final int stored = inserted;

            sync(() -> {
                for (Mail mail : batch) {
                    log.recordBy(MailAction.SENT_SERVER, mail, dispatchedBy);
                    notifyRecipient(mail);
                    counts.refresh(mail.recipient());
                }
                callback.accept(stored);
            });
        });
    }

    /** Every player the server has ever seen. */
    public void everyKnownPlayer(@NotNull Consumer<List<UUID>> callback) {
        async(() -> {
            List<UUID> known = repository.knownPlayers();
            sync(() -> callback.accept(known));
        });
    }

    /** Players online at this instant. */
    public @NotNull List<UUID> onlinePlayers() {
        List<UUID> online = new ArrayList<>();
        for (Player player : plugin.getServer().getOnlinePlayers()) {
            online.add(player.getUniqueId());
        }
        return online;
    }

    /**
     * Hand a letter's contents to a player: items, money, the letter itself and its commands.
     * Whatever does not fit in the inventory is dropped at the player's feet.
     */
    private ClaimResult deliver(Player player, Mail mail) {
        // Order: items, money, the letter item, then commands. Items that do not fit are dropped
        // rather than kept back.
        ItemStack[] items = codec.decode(mail.itemsData());
        if (items.length > 0) {
            Map<Integer, ItemStack> leftovers = player.getInventory().addItem(items);
            for (ItemStack overflow : leftovers.values()) {
                player.getWorld().dropItemNaturally(player.getLocation(), overflow);
            }
        }

        double money = 0;
        // Money is reported only when it was actually deposited.
        if (mail.hasMoney() && economy.isEnabled()) {
            economy.deposit(player, mail.money());
            money = mail.money();
        }

        if (mail.hasMessage()) {
            giveLetter(player, mail);
        }

        runCommands(player, mail);

        // Counts every decoded stack, including any dropped at the player's feet.
        return ClaimResult.of(items.length, money);
    }

    /**
     * How many more free slots a letter declares it needs than the inventory has empty now —
     * blind to what is in the attachments.
     */
    private int declaredShortfall(Player player, Mail mail) {
        int required = mail.freeSlots();
        if (required <= 0) {
            return 0;
        }

        int free = 0;
        // The storage contents cover the 36 main slots; a null or air slot counts as free.
        for (ItemStack slot : player.getInventory().getStorageContents()) {
            if (slot == null || slot.getType().isAir()) {
                free++;
            }
        }
        return Math.max(0, required - free);
    }

    /**
     * How many more slots this letter needs than the player has — 0 when it all fits.
     *
     * <p>Checked against a <em>copy</em> of the inventory: a scratch {@link Inventory} without a
     * holder, so the answer cannot disturb the player. The letter item is included when the
     * letter carries a message. Items are offered in one pass, so stacks that merge share a
     * slot. The result is never below the letter's declared requirement.
     */
    private int roomShortfall(Player player, Mail mail) {
        int shortfall = declaredShortfall(player, mail);

        // A mutable copy, because the letter item may be added to it.
        List<ItemStack> incoming = new ArrayList<>(List.of(codec.decode(mail.itemsData())));
        if (mail.hasMessage()) {
            // Counted because deliver() also hands over the letter item when there is a message.
            incoming.add(letters.physicalLetter(mail));
        }
        if (incoming.isEmpty()) {
            return shortfall;
        }

        // Same size as the player's storage and with no holder, so filling it changes nothing the
        // player can see.
        Inventory scratch = Bukkit.createInventory(null, STORAGE_SLOTS);
        scratch.setStorageContents(player.getInventory().getStorageContents());

        // Stacks that would not fit, taken as the slots still needed. Three attachments with one
        // left over gives 1.
        int leftovers = scratch.addItem(incoming.toArray(ItemStack[]::new)).size();
        // Never below the letter's declared requirement.
        return Math.max(shortfall, leftovers);
    }

    /**
     * Run a letter's commands from the console, with {@code %player%} and {@code %uuid%}
     * replaced by the claimer's.
     */
    private void runCommands(Player player, Mail mail) {
        if (!mail.hasCommands()) {
            return;
        }

        // One command per line. Each line is trimmed and loses a leading slash, and blank lines
        // are skipped.
        for (String line : mail.commands().split("\n")) {
            String command = line.trim();
            if (command.startsWith("/")) {
                command = command.substring(1);
            }
            if (command.isEmpty()) {
                continue;
            }

            String resolved = command
                    .replace("%player%", player.getName())
                    .replace("%uuid%", player.getUniqueId().toString());
            try {
                // Run as the console. A failing command is logged and the remaining lines still
                // run.
                plugin.getServer().dispatchCommand(plugin.getServer().getConsoleSender(), resolved);
            } catch (RuntimeException failure) {
                plugin.getLogger().log(Level.WARNING, "A mail command failed: " + resolved, failure);
            }
        }
    }

    /** Add the letter item to the inventory, dropping it at the player's feet if it does not fit. */
    private void giveLetter(Player player, Mail mail) {
        ItemStack letter = letters.physicalLetter(mail);
        for (ItemStack overflow : player.getInventory().addItem(letter).values()) {
            player.getWorld().dropItemNaturally(player.getLocation(), overflow);
        }
    }

    /** Mark one letter as claimed and only then release it, whatever the database returns. */
    private void persistClaim(Mail mail, Player claimer, Runnable afterwards) {
        // Logged before the write, so the log shows the claim even when the write fails.
        log.record(MailAction.CLAIMED, mail, claimer);

        async(() -> {
            try {
                repository.markClaimed(mail.id(), now());
            } catch (RuntimeException failure) {
                // The player now has the contents, but the database may still consider the
                // letter open. Say so loudly rather than pretending the two agree.
                plugin.getLogger().log(Level.SEVERE, "Could not update mail " + mail.id(), failure);
            } finally {
                // The guard is lifted whatever the database said.
                sync(() -> {
                    // Incremented on the main thread before the callback, which is what claimAll's
                    // comparison relies on.
                    claimsReleased++;
                    afterwards.run();
                });
            }
        });
    }

    // -- Helpers ---------------------------------------------------------------------------

    /** How long a fresh letter travels, from the sender's group delivery delay. */
    private long deliveryDelayMillis(SendRequest request, @Nullable Player sender) {
        // Admin mail arrives at once.
        if (request.adminMail()) {
            return 0;
        }
        // The cast truncates fractional seconds: 2.9 becomes 2 s, or 2000 ms.
        return TimeUnit.SECONDS.toMillis((long) resolve(config.deliveryDelay(), sender));
    }

    private void announceArrival(Mail mail, long now) {
        // Ticks are whole numbers: 30 000 ms waits 600 ticks, and 30 ms rounds down to 0 and is
        // raised to 1.
        long delay = mail.deliverAt() - now;
        if (delay <= 0) {
            notifyRecipient(mail);
            return;
        }

        // Notify when the letter arrives, waiting at least one tick.
        plugin.getServer().getScheduler().runTaskLater(
                plugin,
                () -> notifyRecipient(mail),
                Math.max(1, delay / MILLIS_PER_TICK));
    }

    private void notifyRecipient(Mail mail) {
        if (!config.notifyIfOnline()) {
            return;
        }
        // Offline recipients get no notice here.
        Player recipient = Bukkit.getPlayer(mail.recipient());
        if (recipient == null) {
            return;
        }
        lang.send(recipient, "notifications.new-mail", Map.of("sender", letters.senderLabel(mail)));
        config.sound(Cue.MAIL_RECEIVED).playTo(recipient);
    }

    private void refund(@Nullable Player sender, double amount) {
        // Mirrors the withdraw in store(): no sender, no positive amount or no economy means
        // nothing is paid back.
        if (sender != null && amount > 0 && economy.isEnabled()) {
            economy.deposit(sender, amount);
        }
    }

    /** Whether the player can pay the amount; a non-positive amount is always affordable. */
    public boolean canAfford(@NotNull OfflinePlayer player, double amount) {
        // && binds tighter than ||, so a non-positive amount passes even with the economy off.
        return amount <= 0 || economy.isEnabled() && economy.balance(player) >= amount;
    }

    private static long now() {
        return System.currentTimeMillis();
    }

    private void async(Runnable task) {
        // Runs on a scheduler worker thread; only database work belongs there.
        plugin.getServer().getScheduler().runTaskAsynchronously(plugin, task);
    }

    private void sync(Runnable task) {
        // Runs on the main thread on a later tick, never inline.
        plugin.getServer().getScheduler().runTask(plugin, task);
    }
}
