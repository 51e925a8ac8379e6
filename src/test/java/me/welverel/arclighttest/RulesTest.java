/*
 * Pins down, by printed results, the rules under the plugin's features: how votes are decided and
 * ended early, where weights come from, the clock after a skipped night, when automatic votes
 * start, how config set checks values and how the combined menu's slots map to votes. Votes end
 * after 240 ticks, the 12-second default length, unless they end early.
 */
package me.welverel.arclighttest;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

/** The rules that the jobs rest on. */
class RulesTest extends PluginTest {
    private static final String RAIN_PASSED = "§a[Голосование] ✓ Дождь/гроза отключены";
    private static final String REJECTED = "§c[Голосование] ✗ Отклонено голосами ПРОТИВ";
    private static final String NIGHT_STARTED = "Запущено голосование: §eпропуск ночи";

    @Test
    void decisionFollowsTieAndNoVoteSettingsAndDefaultYes() {
        run("join Alice op", "join Bob", "join Carl");
        // By default a 1-to-1 tie is rejected, and so is a vote nobody cast.
        assertTrue(run("as Alice vote start rain", "as Alice vote yes", "as Bob vote no", "tick 240").contains(REJECTED));
        assertTrue(run("as Alice vote start rain", "tick 240").contains(REJECTED));
        run("vote config set tie-passes true");
        assertTrue(run("as Alice vote start rain", "as Alice vote yes", "as Bob vote no", "tick 240").contains(RAIN_PASSED));
        run("vote config set allow-without-votes true");
        assertTrue(run("as Alice vote start rain", "tick 240").contains(RAIN_PASSED));
        run("vote config set mode default_yes");
        // In default_yes each player who does not vote counts for yes: Alice and Bob give 2
        // against Carl's 1.
        String end = run("as Alice vote start rain", "as Carl vote no", "tick 240");
        assertTrue(end.contains(RAIN_PASSED));
        assertTrue(end.contains("§7Результаты: §a2 §7за | §c1 §7против (режим default_yes)"));
    }

    @Test
    void voteEndsEarlyOnceTheOtherSideCannotWinInVotedMajorityOnly() {
        run("join Alice op", "join Bob", "join Carl", "as Alice vote start rain");
        // In voted_majority, Bob's no leaves Alice and Carl able to outvote him, but after Carl's
        // no, 2 against at most 1 yes can't be beaten and the vote ends at once.
        assertFalse(run("as Bob vote no").contains(REJECTED));
        assertTrue(run("as Carl vote no").contains(REJECTED));
        run("vote config set mode default_yes", "as Alice vote start rain", "as Bob vote no");
        // In default_yes the same two noes don't end it early; it is rejected only when time runs
        // out.
        assertFalse(run("as Carl vote no").contains(REJECTED));
        assertTrue(run("tick 240").contains(REJECTED));
    }

    @Test
    void weightsComeFromOwnThenSharedThenOneAndSwitchesMoveTheRecordedWeight() {
        run("join Alice op", "join Bob", "join Carl", "join Dave", "vote privilege add Bob");
        // Bob is privileged with no own weight, so the shared default-weight setting gives his
        // weight, read again each time he switches.
        run("as Alice vote start night", "as Bob vote no", "vote config set default-weight 3");
        assertTrue(run("as Bob vote yes").contains("§7За: §a3 §7| Против: §c0"));
        run("vote config set default-weight 4");
        // At weight 4, his no outweighs the 3 that Alice, Carl and Dave could still give, so the
        // vote ends at once, 0 to 4.
        assertTrue(run("as Bob vote no").contains("§7Результаты: §a0 §7за | §c4 §7против"));
        assertTrue(run("as Bob vote info").contains("§7Ваш вес голоса: §e4"));
        // An own weight overrides the shared one, clearing it falls back to the shared 4, and an
        // unprivileged player keeps 1.
        run("vote privilege setweight Bob 5");
        assertTrue(run("as Bob vote info").contains("§7Ваш вес голоса: §e5"));
        run("vote privilege clearweight Bob");
        assertTrue(run("as Bob vote info").contains("§7Ваш вес голоса: §e4"));
        assertTrue(run("as Carl vote info").contains("§7Ваш вес голоса: §e1"));
    }

