/*
 * Builds inventory menus for the rain and night votes held by the VoteManager and turns clicks in
 * them into votes. openVoteGUI reads both active votes and opens a one-row menu for whichever one
 * is still unfinished, or a three-row menu when both are. handleClick later tells the menus apart
 * only by their colour-stripped titles and maps fixed slot numbers back to a yes or no vote for
 * RAIN or NIGHT. The titles and slot positions used in the open methods must therefore stay in
 * step with it. A successful vote closes the menu one tick later through the scheduler.
 */
package me.welverel.arclighttest;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

/**
 * GUI для голосования
 */
public class VoteGUI {
    /**
     * Used only as the owner of the delayed close task scheduled in closeGUI.
     */
    private final SkipNightRainPlugin plugin;
    /**
     * Source of the rain and night votes, read directly through its activeRainVote and
     * activeNightVote fields on every open and every click.
     */
    private final VoteManager voteManager;
    
    public VoteGUI(SkipNightRainPlugin plugin, VoteManager voteManager) {
        this.plugin = plugin;
        this.voteManager = voteManager;
    }
    
    /**
     * Открывает GUI для голосования
     */
    public void openVoteGUI(Player player) {
        VoteManager.Vote rainVote = voteManager.activeRainVote;
        VoteManager.Vote nightVote = voteManager.activeNightVote;
        
        // Проверяем, есть ли активные голосования
        boolean hasRainVote = rainVote != null && !rainVote.isFinished();
        boolean hasNightVote = nightVote != null && !nightVote.isFinished();
        
        // A vote counts as open only when it exists and isFinished returns false; with neither
        // open, the player gets a message and no menu is shown.
        if (!hasRainVote && !hasNightVote) {
            player.sendMessage("§cСейчас нет активных голосований!");
            return;
        }
        
        // Если есть оба голосования, показываем объединенный GUI
        if (hasRainVote && hasNightVote) {
            // With both votes open, one 27-slot menu holds both sections instead of two separate
            // menus.
            openCombinedGUI(player, rainVote, nightVote);
        } else if (hasRainVote) {
            openRainGUI(player, rainVote);
        } else if (hasNightVote) {
            openNightGUI(player, nightVote);
        }
    }
    
    /**
     * Открывает GUI для голосования за дождь
     */
    private void openRainGUI(Player player, VoteManager.Vote rainVote) {
        // Stripped of colour, this title contains "Дождь" but not "Ночь", which is how handleClick
        // recognises the rain-only menu.
        Inventory gui = Bukkit.createInventory(null, 9, "§bГолосование: Дождь");
        
        // Стеклянные панели для оформления
        ItemStack glass = createItem(resolveMaterial("GRAY_STAINED_GLASS_PANE", "STAINED_GLASS_PANE", "THIN_GLASS"), " ", null);
        // Every slot is filled with the same pane first, so only slots 2, 4 and 6 are overwritten
        // below and the rest stay as decoration.
        for (int i = 0; i < 9; i++) {
            gui.setItem(i, glass);
        }
        
        // Текущий голос игрока (null, если еще не голосовал)
        Boolean playerVote = rainVote.votes.get(player.getUniqueId());
        // The map yields null for a player who has not voted. Every later use of playerVote as a
        // boolean sits behind hasVoted, so it is never unboxed while null.
        boolean hasVoted = playerVote != null;
        
        // Информация о голосовании
        List<String> infoLore = new ArrayList<>();
        infoLore.add("§7Отключить дождь?");
        infoLore.add("");
        // The counts are copied into the lore when the menu opens and are not refreshed while it
        // stays open.
        infoLore.add("§aЗа: §f" + rainVote.yesVotes);
        infoLore.add("§cПротив: §f" + rainVote.noVotes);
        if (hasVoted) {
            infoLore.add("");
            infoLore.add(playerVote ? "§a✓ Вы проголосовали ЗА" : "§c✓ Вы проголосовали ПРОТИВ");
        }
        ItemStack info = createItem(Material.WATER_BUCKET, "§6Голосование: Отключить дождь", infoLore);
        gui.setItem(4, info);
        
        // Кнопка "ЗА" - выделяется, если игрок проголосовал "ЗА"
        ItemStack yes = createItem(
            hasVoted && playerVote ? resolveMaterial("LIME_CONCRETE", "WOOL") : resolveMaterial("LIME_WOOL", "WOOL"),
            "§a§lЗА",
            Arrays.asList("§7Нажмите чтобы проголосовать ЗА")
        );
        // Slot 2 is the slot handleClick reads as a yes vote in a one-row menu, and concrete marks
        // the player's current choice. If neither concrete nor the coloured wool name is known,
        // both branches resolve to WOOL and the two states look alike.
        gui.setItem(2, yes);
        
        // Кнопка "ПРОТИВ" - выделяется, если игрок проголосовал "ПРОТИВ"
        ItemStack no = createItem(
            hasVoted && !playerVote ? resolveMaterial("RED_CONCRETE", "WOOL") : resolveMaterial("RED_WOOL", "WOOL"),
            "§c§lПРОТИВ",
            Arrays.asList("§7Нажмите чтобы проголосовать ПРОТИВ")
        );
        // Slot 6 is the slot handleClick reads as a no vote.
        gui.setItem(6, no);
        
        player.openInventory(gui);
    }
    
