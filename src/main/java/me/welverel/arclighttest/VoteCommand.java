/*
 * Handles the /vote command and its tab completion for a Bukkit plugin that runs votes to skip the
 * night or switch off rain. onCommand lowercases the first argument and dispatches on English and
 * Russian aliases. Casting votes, starting votes and privilege edits go to the shared VoteManager,
 * while opening the menu and reloading settings go through the plugin. Admin subcommands are gated
 * by the rainnight.admin permission. A config change is written to the plugin config and saved,
 * then the weather listener is asked to reload its settings. onTabComplete suggests only the
 * English forms, filtered by what has been typed so far.
 */
package me.welverel.arclighttest;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;

/**
 * Registered as both executor and tab completer, so the subcommand words in onCommand and
 * onTabComplete must be kept in step by hand.
 */
public class VoteCommand implements CommandExecutor, TabCompleter {
    /**
     * Used for the config, the vote GUI and the weather listener.
     */
    private final SkipNightRainPlugin plugin;
    /**
     * Shared vote state; its activeRainVote and activeNightVote fields are read directly here.
     */
    private final VoteManager voteManager;

    public VoteCommand(SkipNightRainPlugin plugin, VoteManager voteManager) {
        this.plugin = plugin;
        this.voteManager = voteManager;
    }

    /**
     * Every path returns true, so Bukkit never prints the command's registered usage text; wrong
     * input is answered with a message or the help text instead.
     */
    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // A bare /vote opens the menu for players; the console has no inventory, so it gets the
        // help text.
        if (args.length == 0) {
            if (sender instanceof Player) {
                plugin.getVoteGUI().openVoteGUI((Player) sender);
            } else {
                sendHelp(sender);
            }
            return true;
        }

        // Subcommands are matched case-insensitively through this lowercasing, while second
        // arguments are compared with equalsIgnoreCase further down.
        String subCommand = args[0].toLowerCase();

        if ("status".equals(subCommand) || "статус".equals(subCommand)) {
            showVoteStatus(sender);
            return true;
        }

        if ("help".equals(subCommand) || "?".equals(subCommand) || "помощь".equals(subCommand)) {
            sendHelp(sender);
            return true;
        }

        if ("reload".equals(subCommand) || "перезагрузить".equals(subCommand)) {
            if (!sender.hasPermission("rainnight.admin")) {
                sender.sendMessage("§cНедостаточно прав.");
                return true;
            }
            // reloadConfig runs first so that, when reloadSettings is called, the listener can
            // read the reloaded file; the null check skips the listener if the plugin has none.
            plugin.reloadConfig();
            if (plugin.getWeatherListener() != null) {
                plugin.getWeatherListener().reloadSettings();
            }
            sender.sendMessage("§aКонфиг плагина перезагружен.");
            return true;
        }

        if ("gui".equals(subCommand) || "меню".equals(subCommand)) {
            if (!(sender instanceof Player)) {
                sender.sendMessage("§cТолько игрок может открыть меню.");
                return true;
            }
            plugin.getVoteGUI().openVoteGUI((Player) sender);
            return true;
        }

        if ("info".equals(subCommand) || "инфо".equals(subCommand)) {
            if (!(sender instanceof Player)) {
                sender.sendMessage("§cТолько игрок может посмотреть персональную информацию.");
                return true;
            }
            showInfo((Player) sender);
            return true;
        }

        // Yes and no share the type-resolution logic and differ only in which VoteManager method
        // is called at the end.
        if ("yes".equals(subCommand) || "за".equals(subCommand) || "no".equals(subCommand) || "против".equals(subCommand)) {
            if (!(sender instanceof Player)) {
                sender.sendMessage("§cТолько игроки могут голосовать.");
                return true;
            }

            // An explicit rain/night argument wins; when it is missing or not recognised, the
            // active vote is chosen automatically, e.g. "/vote yes" while only a night vote runs
            // resolves to NIGHT.
            VoteManager.VoteType voteType = resolveVoteType(args);
            if (voteType == null) {
                // A vote counts as active only when its field is non-null and not finished;
                // showVoteStatus uses the same test.
                boolean rainActive = voteManager.activeRainVote != null && !voteManager.activeRainVote.isFinished();
                boolean nightActive = voteManager.activeNightVote != null && !voteManager.activeNightVote.isFinished();
                // With both votes running there is no safe default, so the player is shown the two
                // explicit forms instead of casting a vote.
                if (rainActive && nightActive) {
                    sender.sendMessage("§eСейчас активны два голосования.");
                    sender.sendMessage("§7Используйте: §e/vote " + subCommand + " rain §7или §e/vote " + subCommand + " night");
                    return true;
                }
                if (rainActive) {
                    voteType = VoteManager.VoteType.RAIN;
                } else if (nightActive) {
                    voteType = VoteManager.VoteType.NIGHT;
                } else {
                    sender.sendMessage("§cСейчас нет активных голосований.");
                    return true;
                }
            }

            boolean success;
            if ("yes".equals(subCommand) || "за".equals(subCommand)) {
                success = voteManager.voteYes((Player) sender, voteType);
            } else {
                success = voteManager.voteNo((Player) sender, voteType);
            }

            // A false result from VoteManager is reported as there being no active vote of the
            // chosen type, which can happen when the player names a type explicitly.
            if (!success) {
                sender.sendMessage("§cАктивного голосования этого типа нет.");
            }
            return true;
        }

