package dev.polaroid.mail.hook;

import dev.polaroid.mail.config.MailConfig;
import dev.polaroid.mail.mail.Mail;
import dev.polaroid.mail.mail.MailAction;
import dev.polaroid.mail.mail.MailRepository;
import dev.polaroid.mail.storage.ItemCodec;
import dev.polaroid.mail.util.Text;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.StringJoiner;
import java.util.UUID;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.logging.Level;

import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.Plugin;
import org.bukkit.scheduler.BukkitTask;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Optional Discord logging of mail events over a webhook.
 *
 * <p>Mail events are queued and posted in batches on a timer rather than one at a time. Events are
 * folded into a single embed per distinct message, so one letter sent to fifty recipients posts one
 * card instead of fifty. Posting is fire-and-forget and never blocks the plugin; failures are logged
 * and otherwise ignored.
 */
public final class DiscordWebhook {

	/** Discord caps a payload at ten embeds. */
	private static final int EMBEDS_PER_REQUEST = 10;

	/** Per-field value limit; longer values are cut with an ellipsis. */
	private static final int FIELD_VALUE_LIMIT = 1000;

	/** Embed-title limit; longer titles are cut with an ellipsis. */
	private static final int TITLE_LIMIT = 200;

	/** The most cards sent in one flush; beyond this a closing card summarises the rest. */
	private static final int MAX_EMBEDS = EMBEDS_PER_REQUEST * 2;

	/** Most attached items listed on one card before the rest collapse to a count. */
	private static final int MAX_ITEM_LINES = 12;

	/** Events held between flushes; beyond this new events are dropped rather than growing memory. */
	private static final int QUEUE_CAPACITY = 2048;

	/** Bukkit's tick rate, for converting the configured flush interval. */
	private static final long TICKS_PER_SECOND = 20L;

	/** Label the webhook posts under in the channel. */
	private static final String USERNAME = "📫 PolaroidMail";

	/** Avatar shown beside each message. */
	private static final String AVATAR = "https://assets.example/polaroidmail/avatar.png";

	private static final int GREEN = 0x87D137;
	private static final int YELLOW = 0xFFBC2E;
	private static final int RED = 0xDF3752;
	private static final int PURPLE = 0x9F69FF;

	private final Plugin plugin;
	private final MailRepository repository;
	private final ItemCodec codec;
	private final String url;
	private final Set<MailAction> actions;
	private final HttpClient client;
	/**
	 * Bounded, so offer never blocks a caller; producers add from any thread and the timer drains
	 * it.
	 */
	private final BlockingQueue<Entry> queue = new ArrayBlockingQueue<>(QUEUE_CAPACITY);
	/**
	 * Set on the first dropped event and cleared by a non-empty flush, so the full-queue warning
	 * appears at most once per window.
	 */
	private final AtomicBoolean overflowed = new AtomicBoolean();

	@Nullable
	private BukkitTask task;

	private DiscordWebhook(final Plugin plugin, final MailRepository repository, final ItemCodec codec,
	                       final String url,
	                       final Set<MailAction> actions) {
		this.plugin = plugin;
		this.repository = repository;
		this.codec = codec;
		this.url = url;
		this.actions = actions;
		// Connect timeout only; each request sets its own ten-second timeout in send.
		this.client = HttpClient.newBuilder()
				.connectTimeout(Duration.ofSeconds(10))
				.build();
	}

