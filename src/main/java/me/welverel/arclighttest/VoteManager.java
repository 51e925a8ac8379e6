/*
 * Runs weighted player votes, per world, to clear rain or to skip the night, with at most one rain
 * vote and one night vote tracked at a time. The manager's start methods create a Vote, and its
 * start() announces the vote to players in that world and schedules finish() after the configured
 * duration. voteYes and voteNo pass a player's ballot on to the running Vote, along with a weight
 * looked up from the plugin config. Each Vote keeps weighted totals, may end early in
 * voted_majority mode, and on finish applies the outcome and clears the manager's field for its
 * type. Privileged names and per-player weights live in the plugin config and are saved whenever
 * they change.
 */
package me.welverel.arclighttest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.md_5.bungee.api.chat.ClickEvent;
import net.md_5.bungee.api.chat.ComponentBuilder;
import net.md_5.bungee.api.chat.HoverEvent;
import net.md_5.bungee.api.chat.TextComponent;

import org.bukkit.Bukkit;
import org.bukkit.World;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitTask;

public class VoteManager {
    private final SkipNightRainPlugin plugin;
    public enum VoteType { RAIN, NIGHT }
    /**
     * These fields hold the current vote of each type. Vote clears them itself, in start() when
     * the world is empty and at the end of finish(), so null means no vote is running.
     */
    public Vote activeRainVote;
    public Vote activeNightVote;

    public VoteManager(SkipNightRainPlugin plugin) {
        this.plugin = plugin;
    }

    /**
     * Weight is resolved in this order: a positive entry under privileged-vote-weights.<name>
     * wins; otherwise a listed privileged player gets privileged-vote-weight (default 2, floored
     * at 1); everyone else counts 1. Lookups use the player name, not the UUID. For example, a
     * listed player with no custom entry and privileged-vote-weight set to 0 gets max(1, 0) = 1.
     */
    public int getVoteWeight(Player player) {
        String nick = player.getName();

        // The -1 default combined with the > 0 test makes zero or negative custom entries fall
        // through to the list check.
        int custom = plugin.getConfig().getInt("privileged-vote-weights." + nick, -1);
        if (custom > 0) return custom;

        List<String> privileged = plugin.getConfig().getStringList("privileged-players");
        if (privileged.contains(nick)) {
            return Math.max(1, plugin.getConfig().getInt("privileged-vote-weight", 2));
        }

        return 1;
    }

    public boolean startRainVote(World world) {
        // A finished vote still left in the field is dropped first, so only a vote that is still
        // running blocks a new one and makes this return false.
        if (activeRainVote != null && activeRainVote.isFinished()) activeRainVote = null;
        if (activeRainVote != null && !activeRainVote.isFinished()) return false;

        // If the world has no players, start() finishes the vote at once and nulls the field, but
        // this method still returns true.
        activeRainVote = new Vote(world, VoteType.RAIN, this);
        activeRainVote.start();
        return true;
    }

    public boolean startNightVote(World world) {
        if (activeNightVote != null && activeNightVote.isFinished()) activeNightVote = null;
        if (activeNightVote != null && !activeNightVote.isFinished()) return false;

        activeNightVote = new Vote(world, VoteType.NIGHT, this);
        activeNightVote.start();
        return true;
    }

    /**
     * Returns false when no vote of this type is running. The weight is read at the moment of
     * voting, and the Vote handles repeated and switched ballots itself.
     */
    public boolean voteYes(Player player, VoteType type) {
        Vote vote = type == VoteType.RAIN ? activeRainVote : activeNightVote;
        if (vote == null || vote.isFinished()) return false;

        int weight = getVoteWeight(player);
        vote.voteYes(player, weight);
        return true;
    }

    public boolean voteNo(Player player, VoteType type) {
        Vote vote = type == VoteType.RAIN ? activeRainVote : activeNightVote;
        if (vote == null || vote.isFinished()) return false;

        int weight = getVoteWeight(player);
        vote.voteNo(player, weight);
        return true;
    }

    public void addPrivilegedPlayer(String nick) {
        // The config list is copied, edited, then written back. A name already present is ignored,
        // and the config is saved only when something changed.
        List<String> privileged = new ArrayList<>(plugin.getConfig().getStringList("privileged-players"));
        if (!privileged.contains(nick)) {
            privileged.add(nick);
            plugin.getConfig().set("privileged-players", privileged);
            plugin.saveConfig();
        }
    }

