/*
 * Drives the enabled plugin with console lines through run() and checks what they print and what
 * config.yml holds, one test per thing a player or admin can do. PluginTest gives each test a
 * fresh server and plugin. printed() empties the captured output on every call, so each run()
 * returns only the text of its own lines.
 */
package me.welverel.arclighttest;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;

import org.junit.jupiter.api.Test;

/** One test for each job that the plugin offers. */
class JobsTest extends PluginTest {
    /**
     * Start announcements for rain and night, matched as parts of lines, since a player's copy
     * follows a "§6[Голосование] §f" prefix.
     */
    private static final String RAIN_STARTED = "Запущено голосование: §eотключение дождя/грозы";
    private static final String NIGHT_STARTED = "Запущено голосование: §eпропуск ночи";

    @Test
    void enableSavesConfigAndDisableStopsTheNightTimer() throws Exception {
        assertTrue(startup.contains("[RainNight] Плагин голосования за пропуск ночи и дождя включен!"));
        // Enabling writes config.yml to disk, with the night check set to every 100 ticks.
        assertTrue(savedConfig().contains("night-check-interval: 100"));
        run("join Bob", "tick 40");
        server.shutdown();
        assertTrue(printed().contains("[RainNight] Плагин голосования за пропуск ночи и дождя выключен!"));
        // After shutdown, night time plus 200 ticks, two full check intervals, brings no night
        // vote, so disabling must stop the repeating check.
        assertFalse(run("time 13000", "tick 200").contains(NIGHT_STARTED));
    }

    @Test
    void voteMenuShowsTheRunningVote() {
        // With no vote running, a bare vote only says so; once rain is started, the Russian alias
        // меню opens the 9-slot rain menu with the yes wool in slot 2.
        assertTrue(run("join Alice op", "join Bob", "as Bob vote").contains("[Bob] §cСейчас нет активных голосований!"));
        run("as Alice vote start rain");
        String menu = run("as Bob vote меню");
        assertTrue(menu.contains("[Bob] opens menu §bГолосование: Дождь (9 slots)"));
        assertTrue(menu.contains("[Bob]   2: LIME_WOOL §a§lЗА"));
        assertTrue(run("vote gui").contains("§cТолько игрок может открыть меню."));
        assertTrue(run("vote").contains("§6=== Команды голосования ==="));
    }

    @Test
    void clickInTheMenuVotesAndClosesItOneTickLater() {
        run("join Alice op", "join Bob", "as Alice vote start night", "as Bob vote");
        // Slot 2 is the yes wool, as in the rain menu; the click is cancelled and counted with
        // weight 1, and the menu closes only one scheduler tick later.
        String click = run("click Bob 2");
        assertTrue(click.contains("[Bob] §a✓ Вы проголосовали ЗА (вес: 1)"));
        assertTrue(click.contains("cancelled: true"));
        assertFalse(click.contains("closes menu"));
        assertTrue(run("tick 1").contains("[Bob] closes menu §9Голосование: Ночь"));
    }

    @Test
    void voteByCommandInfersTheTypeAndSwitches() {
        run("join Alice op", "join Bob", "join Carl");
        assertTrue(run("as Bob vote yes").contains("[Bob] §cСейчас нет активных голосований."));
        run("as Alice vote start rain");
        // With one vote running, the type may be left out and the Russian за counts as yes.
        assertTrue(run("as Bob vote за").contains("[Bob] §a✓ Вы проголосовали ЗА (вес: 1)"));
        assertTrue(run("as Bob vote yes rain").contains("[Bob] §cВы уже проголосовали ЗА!"));
        // Switching to no moves Bob's weight 1 to the other side, giving 0 for and 1 against; the
        // Russian дождь names the type.
        assertTrue(run("as Bob vote no дождь").contains("§b[Дождь] §7За: §a0 §7| Против: §c1"));
        run("as Alice vote start night");
        assertTrue(run("as Bob vote no").contains("[Bob] §eСейчас активны два голосования."));
        assertTrue(run("vote yes").contains("§cТолько игроки могут голосовать."));
    }