	/**
	 * Create the webhook when it is switched on and has something to post to.
	 *
	 * @param plugin     the plugin owning the flush schedule
	 * @param repository the repository used to resolve receiver names
	 * @param codec      the codec used to read attached items
	 * @param config     the loaded configuration
	 * @return the webhook, or {@code null} when disabled or unusable
	 */
	@Nullable
	public static DiscordWebhook createOrNull(@NotNull final Plugin plugin, @NotNull final MailRepository repository,
	                                          @NotNull final ItemCodec codec,
	                                          @NotNull final MailConfig config) {
		if (!config.discordEnabled()) {
			return null;
		}
		// The trimmed URL is the one stored, so spaces around the configured value are ignored.
		final String url = config.discordUrl().trim();
		if (url.isBlank()) {
			plugin.getLogger().warning("Discord logging is enabled but discord.webhook-url is empty.");
			return null;
		}
		// Any other scheme, plain http included, leaves Discord logging off.
		if (!url.startsWith("https://")) {
			plugin.getLogger().warning("Ignoring discord.webhook-url: it must be an https:// address.");
			return null;
		}
		// Configured event names match the MailAction constants, case-insensitively.
		final Set<MailAction> actions = new HashSet<>();
		for (final String raw : config.discordEvents()) {
			try {
				// The set collapses duplicates: " sent " and "SENT" both give SENT.
				actions.add(MailAction.valueOf(raw.trim().toUpperCase(Locale.ROOT)));
			} catch (final IllegalArgumentException unknown) {
				plugin.getLogger().warning("Unknown discord event '" + raw + "'; ignoring it.");
			}
		}
		// When every configured name was unknown, no webhook or idle timer is created.
		if (actions.isEmpty()) {
			plugin.getLogger().warning("Discord logging is enabled but lists no events to post.");
			return null;
		}
		final DiscordWebhook webhook = new DiscordWebhook(plugin, repository, codec, url, actions);
		webhook.start(config.discordFlushSeconds());
		return webhook;
	}

	/** Schedule the recurring flush that drains the queue. */
	private void start(final int flushSeconds) {
		// Values below one second become one: 0 gives 20 ticks, 30 gives 600. The first flush
		// comes one period after start, not at once.
		final long period = Math.max(1, flushSeconds) * TICKS_PER_SECOND;
		// Async: posting waits on the network and must stay off the main thread.
		this.task = this.plugin.getServer().getScheduler()
				.runTaskTimerAsynchronously(this.plugin, this::flush, period, period);
	}

	/** Stop the timer and post whatever is still queued. */
	public void shutdown() {
		// Cancelling first stops further timed flushes; the final flush then runs on the calling
		// thread, while its posts still go out asynchronously.
		if (this.task != null) {
			this.task.cancel();
			this.task = null;
		}
		flush();
	}

	/**
	 * Whether {@code action} is one Discord cares about. Checked before any other work so events it
	 * ignores cost nothing.
	 *
	 * @param action the lifecycle transition in question
	 * @return {@code true} when an event of that kind should be logged
	 */
	public boolean wants(@NotNull final MailAction action) {
		return this.actions.contains(action);
	}

	/**
	 * Queue a logged mail transition for the next flush. Never blocks and never posts directly: a
	 * full queue drops the event, warning once until the next flush.
	 *
	 * @param action     the lifecycle transition being logged
	 * @param mail       the letter being delivered, deleted or swept
	 * @param actorName  the staff member acting, or {@code null} when no one did
	 */
	public void post(@NotNull final MailAction action, @NotNull final Mail mail, @Nullable final String actorName) {
		// Checked before the entry is built, so items are never decoded for unwanted actions.
		if (!wants(action)) {
			return;
		}
		// Items are turned into text here, on the caller's thread, so the flush never handles
		// ItemStacks.
		final Entry entry = new Entry(
				action, mail.recipient(), mail.subject(), mail.message(), mail.senderName(),
				mail.anonymous(), mail.adminMail(), mail.originalMoney(),
				describeItems(mail.originalItemsData()), actorName);
		// offer returns false at capacity; compareAndSet lets only the first drop in a window log,
		// even with concurrent callers.
		if (!this.queue.offer(entry) && this.overflowed.compareAndSet(false, true)) {
			this.plugin.getLogger().warning("The Discord webhook queue is full; some mail events will"
					+ " not be posted. Raise discord.flush-seconds or switch the webhook off.");
		}
	}