    /**
     * Открывает GUI для голосования за ночь
     */
    private void openNightGUI(Player player, VoteManager.Vote nightVote) {
        // Stripped of colour, this title contains "Ночь" and not "Дождь", so handleClick treats it
        // as night-only and accepts slots 2 and 6 for the NIGHT vote.
        Inventory gui = Bukkit.createInventory(null, 9, "§9Голосование: Ночь");
        
        // Стеклянные панели для оформления
        ItemStack glass = createItem(resolveMaterial("GRAY_STAINED_GLASS_PANE", "STAINED_GLASS_PANE", "THIN_GLASS"), " ", null);
        for (int i = 0; i < 9; i++) {
            gui.setItem(i, glass);
        }
        
        // Текущий голос игрока (null, если еще не голосовал)
        Boolean playerVote = nightVote.votes.get(player.getUniqueId());
        boolean hasVoted = playerVote != null;
        
        // Информация о голосовании
        List<String> infoLore = new ArrayList<>();
        infoLore.add("§7Пропустить ночь?");
        infoLore.add("");
        infoLore.add("§aЗа: §f" + nightVote.yesVotes);
        infoLore.add("§cПротив: §f" + nightVote.noVotes);
        if (hasVoted) {
            infoLore.add("");
            infoLore.add(playerVote ? "§a✓ Вы проголосовали ЗА" : "§c✓ Вы проголосовали ПРОТИВ");
        }
        // CLOCK is tried first, and WATCH only if CLOCK is not a known material name.
        ItemStack info = createItem(resolveMaterial("CLOCK", "WATCH"), "§6Голосование: Пропустить ночь", infoLore);
        gui.setItem(4, info);
        
        // Кнопка "ЗА" - выделяется, если игрок проголосовал "ЗА"
        ItemStack yes = createItem(
            hasVoted && playerVote ? resolveMaterial("LIME_CONCRETE", "WOOL") : resolveMaterial("LIME_WOOL", "WOOL"),
            "§a§lЗА",
            Arrays.asList("§7Нажмите чтобы проголосовать ЗА")
        );
        gui.setItem(2, yes);
        
        // Кнопка "ПРОТИВ" - выделяется, если игрок проголосовал "ПРОТИВ"
        ItemStack no = createItem(
            hasVoted && !playerVote ? resolveMaterial("RED_CONCRETE", "WOOL") : resolveMaterial("RED_WOOL", "WOOL"),
            "§c§lПРОТИВ",
            Arrays.asList("§7Нажмите чтобы проголосовать ПРОТИВ")
        );
        gui.setItem(6, no);
        
        player.openInventory(gui);
    }
    