    public void removePrivilegedPlayer(String nick) {
        List<String> privileged = new ArrayList<>(plugin.getConfig().getStringList("privileged-players"));
        // remove returns false for an absent name, so nothing is saved then. A custom weight entry
        // survives removal, so isPrivileged can still report true.
        if (privileged.remove(nick)) {
            plugin.getConfig().set("privileged-players", privileged);
            plugin.saveConfig();
        }
    }

    /**
     * Mirrors the two branches of getVoteWeight: a name counts as privileged if it is listed or
     * has a positive custom weight.
     */
    public boolean isPrivileged(String nick) {
        return plugin.getConfig().getStringList("privileged-players").contains(nick)
                || plugin.getConfig().getInt("privileged-vote-weights." + nick, -1) > 0;
    }

    public List<String> getPrivilegedPlayers() {
        return new ArrayList<>(plugin.getConfig().getStringList("privileged-players"));
    }

    public void setPrivilegedWeight(String nick, int weight) {
        // The weight is clamped to at least 1 so the custom > 0 test in getVoteWeight always picks
        // it up. addPrivilegedPlayer saves on its own, and the final save covers names that were
        // already listed.
        plugin.getConfig().set("privileged-vote-weights." + nick, Math.max(1, weight));
        if (!plugin.getConfig().getStringList("privileged-players").contains(nick)) {
            addPrivilegedPlayer(nick);
        }
        plugin.saveConfig();
    }

    public void clearPrivilegedWeight(String nick) {
        // Setting the path to null removes the key, so a listed player falls back to the shared
        // privileged-vote-weight.
        plugin.getConfig().set("privileged-vote-weights." + nick, null);
        plugin.saveConfig();
    }

    /**
     * Same resolution as getVoteWeight, but keyed only by name, so it also works for players who
     * are not online.
     */
    public int getConfiguredWeight(String nick) {
        int custom = plugin.getConfig().getInt("privileged-vote-weights." + nick, -1);
        if (custom > 0) return custom;
        if (plugin.getConfig().getStringList("privileged-players").contains(nick)) {
            return Math.max(1, plugin.getConfig().getInt("privileged-vote-weight", 2));
        }
        return 1;
    }

    /**
     * Totals the weights of players currently in the world. Early finish and default_yes mode
     * compare against this total. It is recomputed on every call, so joins, departures and weight
     * changes during a vote shift it.
     */
    private int getOnlineWorldWeight(World world) {
        int total = 0;
        for (Player p : Bukkit.getOnlinePlayers()) {
            if (p.getWorld().equals(world)) total += getVoteWeight(p);
        }
        return total;
    }

    /**
     * Used only to refuse to start a vote in an empty world.
     */
    private int getWorldPlayersCount(World world) {
        int count = 0;
        for (Player p : Bukkit.getOnlinePlayers()) {
            if (p.getWorld().equals(world)) count++;
        }
        return count;
    }

    public static class Vote {
        public final World world;
        private final VoteType type;
        private final VoteManager manager;
        /**
         * Maps each voter's UUID to their choice (true means yes). voteWeights keeps the weight
         * that was applied, so a switch subtracts exactly what was added, even if the config
         * changed since.
         */
        public final Map<UUID, Boolean> votes;
        private final Map<UUID, Integer> voteWeights; // сохраняем фактический вес голоса игрока
        /**
         * These are running weighted totals, not head counts.
         */
        public int yesVotes;
        public int noVotes;
        private boolean finished;
        private BukkitTask task;

        public Vote(World world, VoteType type, VoteManager manager) {
            this.world = world;
            this.type = type;
            this.manager = manager;
            this.votes = new HashMap<>();
            this.voteWeights = new HashMap<>();
            this.yesVotes = 0;
            this.noVotes = 0;
            this.finished = false;
        }