	/**
	 * Name the items riding on a logged mail, one {@code "2× Diamond"} per stack, read from the
	 * stored attachment snapshot.
	 *
	 * @param itemsData the stored attachment data, or {@code null} when none rode along
	 * @return one description per stack, empty when there was nothing to decode
	 */
	private List<String> describeItems(@Nullable final String itemsData) {
		final ItemStack[] items = this.codec.decode(itemsData);
		// No stacks means an empty list, and the card then gets no Items field.
		if (items.length == 0) {
			return List.of();
		}
		final List<String> described = new ArrayList<>(items.length);
		for (final ItemStack item : items) {
			described.add(item.getAmount() + "× " + Text.plain(item.effectiveName()));
		}
		return described;
	}

	/** Drain the queued events and post them, grouped by identical letters. Runs on the async timer. */
	private void flush() {
		final List<Entry> window = new ArrayList<>();
		// drainTo takes only what is queued now; events added during this flush wait for the next
		// one.
		this.queue.drainTo(window);
		if (window.isEmpty()) {
			return;
		}
		// Cleared only when something was drained, so a later overflow can warn again.
		this.overflowed.set(false);
		try {
			final List<String> embeds = render(window);
			// At most 21 embeds (20 cards plus the summary) go out as requests of 10, 10 and 1.
			for (int from = 0; from < embeds.size(); from += EMBEDS_PER_REQUEST) {
				final int to = Math.min(from + EMBEDS_PER_REQUEST, embeds.size());
				send(embeds.subList(from, to));
			}
		} catch (final RuntimeException failure) {
			this.plugin.getLogger().log(Level.WARNING, "Could not post to the Discord webhook", failure);
		}
	}

	/**
	 * Turn one drained window into embeds: identical letters fold into one card covering every
	 * receiver. Capped at {@link #MAX_EMBEDS} cards; beyond that a closing card summarises the rest.
	 *
	 * @param window the events drained this interval
	 * @return the embed objects, ready to join into a payload
	 */
	private List<String> render(final List<Entry> window) {
		// Insertion order keeps cards in first-seen order; because equality ignores the recipient,
		// copies of one letter share a single receiver list.
		final Map<Entry, List<UUID>> grouped = new LinkedHashMap<>();
		for (final Entry entry : window) {
			grouped.computeIfAbsent(entry, key -> new ArrayList<>()).add(entry.recipient);
		}
		// Only single-receiver cards need a name; one query covers the whole window.
		final Set<UUID> named = new HashSet<>();
		for (final Map.Entry<Entry, List<UUID>> group : grouped.entrySet()) {
			// Grouped cards show a count, so only lone receivers need a name.
			if (group.getValue().size() == 1) {
				named.add(group.getValue().get(0));
			}
		}
		final Map<UUID, String> names = names(named);

		final List<String> embeds = new ArrayList<>();
		for (final Map.Entry<Entry, List<UUID>> group : grouped.entrySet()) {
			// With 25 distinct letters, 20 cards are built and then one summary reading "… and 5
			// more".
			if (embeds.size() == MAX_EMBEDS) {
				embeds.add(summaryEmbed(grouped.size() - MAX_EMBEDS));
				break;
			}
			embeds.add(group.getKey().embed(group.getValue(), names));
		}
		return embeds;
	}

	/**
	 * Look up receiver names for the window's single-receiver cards. A failed lookup degrades the
	 * cards to "unknown" rather than dropping the post.
	 *
	 * @param recipients the receivers that appear alone on a card
	 * @return those receivers mapped to their names
	 */
	private Map<UUID, String> names(final Set<UUID> recipients) {
		// Skips the query when every card in the window is grouped.
		if (recipients.isEmpty()) {
			return Map.of();
		}
		try {
			// From the timer this query runs off the main thread.
			return this.repository.findPlayerNames(recipients);
		} catch (final RuntimeException failure) {
			this.plugin.getLogger().log(Level.WARNING, "Could not resolve names for the webhook", failure);
			return Map.of();
		}
	}