        if ("privilege".equals(subCommand) || "привилегия".equals(subCommand)) {
            handlePrivilege(sender, args);
            return true;
        }

        if ("config".equals(subCommand) || "настройки".equals(subCommand)) {
            handleConfig(sender, args);
            return true;
        }

        if ("start".equals(subCommand) || "старт".equals(subCommand)) {
            if (!sender.hasPermission("rainnight.admin")) {
                sender.sendMessage("§cНедостаточно прав.");
                return true;
            }
            // The vote is started in the sender's own world, so console senders are refused even
            // with the admin permission.
            if (!(sender instanceof Player)) {
                sender.sendMessage("§cКоманда доступна только в игре.");
                return true;
            }
            if (args.length < 2) {
                sender.sendMessage("§cИспользование: /vote start <rain|night>");
                return true;
            }

            Player player = (Player) sender;
            // Only the English words rain and night are accepted here, unlike yes/no, which also
            // take the Russian forms.
            if ("rain".equalsIgnoreCase(args[1])) {
                boolean started = voteManager.startRainVote(player.getWorld());
                // A false result from the start methods is reported as that vote type already
                // being active.
                sender.sendMessage(started ? "§aГолосование за отключение дождя запущено вручную." : "§cГолосование за дождь уже активно.");
                return true;
            }
            if ("night".equalsIgnoreCase(args[1])) {
                boolean started = voteManager.startNightVote(player.getWorld());
                sender.sendMessage(started ? "§aГолосование за пропуск ночи запущено вручную." : "§cГолосование за ночь уже активно.");
                return true;
            }

            sender.sendMessage("§cИспользование: /vote start <rain|night>");
            return true;
        }