    /**
     * Открывает объединенный GUI для обоих голосований
     */
    private void openCombinedGUI(Player player, VoteManager.Vote rainVote, VoteManager.Vote nightVote) {
        // The menu has three rows of nine. Rain uses slots 2, 4 and 6 of the top row, night uses
        // 20, 22 and 24 (18 plus the same offsets) of the bottom row, and the middle row is
        // decoration only.
        Inventory gui = Bukkit.createInventory(null, 27, "§6Голосование");
        
        // Стеклянные панели для оформления
        ItemStack glass = createItem(resolveMaterial("GRAY_STAINED_GLASS_PANE", "STAINED_GLASS_PANE", "THIN_GLASS"), " ", null);
        for (int i = 0; i < 27; i++) {
            gui.setItem(i, glass);
        }
        
        // Секция для дождя (сверху)
        Boolean playerRainVote = rainVote.votes.get(player.getUniqueId());
        // Each vote is looked up separately, so a player who voted in one vote but not the other
        // sees each section reflect its own state.
        boolean hasRainVoted = playerRainVote != null;
        
        // Информация о голосовании за дождь
        List<String> rainInfoLore = new ArrayList<>();
        rainInfoLore.add("§7Отключить дождь?");
        rainInfoLore.add("");
        rainInfoLore.add("§aЗа: §f" + rainVote.yesVotes);
        rainInfoLore.add("§cПротив: §f" + rainVote.noVotes);
        if (hasRainVoted) {
            rainInfoLore.add("");
            rainInfoLore.add(playerRainVote ? "§a✓ Вы проголосовали ЗА" : "§c✓ Вы проголосовали ПРОТИВ");
        }
        ItemStack rainInfo = createItem(Material.WATER_BUCKET, "§bГолосование: Дождь", rainInfoLore);
        gui.setItem(4, rainInfo);
        
        // Кнопка "ЗА дождь" - выделяется, если игрок проголосовал "ЗА"
        ItemStack rainYes = createItem(
            hasRainVoted && playerRainVote ? resolveMaterial("LIME_CONCRETE", "WOOL") : resolveMaterial("LIME_WOOL", "WOOL"),
            "§a§lЗА дождь",
            Arrays.asList("§7Нажмите чтобы проголосовать ЗА")
        );
        // These are the same slots 2 and 6 as in the rain-only menu, so handleClick shares one
        // rain check for both layouts.
        gui.setItem(2, rainYes);
        
        // Кнопка "ПРОТИВ дождь" - выделяется, если игрок проголосовал "ПРОТИВ"
        ItemStack rainNo = createItem(
            hasRainVoted && !playerRainVote ? resolveMaterial("RED_CONCRETE", "WOOL") : resolveMaterial("RED_WOOL", "WOOL"),
            "§c§lПРОТИВ дождь",
            Arrays.asList("§7Нажмите чтобы проголосовать ПРОТИВ")
        );
        gui.setItem(6, rainNo);
        
        // Секция для ночи (снизу)
        Boolean playerNightVote = nightVote.votes.get(player.getUniqueId());
        boolean hasNightVoted = playerNightVote != null;
        
        // Информация о голосовании за ночь
        List<String> nightInfoLore = new ArrayList<>();
        nightInfoLore.add("§7Пропустить ночь?");
        nightInfoLore.add("");
        nightInfoLore.add("§aЗа: §f" + nightVote.yesVotes);
        nightInfoLore.add("§cПротив: §f" + nightVote.noVotes);
        if (hasNightVoted) {
            nightInfoLore.add("");
            nightInfoLore.add(playerNightVote ? "§a✓ Вы проголосовали ЗА" : "§c✓ Вы проголосовали ПРОТИВ");
        }
        ItemStack nightInfo = createItem(resolveMaterial("CLOCK", "WATCH"), "§9Голосование: Ночь", nightInfoLore);
        gui.setItem(22, nightInfo);
        
        // Кнопка "ЗА ночь" - выделяется, если игрок проголосовал "ЗА"
        ItemStack nightYes = createItem(
            hasNightVoted && playerNightVote ? resolveMaterial("LIME_CONCRETE", "WOOL") : resolveMaterial("LIME_WOOL", "WOOL"),
            "§a§lЗА ночь",
            Arrays.asList("§7Нажмите чтобы проголосовать ЗА")
        );
        // Slots 20 and 24 are read as night votes only when the title identified the combined
        // menu; in the night-only menu the same buttons sit at 2 and 6.
        gui.setItem(20, nightYes);
        
        // Кнопка "ПРОТИВ ночь" - выделяется, если игрок проголосовал "ПРОТИВ"
        ItemStack nightNo = createItem(
            hasNightVoted && !playerNightVote ? resolveMaterial("RED_CONCRETE", "WOOL") : resolveMaterial("RED_WOOL", "WOOL"),
            "§c§lПРОТИВ ночь",
            Arrays.asList("§7Нажмите чтобы проголосовать ПРОТИВ")
        );
        gui.setItem(24, nightNo);
        
        player.openInventory(gui);
    }
    
    /**
     * Создает ItemStack с заданным типом, названием и описанием
     */
    private ItemStack createItem(Material material, String name, List<String> lore) {
        // When getItemMeta yields null, the stack is returned plain, without a name or lore.
        ItemStack item = new ItemStack(material);
        ItemMeta meta = item.getItemMeta();
        if (meta != null) {
            meta.setDisplayName(name);
            // Null or empty lore is skipped, so the glass panes carry no lore lines.
            if (lore != null && !lore.isEmpty()) {
                meta.setLore(lore);
            }
            // getItemMeta hands back a copy, so the name and lore reach the stack only once the
            // meta is set back here.
            item.setItemMeta(meta);
        }
        return item;
    }