    @Test
    void skippedNightMovesToTheNextMorningKeepingTheDayCount() {
        world().setFullTime(2 * 24000 + 13000);
        run("join Alice op", "as Alice vote start night", "as Alice vote yes");
        // Full time 61000 is day 2 at 13000; the only player's yes sets it to 72000, the start of
        // day 3, keeping the day count.
        assertEquals(3 * 24000, world().getFullTime());
    }

    @Test
    void nightVoteStartsInTheWindowOncePerNight() {
        run("join Bob", "tick 99");
        // After 99 ticks the check falls on the first tick of each later 100, and Server.tick runs
        // it before the clock moves: it sees 12599 and 23000, outside the night window, while
        // 12600 is inside.
        assertFalse(run("time 12599", "tick 100", "time 23000", "tick 100").contains(NIGHT_STARTED));
        assertTrue(run("time 12600", "tick 100").contains(NIGHT_STARTED));
        // The vote ends after 240 ticks, yet the check at tick 300 starts no second one that
        // night; only after morning does night start one again.
        assertFalse(run("tick 300").contains(NIGHT_STARTED));
        assertTrue(run("time 0", "tick 100", "time 13000", "tick 100").contains(NIGHT_STARTED));
    }

    @Test
    void automaticVotesSkipDisabledWorldsAndZeroChance() {
        run("join Bob", "join Eve nether", "tick 20");
        world().setThundering(true);
        assertTrue(run("tick 20").contains("[Bob] §6[Голосование] §fЗапущено голосование: §eотключение дождя/грозы"));
        run("as Bob vote no", "tick 240", "weather clear");
        configure("disabled-worlds", List.of("world"));
        // With the main world disabled, neither rain nor night there starts a vote; with trigger
        // chance 0, night in the nether starts none either.
        assertFalse(run("weather rain", "time 13000", "tick 200").contains("Запущено"));
        configure("night-vote.trigger-chance", 0);
        assertFalse(run("time 13000 nether", "tick 200").contains("Запущено"));
    }

    @Test
    void configSetRaisesMinimumsAndRefusesBadValuesUnsaved() throws Exception {
        // Values under their minimums are raised, not refused: duration 3 to 5 seconds, interval
        // 10 to 20 ticks, weight 0 to 1.
        run("vote config set duration 3", "vote config set interval 10", "vote config set default-weight 0");
        String saved = savedConfig();
        assertTrue(saved.contains("duration-seconds: 5"));
        assertTrue(saved.contains("night-check-interval: 20"));
        assertTrue(saved.contains("privileged-vote-weight: 1"));
        String refused = run("vote config set tie-passes maybe", "vote config set mode fastest", "vote config set colour red",
                "vote privilege setweight Bob 21", "vote privilege setweight Bob heavy");
        assertTrue(refused.contains("§cНеверное значение: ожидается true/false"));
        assertTrue(refused.contains("§cmode должен быть voted_majority или default_yes"));
        assertTrue(refused.contains("§cНеизвестный ключ: colour"));
        assertTrue(refused.contains("§cВес должен быть от 1 до 20."));
        assertTrue(refused.contains("§cВес должен быть числом."));
        assertEquals(saved, savedConfig());
    }

    @Test
    void combinedMenuVotesOnRainAboveAndNightBelow() {
        run("join Alice op", "join Bob", "join Carl", "as Alice vote start rain", "as Alice vote start night");
        assertTrue(run("as Bob vote").contains("[Bob] opens menu §6Голосование (27 slots)"));
        String glass = run("click Bob 0");
        assertTrue(glass.contains("cancelled: true"));
        assertFalse(glass.contains("проголосовали"));
        // Rain takes the top row and night the bottom: yes is in slot 2 or 18 + 2 = 20, no in slot
        // 6 or 24; slot 0 is glass that casts nothing.
        assertTrue(run("click Bob 20").contains("§9[Ночь] §7За: §a1 §7| Против: §c0"));
        assertTrue(run("tick 1", "as Bob vote", "click Bob 6").contains("§b[Дождь] §7За: §a0 §7| Против: §c1"));
        assertTrue(run("tick 1", "as Bob vote", "click Bob 24").contains("§9[Ночь] §7За: §a0 §7| Против: §c1"));
        assertTrue(run("tick 1", "as Carl vote", "click Carl 2").contains("§b[Дождь] §7За: §a1 §7| Против: §c1"));
        // Once the menu has closed, a click lands in the player's own crafting view, which the
        // listener leaves uncancelled.
        assertTrue(run("tick 1", "click Carl 2").contains("of Crafting, cancelled: false"));
    }
}