    @Test
    void statusListsRunningVotes() {
        assertTrue(run("vote status").contains("§7Активных голосований нет."));
        run("join Alice op", "as Alice vote start night", "as Alice vote start rain");
        String status = run("vote статус");
        assertTrue(status.contains("§6[Дождь] §7За: §a0 §7| Против: §c0"));
        assertTrue(status.contains("§6[Ночь] §7За: §a0 §7| Против: §c0"));
    }

    @Test
    void helpShowsAdminLinesToAdminsOnly() {
        run("join Bob");
        // The console's hasPermission always returns true in Server, so its help includes admin
        // commands such as reload.
        assertTrue(run("vote help").contains("§e/vote reload"));
        String help = run("as Bob vote whatever");
        assertTrue(help.contains("[Bob] §e/vote status §7- статус активных голосований"));
        assertFalse(help.contains("§cАдмин:"));
    }

    @Test
    void infoShowsWeightPrivilegeAndMode() {
        String info = run("join Bob", "as Bob vote инфо");
        assertTrue(info.contains("[Bob] §7Ваш вес голоса: §e1"));
        assertTrue(info.contains("[Bob] §7Привилегия: §cнет"));
        assertTrue(info.contains("[Bob] §7Режим голосования: §evoted_majority"));
        assertTrue(run("vote info").contains("§cТолько игрок может посмотреть персональную информацию."));
    }

    @Test
    void manualStartAnnouncesInTheSendersWorld() {
        run("join Alice op", "join Bob", "join Eve nether");
        // The announcement reaches Bob in Alice's world but not Eve in the nether, and Alice gets
        // her own confirmation.
        String start = run("as Alice vote старт rain");
        assertTrue(start.contains("[Bob] §6[Голосование] §f" + RAIN_STARTED));
        assertFalse(start.contains("[Eve]"));
        assertTrue(start.contains("[Alice] §aГолосование за отключение дождя запущено вручную."));
        // A type already running, an unknown type, a non-op sender and the console are each
        // refused with their own message.
        assertTrue(run("as Alice vote start rain").contains("§cГолосование за дождь уже активно."));
        assertTrue(run("as Alice vote start day").contains("[Alice] §cИспользование: /vote start <rain|night>"));
        assertTrue(run("as Bob vote start night").contains("[Bob] §cНедостаточно прав."));
        assertTrue(run("vote start night").contains("§cКоманда доступна только в игре."));
    }

    @Test
    void reloadReadsTheConfigFromDisk() throws Exception {
        var file = root.resolve("plugins/RainNight/config.yml");
        // The file is changed straight on disk, duration 12 to 30 seconds, so only a reload can
        // bring the new value into the plugin.
        Files.writeString(file, savedConfig().replace("duration-seconds: 12", "duration-seconds: 30"));
        assertTrue(run("join Bob", "as Bob vote reload").contains("[Bob] §cНедостаточно прав."));
        assertTrue(run("vote перезагрузить").contains("§aКонфиг плагина перезагружен."));
        assertTrue(run("vote config").contains("§7voting.duration-seconds: §e30"));
    }

    @Test
    void configSetSavesTheSetting() throws Exception {
        assertTrue(run("vote config set mode DEFAULT_YES").contains("§aНастройка обновлена и сохранена."));
        assertTrue(savedConfig().contains("mode: default_yes"));
        assertTrue(run("vote настройки show").contains("§7voting.decision.mode: §edefault_yes"));
        assertTrue(run("join Bob", "as Bob vote config show").contains("[Bob] §cНедостаточно прав."));
    }

    @Test
    void privilegedPlayersAreKeptInTheConfig() throws Exception {
        run("join Bob");
        // Adding Bob saves his name to the list and lifts his weight from 1 to 2 while he has no
        // own weight.
        assertTrue(run("vote privilege добавить Bob").contains("§aИгрок §eBob §aдобавлен в привилегированные."));
        assertTrue(savedConfig().contains("- Bob"));
        assertTrue(run("as Bob vote info").contains("[Bob] §7Ваш вес голоса: §e2"));
        run("vote privilege setweight Bob 7");
        assertTrue(run("vote privilege список").contains("§7- §aBob §7(вес: 7)"));
        // Removing him clears the list entry and his own weight of 7, so Bob's name is gone from
        // the file.
        run("vote privilege удалить Bob");
        assertTrue(run("vote privilege list").contains("§7Список привилегированных игроков пуст."));
        assertFalse(savedConfig().contains("Bob"));
    }