    /**
     * Выбирает существующий Material из списка кандидатов с поддержкой старых версий
     */
    private Material resolveMaterial(String... candidates) {
        // Candidates are tried in order and the first name matchMaterial recognises wins. For
        // example, on a server that knows GRAY_STAINED_GLASS_PANE, the other two names are never
        // tried. Null entries are skipped.
        for (String candidate : candidates) {
            if (candidate == null) continue;
            Material material = Material.matchMaterial(candidate);
            if (material != null) {
                return material;
            }
        }
        // If no candidate matches, STONE fills the slot instead of failing.
        return Material.STONE;
    }
    
    /**
     * Обрабатывает клик в GUI
     * @return всегда true
     */
    public boolean handleClick(Player player, int slot) {
        // Vote state is reread at click time, so a vote that finished after the menu opened no
        // longer accepts clicks, even though its buttons are still shown.
        VoteManager.Vote rainVote = voteManager.activeRainVote;
        VoteManager.Vote nightVote = voteManager.activeNightVote;
        
        boolean hasRainVote = rainVote != null && !rainVote.isFinished();
        boolean hasNightVote = nightVote != null && !nightVote.isFinished();
        
        // This is the title of whatever inventory the player has open, not necessarily one built
        // here.
        String title = player.getOpenInventory().getTitle();
        // Убираем цветовые коды для надежной проверки
        String cleanTitle = ChatColor.stripColor(title);
        
        // "Голосование: Дождь" gives isRainOnly and "Голосование: Ночь" gives isNightOnly. Plain
        // "Голосование" contains neither keyword, so only isCombined is true. Any other open
        // inventory whose stripped title contains "Голосование" but neither keyword is also read
        // as combined.
        boolean isRainOnly = cleanTitle.contains("Дождь") && !cleanTitle.contains("Ночь");
        boolean isNightOnly = cleanTitle.contains("Ночь") && !cleanTitle.contains("Дождь");
        boolean isCombined = cleanTitle.contains("Голосование") && !isRainOnly && !isNightOnly;
        
        // Обработка кликов по голосованию за дождь
        if (hasRainVote) {
            // Rain is checked first. Its slots 2 and 6 do not clash with the night slots 20 and 24
            // in the combined menu. In the night-only menu neither rain flag is set, so slots 2
            // and 6 fall through to the night checks.
            if ((isRainOnly || isCombined) && slot == 2) {
                // Клик на "ЗА" дождь
                boolean voted = voteManager.voteYes(player, VoteManager.VoteType.RAIN);
                // The menu closes only when voteYes returns true; on false it stays open.
                if (voted) {
                    closeGUI(player);
                }
                return true;
            } else if ((isRainOnly || isCombined) && slot == 6) {
                // Клик на "ПРОТИВ" дождь
                boolean voted = voteManager.voteNo(player, VoteManager.VoteType.RAIN);
                if (voted) {
                    closeGUI(player);
                }
                return true;
            }
        }
        
        // Обработка кликов по голосованию за ночь
        if (hasNightVote) {
            // These are the same slots as in the rain-only menu, kept apart purely by isNightOnly.
            if (isNightOnly && slot == 2) {
                // Клик на "ЗА" ночь (отдельный GUI)
                boolean voted = voteManager.voteYes(player, VoteManager.VoteType.NIGHT);
                if (voted) {
                    closeGUI(player);
                }
                return true;
            } else if (isNightOnly && slot == 6) {
                // Клик на "ПРОТИВ" ночь (отдельный GUI)
                boolean voted = voteManager.voteNo(player, VoteManager.VoteType.NIGHT);
                if (voted) {
                    closeGUI(player);
                }
                return true;
            } else if (isCombined && slot == 20) {
                // Клик на "ЗА ночь" в комбинированном GUI
                boolean voted = voteManager.voteYes(player, VoteManager.VoteType.NIGHT);
                if (voted) {
                    closeGUI(player);
                }
                return true;
            } else if (isCombined && slot == 24) {
                // Клик на "ПРОТИВ ночь" в комбинированном GUI
                boolean voted = voteManager.voteNo(player, VoteManager.VoteType.NIGHT);
                if (voted) {
                    closeGUI(player);
                }
                return true;
            }
        }
        
        // Clicks on glass, on the info items or on a vote that is no longer open also end here
        // with true, so the result does not tell a cast vote from a miss.
        return true;
    }
    
    /**
     * Закрывает GUI для игрока
     */
    private void closeGUI(Player player) {
        // Closing is deferred by one tick, so it runs after the current click handling has
        // returned rather than inside it.
        Bukkit.getScheduler().runTaskLater(plugin, () -> {
            // The player may leave during that tick, so the inventory is closed only while they
            // are still online.
            if (player.isOnline()) {
                player.closeInventory();
            }
        }, 1L);
    }
}