	/**
	 * The closing card when a flush held more distinct messages than the card cap.
	 *
	 * @param hidden how many cards were summarised away
	 * @return that card as embed JSON
	 */
	private String summaryEmbed(final int hidden) {
		// The hidden count is distinct letters, not individual events.
		return "{\"color\":" + YELLOW + ",\"description\":\""
				+ escape("… and " + hidden + " more mail events in this window") + "\"}";
	}

	/**
	 * Post prepared embeds as one webhook message. The reply is discarded; only failures are logged.
	 *
	 * @param embeds the embed objects to post, at most ten
	 */
	private void send(final List<String> embeds) {
		// Only the username and avatar are escaped here; the embeds are already JSON and are
		// joined as they are.
		final String payload = "{\"username\":\"" + escape(USERNAME) + "\",\"avatar_url\":\""
				+ escape(AVATAR) + "\",\"embeds\":[" + String.join(",", embeds) + "]}";

		// A malformed URL makes URI.create throw, which flush catches and logs.
		final HttpRequest request = HttpRequest.newBuilder(URI.create(this.url))
				.timeout(Duration.ofSeconds(10))
				.header("Content-Type", "application/json")
				.POST(HttpRequest.BodyPublishers.ofString(payload))
				.build();

		// Returns at once; the reply is handled later, and a failed post is logged, never retried.
		this.client.sendAsync(request, HttpResponse.BodyHandlers.discarding())
				.thenAccept(response -> {
					final int status = response.statusCode();
					// Discord answers 429 when posts come too often.
					if (status == 429) {
						this.plugin.getLogger().warning("Discord rate-limited the webhook; raise"
								+ " discord.flush-seconds to post less often.");
					} else if (status >= 400) {
						this.plugin.getLogger().warning("The Discord webhook rejected a post (HTTP "
								+ status + "). Check discord.webhook-url.");
					}
				})
				.exceptionally(failure -> {
					this.plugin.getLogger().warning("Could not reach the Discord webhook: "
							+ failure.getMessage());
					return null;
				});
	}

	/**
	 * Escape {@code value} for embedding in a JSON string, including control characters.
	 *
	 * @param value the raw text
	 * @return the JSON-safe text
	 */
	private static String escape(final String value) {
		// The extra 16 is headroom for a few escapes; the builder grows past it as needed.
		final StringBuilder escaped = new StringBuilder(value.length() + 16);
		for (int i = 0; i < value.length(); i++) {
			final char character = value.charAt(i);
			switch (character) {
				case '"' -> escaped.append("\\\"");
				case '\\' -> escaped.append("\\\\");
				case '\n' -> escaped.append("\\n");
				case '\r' -> escaped.append("\\r");
				case '\t' -> escaped.append("\\t");
				default -> {
					if (character < 0x20) {
						escaped.append(String.format("\\u%04x", (int) character));
					} else {
						escaped.append(character);
					}
				}
			}
		}
		return escaped.toString();
	}

	/**
	 * Cut {@code value} to {@code limit} characters for a Discord field or title.
	 *
	 * @param value the raw text
	 * @param limit the most characters allowed
	 * @return the text, ellipsised when it would not fit
	 */
	private static String trim(final String value, final int limit) {
		// Keeps limit - 1 characters plus the ellipsis, so the result is exactly limit long: 1005
		// characters at limit 1000 become 999 plus "…". The limit must be at least 1.
		return value.length() <= limit ? value : value.substring(0, limit - 1) + "…";
	}