    @Test
    void tabCompletionOffersAdminWordsToAdminsOnly() {
        run("join Bob");
        // Server.tabComplete splits with limit -1, so the trailing space gives an empty last
        // argument, and the non-op Bob gets only the player words.
        assertEquals("completions: [yes, no, status, info, gui, help]\n", run("tab Bob vote "));
        assertEquals("completions: [reload]\n", run("tab console vote re"));
        assertEquals("completions: [rain, night]\n", run("tab Bob vote no "));
        assertEquals("completions: [true, false]\n", run("tab console vote config set tie-passes "));
        assertEquals("completions: [setweight]\n", run("tab console vote privilege se"));
        assertEquals("completions: []\n", run("tab Bob vote config "));
    }

    @Test
    void nightTimerStartsANightVote() {
        // The night check falls on the 100th tick after enabling: 20 + 79 = 99 ticks bring
        // nothing, and the next one starts the vote.
        run("join Bob", "tick 20", "time 13000");
        assertFalse(run("tick 79").contains(NIGHT_STARTED));
        assertTrue(run("tick 1").contains("[Bob] §6[Голосование] §f" + NIGHT_STARTED));
    }

    @Test
    void rainStartsARainVoteOneSecondLater() {
        // The rain vote follows the weather change by 20 ticks, one second: 19 are not enough, and
        // the 20th starts it.
        run("join Bob", "tick 20");
        assertFalse(run("weather rain", "tick 19").contains(RAIN_STARTED));
        assertTrue(run("tick 1").contains(RAIN_STARTED));
    }

    @Test
    void firstJoinChecksNightAndRain() {
        // Night and rain are set while nobody is online; the first join then starts both votes
        // within 20 ticks.
        run("time 14000", "weather rain");
        String joined = run("join Bob", "tick 20");
        assertTrue(joined.contains(NIGHT_STARTED));
        assertTrue(joined.contains(RAIN_STARTED));
    }

    @Test
    void passedRainVoteClearsTheWeather() {
        run("join Alice op", "join Bob", "weather thunder", "tick 20", "as Alice vote yes");
        assertTrue(world().hasStorm());
        // 240 ticks are the 12-second default length; the vote then passes 1 to 0, and both storm
        // and thunder are cleared.
        String end = run("tick 240");
        assertTrue(end.contains("[Bob] §a[Голосование] ✓ Дождь/гроза отключены"));
        assertTrue(end.contains("[Bob] §7Результаты: §a1 §7за | §c0 §7против"));
        assertFalse(world().hasStorm() || world().isThundering());
        assertTrue(run("as Alice vote start rain").contains("запущено вручную"));
    }

    @Test
    void announcementCarriesAClickableNoButton() {
        String start = run("join Alice op", "join Bob", "as Alice vote start night");
        // The ПРОТИВ button's click runs /vote no; the leading slash is accepted because
        // getPluginCommand strips it.
        assertTrue(start.contains("[Bob] §c[ПРОТИВ] §7Нажмите, чтобы проголосовать ПРОТИВ {click: /vote no}"));
        assertTrue(run("as Bob /vote no").contains("[Bob] §c✓ Вы проголосовали ПРОТИВ (вес: 1)"));
    }

    @Test
    void sleepingIsLogged() {
        String sleep = run("join Bob", "sleep Bob");
        assertTrue(sleep.contains("[RainNight] [ОТЛАДКА СНА] Игрок Bob лег в кровать. Отменено: false"));
        assertTrue(sleep.contains("[RainNight] [ОТЛАДКА СНА] Игрок Bob проснулся"));
    }
}