        public void start() {
            if (finished) return;

            // Если в мире нет игроков, не запускаем голосование
            if (manager.getWorldPlayersCount(world) == 0) {
                finished = true;
                if (type == VoteType.RAIN) manager.activeRainVote = null;
                else manager.activeNightVote = null;
                return;
            }

            String typeText = type == VoteType.RAIN ? "отключение дождя/грозы" : "пропуск ночи";

            for (Player p : Bukkit.getOnlinePlayers()) {
                if (!p.getWorld().equals(world)) continue;

                p.sendMessage("§6════════════════════════════════");
                p.sendMessage("§6[Голосование] §fЗапущено голосование: §e" + typeText);
                p.sendMessage("§7Проголосуйте: §a/vote yes §7или §c/vote no");

                TextComponent noButton = new TextComponent("§c[ПРОТИВ] §7Нажмите, чтобы проголосовать ПРОТИВ");
                noButton.setClickEvent(new ClickEvent(ClickEvent.Action.RUN_COMMAND, "/vote no"));
                noButton.setHoverEvent(new HoverEvent(HoverEvent.Action.SHOW_TEXT,
                        new ComponentBuilder("§cНажмите, чтобы отменить пропуск").create()));
                // If sending the clickable component throws anything, errors included, the player
                // gets a plain-text hint instead.
                try { p.spigot().sendMessage(noButton); }
                catch (Throwable t) { p.sendMessage("§7Используйте: §c/vote no"); }

                p.sendMessage("§6════════════════════════════════");
            }

            // The duration is floored at 5 seconds and defaults to 12; at 20 ticks per second the
            // default is 240 ticks. The task checks finished because an early finish may already
            // have run.
            long ticks = 20L * Math.max(5, manager.plugin.getConfig().getInt("voting.duration-seconds", 12));
            task = Bukkit.getScheduler().runTaskLater(manager.plugin, new Runnable() {
                @Override public void run() {
                    if (!finished) finish();
                }
            }, ticks);
        }

        public void voteYes(Player player, int weight) {
            if (finished) {
                player.sendMessage("§cГолосование уже завершено!");
                return;
            }

            UUID id = player.getUniqueId();
            Integer prevWeightObj = voteWeights.get(id);
            Boolean prevVote = votes.get(id);
            // Falls back to the current weight only when no earlier weight is recorded; in that
            // case prevVote is also null, so the fallback is never used.
            int prevWeight = prevWeightObj == null ? weight : prevWeightObj;

            // Repeating the same choice is rejected without recounting. Switching first removes
            // the stored earlier weight. For example, a player who voted no with weight 2 and now
            // votes yes with weight 3: noVotes drops by 2 and yesVotes rises by 3.
            if (prevVote != null) {
                if (prevVote) {
                    player.sendMessage("§cВы уже проголосовали ЗА!");
                    return;
                } else {
                    noVotes -= prevWeight;
                }
            }

            yesVotes += weight;
            votes.put(id, true);
            voteWeights.put(id, weight);
            player.sendMessage("§a✓ Вы проголосовали ЗА (вес: " + weight + ")");
            broadcastStatus();
            checkEarlyFinish();
        }

        public void voteNo(Player player, int weight) {
            if (finished) {
                player.sendMessage("§cГолосование уже завершено!");
                return;
            }

            UUID id = player.getUniqueId();
            Integer prevWeightObj = voteWeights.get(id);
            Boolean prevVote = votes.get(id);
            int prevWeight = prevWeightObj == null ? weight : prevWeightObj;

            // Mirror of voteYes: a yes voter switching to no has their stored yes weight taken
            // back first.
            if (prevVote != null) {
                if (!prevVote) {
                    player.sendMessage("§cВы уже проголосовали ПРОТИВ!");
                    return;
                } else {
                    yesVotes -= prevWeight;
                }
            }

            noVotes += weight;
            votes.put(id, false);
            voteWeights.put(id, weight);
            player.sendMessage("§c✓ Вы проголосовали ПРОТИВ (вес: " + weight + ")");
            broadcastStatus();
            checkEarlyFinish();
        }

        // Досрочное завершение от математической неприменимости другой стороны
        private void checkEarlyFinish() {
            if (finished) return;

            String mode = manager.plugin.getConfig().getString("voting.decision.mode", "voted_majority");
            // Only voted_majority mode can end early; default_yes always waits for the timer.
            if (!"voted_majority".equalsIgnoreCase(mode)) return;

            int totalOnlineWeight = manager.getOnlineWorldWeight(world);
            int currentVotedWeight = yesVotes + noVotes;
            // The remaining weight is the world's online weight minus what has been cast, floored
            // at 0 because ballots from players who left or changed worlds still count in the
            // totals. Example: online weight 5 with yes 3 and no 0 leaves 2, and 3 > 0 + 2 ends
            // the vote. With yes 2 and no 0, 3 remains, so 2 > 3 fails and the vote continues.
            int possibleRemainingWeight = Math.max(0, totalOnlineWeight - currentVotedWeight);

            // Если каждый из не проголосовавших вдруг проголосует, другая сторона уже не сможет стать строго больше
            if (yesVotes > noVotes + possibleRemainingWeight || noVotes > yesVotes + possibleRemainingWeight) {
                finish();
            }
        }