	/**
	 * One queued event. Equality deliberately leaves {@link #recipient} out: two copies of one
	 * circular differ only in receiver, and folding them into one card is the point.
	 *
	 * @param action      the transition being logged
	 * @param recipient   who the mail was addressed to
	 * @param subject     the letter's subject line
	 * @param message     the letter body, or {@code null} when there was none
	 * @param senderName  the player shown as the sender, or {@code null}
	 * @param anonymous   whether the letter hid its real player sender
	 * @param serverMail  whether the letter was server- or staff-sent
	 * @param money       the money attached, {@code 0} for none
	 * @param items       the names and amounts of the attached items
	 * @param actorName   the staff member acting, or {@code null} when no one did
	 */
	private record Entry(
			MailAction action,
			UUID recipient,
			String subject,
			@Nullable String message,
			@Nullable String senderName,
			boolean anonymous,
			boolean serverMail,
			double money,
			List<String> items,
			@Nullable String actorName
	) {

		/**
		 * Built once, when Entry is first loaded.
		 */
		private static final Map<MailAction, String> LABELS = labels();

		/**
		 * Compare everything but the recipient, so circulars dedupe.
		 *
		 * @param other the object to compare against
		 * @return whether the two events are the same letter event
		 */
		@Override
		public boolean equals(final Object other) {
			// Double.compare rather than == keeps equality consistent with the boxed Double that
			// hashCode hashes.
			return other instanceof final Entry entry
					&& this.action == entry.action
					&& this.anonymous == entry.anonymous
					&& this.serverMail == entry.serverMail
					&& Double.compare(this.money, entry.money) == 0
					&& this.subject.equals(entry.subject)
					&& Objects.equals(this.message, entry.message)
					&& Objects.equals(this.senderName, entry.senderName)
					&& Objects.equals(this.actorName, entry.actorName)
					&& this.items.equals(entry.items);
		}

		/**
		 * @return the hash consistent with {@link #equals(Object)}
		 */
		@Override
		public int hashCode() {
			// The recipient is left out to match equals; any field added to equals must be added
			// here too.
			return Objects.hash(this.action, this.anonymous, this.serverMail, this.money,
					this.subject, this.message, this.senderName, this.actorName, this.items);
		}

		/**
		 * Build this card's JSON from the grouped receivers and their resolved names.
		 *
		 * @param recipients the receivers this card covers, one or more
		 * @param names      resolved names, present for single-receiver cards
		 * @return the embed object as JSON
		 */
		String embed(final List<UUID> recipients, final Map<UUID, String> names) {
			final StringJoiner fields = new StringJoiner(",", "[", "]");
			fields.add(field("✉️ " + markdownSafe(this.subject), letter(), false));
			fields.add(field("📤 From", from(), true));
			fields.add(field("📥 To", to(recipients, names), true));
			if (!this.items.isEmpty()) {
				fields.add(field("🔰 Items", itemList(), false));
			}
			// Zero or negative amounts get no field. Locale.ROOT keeps a dot separator, so 12.5
			// shows as "12.50".
			if (this.money > 0) {
				fields.add(field("🪙 Money", String.format(Locale.ROOT, "%.2f", this.money), false));
			}
			// Only staff actions get a field naming who acted.
			if (administrative() && this.actorName != null) {
				fields.add(field("🔧 Staff", markdownSafe(this.actorName), false));
			}
			return "{\"title\":\"" + escape(trim(label(), TITLE_LIMIT))
					+ "\",\"color\":" + colour() + ",\"fields\":" + fields + "}";
		}

		/** @return the card's human label */
		private String label() {
			// An action missing from the table falls back to its constant name.
			return LABELS.getOrDefault(this.action, this.action.name());
		}

		/** @return {@code true} when the entry records a staff action on a letter */
		private boolean administrative() {
			return this.action == MailAction.SENT_SERVER
					|| this.action == MailAction.ADMIN_CLAIMED
					|| this.action == MailAction.ADMIN_DELETED;
		}

		/** @return the embed colour, matching the card's outcome */
		private int colour() {
			// With no default branch, the switch must cover every MailAction; a new constant will
			// not compile here until it is given a colour.
			return switch (this.action) {
				case SENT, CLAIMED -> GREEN;
				case SENT_SERVER, ADMIN_CLAIMED -> PURPLE;
				case DISMISSED, RETURNED -> YELLOW;
				case EXPIRED, ADMIN_DELETED -> RED;
			};
		}

		/** @return the letter body, or a placeholder when empty */
		private String letter() {
			return this.message == null || this.message.isBlank() ? "*no message*" : markdownSafe(this.message);
		}

		/** @return the sender label, carrying server-sent and anonymity context */
		private String from() {
			if (this.serverMail) {
				// Server mail is always labelled as such, whatever its anonymous flag.
				return markdownSafe(this.senderName == null ? "Server" : this.senderName) + " *(server)*";
			}
			final String real = markdownSafe(this.senderName == null ? "unknown" : this.senderName);
			// Staff see the real sender even on an anonymous letter.
			return this.anonymous ? "Anonymous *(" + real + ")*" : real;
		}

		/**
		 * Name a single receiver, or count a grouped send by its receivers rather than by name.
		 *
		 * @param recipients the receivers this card covers
		 * @param names      resolved names for the single-receiver case
		 * @return the receiver label
		 */
		private String to(final List<UUID> recipients, final Map<UUID, String> names) {
			if (recipients.size() == 1) {
				return markdownSafe(names.getOrDefault(recipients.get(0), "unknown"));
			}
			// For example, three receivers show as "**3** players".
			return "**" + recipients.size() + "** players";
		}

		/** @return the attached items, one per line, long lists summarised */
		private String itemList() {
			final StringJoiner list = new StringJoiner("\n");
			int shown = 0;
			for (final String item : this.items) {
				// With 15 items, 12 lines are shown, then "… and 3 more".
				if (shown == MAX_ITEM_LINES) {
					list.add("… and " + (this.items.size() - shown) + " more");
					break;
				}
				list.add(markdownSafe(item));
				shown++;
			}
			return list.toString();
		}

		/**
		 * Build one embed field object, substituting a dash for an empty value.
		 *
		 * @param name   the field heading
		 * @param value  the field body
		 * @param inline whether the field sits beside its neighbours
		 * @return the field object as JSON
		 */
		private static String field(final String name, final String value, final boolean inline) {
			// A blank value becomes a dash. The value is cut before escaping, so the limit counts
			// raw characters, not escape sequences.
			return "{\"name\":\"" + escape(name) + "\",\"value\":\""
					+ escape(trim(value.isBlank() ? "—" : value, FIELD_VALUE_LIMIT))
					+ "\",\"inline\":" + inline + "}";
		}

		/**
		 * Build the action-to-label table.
		 *
		 * @return the labels, keyed by lifecycle action
		 */
		private static Map<MailAction, String> labels() {
			final Map<MailAction, String> labels = new HashMap<>();
			labels.put(MailAction.SENT, "📨 Mail sent");
			labels.put(MailAction.SENT_SERVER, "🛜 Server mail sent");
			labels.put(MailAction.CLAIMED, "✅ Mail claimed");
			labels.put(MailAction.DISMISSED, "🗑️ Receipt dismissed");
			labels.put(MailAction.RETURNED, "↩️ Returned to sender");
			labels.put(MailAction.EXPIRED, "🕒 Expired unclaimed");
			labels.put(MailAction.ADMIN_CLAIMED, "✳️ Copied by staff");
			labels.put(MailAction.ADMIN_DELETED, "🚫 Deleted by staff");
			return labels;
		}

		/**
		 * Neutralise Discord markdown in user text so it cannot restyle or spoof the embed.
		 *
		 * @param value the raw text
		 * @return the text with each markdown character escaped
		 */
		private static String markdownSafe(final String value) {
			// Puts a backslash before * _ ~ ` > | and backslash itself, so "a_b" becomes "a\_b";
			// escape later doubles that backslash for JSON.
			return value.replaceAll("([*_~`>|\\\\])", "\\\\$1");
		}
	}
}
