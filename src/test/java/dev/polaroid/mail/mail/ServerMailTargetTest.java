/*
 * Checks ServerMailTarget.parse. The "server:" and "player:" prefixes and the words "all" and
 * "online" match in any case, and surrounding spaces are trimmed. A player name keeps its own
 * case. Anything else gives an empty Optional.
 */
package dev.polaroid.mail.mail;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Optional;

import org.junit.jupiter.api.Test;

class ServerMailTargetTest {

    @Test
    void readsTheThreeAudiencesWhateverTheCase() {
        assertEquals(Optional.of(new ServerMailTarget.Spec(ServerMailTarget.Mode.EVERYONE, null)),
                ServerMailTarget.parse("server:all"));
        assertEquals(Optional.of(new ServerMailTarget.Spec(ServerMailTarget.Mode.ONLINE, null)),
                ServerMailTarget.parse(" SERVER:Online "));
        assertEquals(Optional.of(new ServerMailTarget.Spec(ServerMailTarget.Mode.PLAYER, "Alex_16")),
                ServerMailTarget.parse("Player:Alex_16"));
    }

    @Test
    void refusesUnknownWordsAndNamesNoPlayerCanHave() {
        // Includes a null and a blank field, a missing prefix or word, an unknown word or prefix,
        // a name with a hyphen, and a 17-letter name.
        for (String field : new String[] {null, "", "all", ":all", "server:", "server:everyone", "world:all",
                "player:", "player:Al-ex", "player:Abcdefghijklmnopq"}) {
            assertEquals(Optional.empty(), ServerMailTarget.parse(field), String.valueOf(field));
        }
    }
}