        // Any unrecognised subcommand falls through to the help text.
        sendHelp(sender);
        return true;
    }

    /**
     * Returns null both when no second argument exists and when it is not a known type; the caller
     * treats the two cases the same way.
     */
    private VoteManager.VoteType resolveVoteType(String[] args) {
        if (args.length < 2) {
            return null;
        }
        if ("rain".equalsIgnoreCase(args[1]) || "дождь".equalsIgnoreCase(args[1])) {
            return VoteManager.VoteType.RAIN;
        }
        if ("night".equalsIgnoreCase(args[1]) || "ночь".equalsIgnoreCase(args[1])) {
            return VoteManager.VoteType.NIGHT;
        }
        return null;
    }

    /**
     * Admin-only privilege management; "list" needs just the action, while every other action also
     * needs a nickname in args[2].
     */
    private void handlePrivilege(CommandSender sender, String[] args) {
        if (!sender.hasPermission("rainnight.admin")) {
            sender.sendMessage("§cНедостаточно прав.");
            return;
        }
        if (args.length < 2) {
            sender.sendMessage("§cИспользование: /vote privilege <add|remove|list|setweight|clearweight> ...");
            return;
        }

        String action = args[1].toLowerCase();
        if ("list".equals(action) || "список".equals(action)) {
            // Each listed name is shown with getConfiguredWeight, so the output reflects the
            // stored weight for that name.
            List<String> list = voteManager.getPrivilegedPlayers();
            if (list.isEmpty()) {
                sender.sendMessage("§7Список привилегированных игроков пуст.");
                return;
            }
            sender.sendMessage("§eПривилегированные игроки:");
            for (String player : list) {
                sender.sendMessage("§7- §a" + player + " §7(вес: " + voteManager.getConfiguredWeight(player) + ")");
            }
            return;
        }

        if (args.length < 3) {
            sender.sendMessage("§cУкажите никнейм: /vote privilege " + action + " <ник>");
            return;
        }

        String nickname = args[2];
        if ("add".equals(action) || "добавить".equals(action)) {
            voteManager.addPrivilegedPlayer(nickname);
            sender.sendMessage("§aИгрок §e" + nickname + " §aдобавлен в привилегированные.");
            return;
        }
        // Removal also clears any personal weight for the nickname, so the two privilege settings
        // are dropped together.
        if ("remove".equals(action) || "удалить".equals(action)) {
            voteManager.removePrivilegedPlayer(nickname);
            voteManager.clearPrivilegedWeight(nickname);
            sender.sendMessage("§aИгрок §e" + nickname + " §aудален из привилегированных.");
            return;
        }
        // setweight and clearweight have no Russian aliases, unlike add, remove and list.
        if ("setweight".equals(action)) {
            if (args.length < 4) {
                sender.sendMessage("§cИспользование: /vote privilege setweight <ник> <вес>");
                return;
            }
            try {
                int weight = Integer.parseInt(args[3]);
                // Weights are limited to 1–20: "setweight Alex 25" is rejected with a message, and
                // "setweight Alex abc" is caught below as a NumberFormatException.
                if (weight < 1 || weight > 20) {
                    sender.sendMessage("§cВес должен быть от 1 до 20.");
                    return;
                }
                voteManager.setPrivilegedWeight(nickname, weight);
                sender.sendMessage("§aВес голоса игрока §e" + nickname + " §aустановлен: §e" + weight);
            } catch (NumberFormatException ex) {
                sender.sendMessage("§cВес должен быть числом.");
            }
            return;
        }
        if ("clearweight".equals(action)) {
            voteManager.clearPrivilegedWeight(nickname);
            sender.sendMessage("§aПерсональный вес игрока §e" + nickname + " §aсброшен.");
            return;
        }

        // Reached for unknown actions, and the nickname check above has already run, so "/vote
        // privilege foo" asks for a nickname before reporting that the action is unknown.
        sender.sendMessage("§cНеизвестное действие: " + action);
    }

    private void handleConfig(CommandSender sender, String[] args) {
        if (!sender.hasPermission("rainnight.admin")) {
            sender.sendMessage("§cНедостаточно прав.");
            return;
        }

        // The length check comes first so args[1] is only read when it exists; "/vote config"
        // alone therefore shows the settings.
        if (args.length == 1 || "show".equalsIgnoreCase(args[1]) || "показать".equalsIgnoreCase(args[1])) {
            sender.sendMessage("§6=== Настройки RainNight ===");
            // The defaults passed here match those shown nowhere else in this class except
            // showInfo's mode default, so the display reports them when a key is absent from the
            // file.
            sender.sendMessage("§7rain-vote.enabled: §e" + plugin.getConfig().getBoolean("rain-vote.enabled", true));
            sender.sendMessage("§7night-vote.enabled: §e" + plugin.getConfig().getBoolean("night-vote.enabled", true));
            sender.sendMessage("§7night-check-interval: §e" + plugin.getConfig().getInt("night-check-interval", 100));
            sender.sendMessage("§7voting.duration-seconds: §e" + plugin.getConfig().getInt("voting.duration-seconds", 12));
            sender.sendMessage("§7voting.decision.mode: §e" + plugin.getConfig().getString("voting.decision.mode", "voted_majority"));
            sender.sendMessage("§7voting.decision.tie-passes: §e" + plugin.getConfig().getBoolean("voting.decision.tie-passes", false));
            sender.sendMessage("§7voting.decision.allow-without-votes: §e" + plugin.getConfig().getBoolean("voting.decision.allow-without-votes", false));
            sender.sendMessage("§7privileged-vote-weight: §e" + plugin.getConfig().getInt("privileged-vote-weight", 2));
            return;
        }

        // Fewer than four arguments, or any second word other than set, drops to the usage message
        // at the end.
        if (args.length >= 4 && "set".equalsIgnoreCase(args[1])) {
            String key = args[2].toLowerCase();
            String value = args[3];

            // The catch below covers parseBoolean's IllegalArgumentException and also
            // NumberFormatException, which is a subclass, so "duration abc" reports the parse
            // message instead of throwing.
            try {
                if ("rain-enabled".equals(key)) {
                    plugin.getConfig().set("rain-vote.enabled", parseBoolean(value));
                } else if ("night-enabled".equals(key)) {
                    plugin.getConfig().set("night-vote.enabled", parseBoolean(value));
                } else if ("duration".equals(key)) {
                    // Durations are clamped rather than rejected: "duration 2" stores 5 and
                    // returns success.
                    plugin.getConfig().set("voting.duration-seconds", Math.max(5, Integer.parseInt(value)));
                } else if ("interval".equals(key)) {
                    // The check interval is clamped to at least 20, so "interval 1" stores 20.
                    plugin.getConfig().set("night-check-interval", Math.max(20, Integer.parseInt(value)));
                } else if ("mode".equals(key)) {
                    if (!"voted_majority".equalsIgnoreCase(value) && !"default_yes".equalsIgnoreCase(value)) {
                        sender.sendMessage("§cmode должен быть voted_majority или default_yes");
                        return;
                    }
                    // The case-insensitive check above lets "DEFAULT_YES" through, and lowercasing
                    // stores it in the form that config show and showInfo print.
                    plugin.getConfig().set("voting.decision.mode", value.toLowerCase());
                } else if ("tie-passes".equals(key)) {
                    plugin.getConfig().set("voting.decision.tie-passes", parseBoolean(value));
                } else if ("allow-without-votes".equals(key)) {
                    plugin.getConfig().set("voting.decision.allow-without-votes", parseBoolean(value));
                } else if ("default-weight".equals(key)) {
                    // The default privileged weight only has a lower bound of 1; unlike setweight
                    // it has no upper limit of 20.
                    plugin.getConfig().set("privileged-vote-weight", Math.max(1, Integer.parseInt(value)));
                } else {
                    sender.sendMessage("§cНеизвестный ключ: " + key);
                    return;
                }
            } catch (IllegalArgumentException ex) {
                sender.sendMessage("§cНеверное значение: " + ex.getMessage());
                return;
            }

            // Saving and reloading happen only after a successful set; every error branch returns
            // earlier, so a rejected value never reaches disk.
            plugin.saveConfig();
            if (plugin.getWeatherListener() != null) {
                plugin.getWeatherListener().reloadSettings();
            }
            sender.sendMessage("§aНастройка обновлена и сохранена.");
            return;
        }

        sender.sendMessage("§cИспользование: /vote config set <ключ> <значение>");
        sender.sendMessage("§7Ключи: rain-enabled, night-enabled, duration, interval, mode, tie-passes, allow-without-votes, default-weight");
    }

    /**
     * Accepts true/on/yes and false/off/no in any case; anything else throws so that handleConfig
     * reports an invalid value without saving.
     */
    private boolean parseBoolean(String value) {
        if ("true".equalsIgnoreCase(value) || "on".equalsIgnoreCase(value) || "yes".equalsIgnoreCase(value)) {
            return true;
        }
        if ("false".equalsIgnoreCase(value) || "off".equalsIgnoreCase(value) || "no".equalsIgnoreCase(value)) {
            return false;
        }
        throw new IllegalArgumentException("ожидается true/false");
    }

    /**
     * Prints the raw yesVotes and noVotes fields of each active vote and prints a single notice
     * when neither is running.
     */
    private void showVoteStatus(CommandSender sender) {
        boolean hasActiveVote = false;

        if (voteManager.activeRainVote != null && !voteManager.activeRainVote.isFinished()) {
            VoteManager.Vote vote = voteManager.activeRainVote;
            sender.sendMessage("§6[Дождь] §7За: §a" + vote.yesVotes + " §7| Против: §c" + vote.noVotes);
            hasActiveVote = true;
        }

        if (voteManager.activeNightVote != null && !voteManager.activeNightVote.isFinished()) {
            VoteManager.Vote vote = voteManager.activeNightVote;
            sender.sendMessage("§6[Ночь] §7За: §a" + vote.yesVotes + " §7| Против: §c" + vote.noVotes);
            hasActiveVote = true;
        }

        if (!hasActiveVote) {
            sender.sendMessage("§7Активных голосований нет.");
        }
    }

    private void showInfo(Player player) {
        // The effective weight comes from VoteManager, while the privilege flag is looked up by
        // the player's name.
        int weight = voteManager.getVoteWeight(player);
        boolean isPrivileged = voteManager.isPrivileged(player.getName());

        player.sendMessage("§6=== Информация о голосовании ===");
        player.sendMessage("§7Ваш вес голоса: §e" + weight);
        player.sendMessage("§7Привилегия: " + (isPrivileged ? "§aда" : "§cнет"));
        player.sendMessage("§7Режим голосования: §e" + plugin.getConfig().getString("voting.decision.mode", "voted_majority"));
    }

    private void sendHelp(CommandSender sender) {
        sender.sendMessage("§6=== Команды голосования ===");
        sender.sendMessage("§e/vote §7- открыть GUI");
        sender.sendMessage("§e/vote help §7- справка по командам");
        sender.sendMessage("§e/vote yes [rain|night] §7- голос за");
        sender.sendMessage("§e/vote no [rain|night] §7- голос против");
        sender.sendMessage("§e/vote status §7- статус активных голосований");
        sender.sendMessage("§e/vote info §7- ваш вес голоса");

        // Admin commands are listed only for senders holding the permission that those commands
        // check.
        if (sender.hasPermission("rainnight.admin")) {
            sender.sendMessage("§cАдмин:");
            sender.sendMessage("§e/vote reload");
            sender.sendMessage("§e/vote start <rain|night>");
            sender.sendMessage("§e/vote config show");
            sender.sendMessage("§e/vote config set <ключ> <значение>");
            sender.sendMessage("§e/vote privilege <add|remove|list|setweight|clearweight>");
        }
    }

    /**
     * args.length is the position of the word being completed, so length 1 completes the
     * subcommand, length 2 its first argument, and so on.
     */
    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        if (args.length == 1) {
            List<String> base = new ArrayList<>(Arrays.asList("yes", "no", "status", "info", "gui", "help"));
            if (sender.hasPermission("rainnight.admin")) {
                base.addAll(Arrays.asList("reload", "start", "config", "privilege"));
            }
            return filterPrefix(base, args[0]);
        }

        // Type suggestions for start are not permission-gated here, although running start still
        // needs the admin permission.
        if (args.length == 2 && ("yes".equalsIgnoreCase(args[0]) || "no".equalsIgnoreCase(args[0]) || "start".equalsIgnoreCase(args[0]))) {
            return filterPrefix(Arrays.asList("rain", "night"), args[1]);
        }

        if (args.length == 2 && "config".equalsIgnoreCase(args[0])) {
            if (!sender.hasPermission("rainnight.admin")) {
                return Collections.emptyList();
            }
            return filterPrefix(Arrays.asList("show", "set"), args[1]);
        }

        if (args.length == 3 && "config".equalsIgnoreCase(args[0]) && "set".equalsIgnoreCase(args[1])) {
            if (!sender.hasPermission("rainnight.admin")) {
                return Collections.emptyList();
            }
            return filterPrefix(Arrays.asList("rain-enabled", "night-enabled", "duration", "interval", "mode", "tie-passes", "allow-without-votes", "default-weight"), args[2]);
        }

        // Value suggestions exist only for mode and the four boolean keys; numeric keys fall
        // through to the empty list at the end.
        if (args.length == 4 && "config".equalsIgnoreCase(args[0]) && "set".equalsIgnoreCase(args[1])) {
            if (!sender.hasPermission("rainnight.admin")) {
                return Collections.emptyList();
            }
            if ("mode".equalsIgnoreCase(args[2])) {
                return filterPrefix(Arrays.asList("voted_majority", "default_yes"), args[3]);
            }
            if ("rain-enabled".equalsIgnoreCase(args[2]) || "night-enabled".equalsIgnoreCase(args[2])
                    || "tie-passes".equalsIgnoreCase(args[2]) || "allow-without-votes".equalsIgnoreCase(args[2])) {
                return filterPrefix(Arrays.asList("true", "false"), args[3]);
            }
        }

        if (args.length == 2 && "privilege".equalsIgnoreCase(args[0])) {
            if (!sender.hasPermission("rainnight.admin")) {
                return Collections.emptyList();
            }
            return filterPrefix(Arrays.asList("add", "remove", "list", "setweight", "clearweight"), args[1]);
        }

        // Any position or subcommand not covered above gets no suggestions.
        return Collections.emptyList();
    }

    /**
     * Keeps the entries that start with the prefix, ignoring case; an empty prefix keeps all of
     * them, and "st" keeps status and start.
     */
    private List<String> filterPrefix(List<String> source, String prefix) {
        List<String> out = new ArrayList<>();
        for (String s : source) {
            if (s.toLowerCase().startsWith(prefix.toLowerCase())) {
                out.add(s);
            }
        }
        return out;
    }
}