        private void broadcastStatus() {
            String typeText = type == VoteType.RAIN ? "§b[Дождь]" : "§9[Ночь]";
            String status = "§6[Голосование] " + typeText + " §7За: §a" + yesVotes + " §7| Против: §c" + noVotes;
            for (Player p : Bukkit.getOnlinePlayers()) {
                if (p.getWorld().equals(world)) {
                    p.sendMessage(status);
                }
            }
        }

        public void finish() {
            // finish can be reached both from the timer and from checkEarlyFinish; this guard
            // makes the second call do nothing.
            if (finished) return;
            finished = true;
            // Cancelling stops the scheduled task after an early finish.
            if (task != null) task.cancel();

            String mode = manager.plugin.getConfig().getString("voting.decision.mode", "voted_majority");
            boolean tiePasses = manager.plugin.getConfig().getBoolean("voting.decision.tie-passes", false);

            boolean passed;
            String details;

            if ("default_yes".equalsIgnoreCase(mode)) {
                // default_yes counts every online weight in the world that did not vote no as yes,
                // and ignores cast yes ballots. Example: online weight 6 with no 2 gives yes 4, so
                // the vote passes. Online weight 4 with no 2 is a 2–2 tie, decided by tie-passes.
                int totalOnlineWeight = manager.getOnlineWorldWeight(world);
                int defaultYes = Math.max(0, totalOnlineWeight - noVotes);
                if (defaultYes == noVotes) {
                    passed = tiePasses;
                } else {
                    passed = defaultYes > noVotes;
                }
                details = "§7Результаты: §a" + defaultYes + " §7за | §c" + noVotes + " §7против (режим default_yes)";
            } else {
                int votedWeight = yesVotes + noVotes;
                // With no ballots at all, allow-without-votes decides (default false). A tie uses
                // tie-passes. Otherwise a strict yes majority is needed.
                if (votedWeight == 0) {
                    passed = manager.plugin.getConfig().getBoolean("voting.decision.allow-without-votes", false);
                } else if (yesVotes == noVotes) {
                    passed = tiePasses;
                } else {
                    passed = yesVotes > noVotes;
                }
                details = "§7Результаты: §a" + yesVotes + " §7за | §c" + noVotes + " §7против";
            }

            String result;
            if (passed) {
                if (type == VoteType.RAIN) {
                    world.setStorm(false);
                    world.setThundering(false);
                    result = "§a[Голосование] ✓ Дождь/гроза отключены";
                } else {
                    manager.skipNightNaturally(world);
                    result = "§a[Голосование] ✓ Ночь пропущена";
                }
            } else {
                result = "§c[Голосование] ✗ Отклонено голосами ПРОТИВ";
            }

            for (Player p : Bukkit.getOnlinePlayers()) {
                if (p.getWorld().equals(world)) {
                    p.sendMessage("§6════════════════════════════════");
                    p.sendMessage(result);
                    p.sendMessage(details);
                    p.sendMessage("§6════════════════════════════════");
                }
            }

            // Clearing the field lets a new vote of this type start.
            if (type == VoteType.RAIN) manager.activeRainVote = null;
            else manager.activeNightVote = null;
        }

        public boolean isFinished() { return finished; }
    }

    /**
     * Advances full time to the start of the next day cycle. It uses setFullTime on the full time,
     * so the day count moves forward as well. Example: getTime 13000 adds 11000. A time of 0, or
     * an exact multiple of 24000, adds a whole day.
     */
    private void skipNightNaturally(World world) {
        long time = world.getTime();
        long dayLength = 24000L;
        long toAdd;
        if (time < dayLength) {
            toAdd = dayLength - time;
        } else {
            long mod = time % dayLength;
            toAdd = (mod == 0L) ? dayLength : (dayLength - mod);
        }
        world.setFullTime(world.getFullTime() + toAdd);
    }
}
