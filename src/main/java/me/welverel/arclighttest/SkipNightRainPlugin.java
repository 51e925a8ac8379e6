package me.welverel.arclighttest;

import org.bukkit.command.PluginCommand;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Главный класс плагина голосования за пропуск ночи и дождя
 */
public class SkipNightRainPlugin extends JavaPlugin {
    // Менеджер голосований
    private VoteManager voteManager;
    
    // Слушатель погоды для проверки дождя
    private WeatherVoteListener weatherListener;
    
    // GUI для голосования
    private VoteGUI voteGUI;
    
    // Слушатель для GUI
    private VoteGUIListener voteGUIListener;
    
    // Слушатель для отладки сна
    private SleepDebugListener sleepDebugListener;
    
    /**
     * Construction order matters: VoteGUI and VoteCommand take voteManager, and VoteGUIListener
     * takes voteGUI, so each is built before whatever receives it.
     */
    @Override
    public void onEnable() {
        try {
            // Сохраняем конфиг по умолчанию
            saveDefaultConfig();
            
            // Инициализируем менеджер голосований
            voteManager = new VoteManager(this);
            
            // Инициализируем GUI
            voteGUI = new VoteGUI(this, voteManager);
            voteGUIListener = new VoteGUIListener(this, voteGUI);
            
            // Регистрируем команду vote
            VoteCommand voteCommand = new VoteCommand(this, voteManager);
            // getCommand returns null when "vote" is not declared in plugin.yml. The plugin then
            // keeps running without the command instead of failing.
            PluginCommand voteCmd = getCommand("vote");
            if (voteCmd != null) {
                voteCmd.setExecutor(voteCommand);
                voteCmd.setTabCompleter(voteCommand);
            } else {
                getLogger().warning("Команда 'vote' не найдена в plugin.yml! Проверьте конфигурацию плагина.");
            }
            
            // Регистрируем слушатель проверки дождя
            weatherListener = new WeatherVoteListener(this, voteManager);
            getServer().getPluginManager().registerEvents(weatherListener, this);
            
            // Регистрируем слушатель GUI
            getServer().getPluginManager().registerEvents(voteGUIListener, this);
            
            // Регистрируем слушатель отладки сна
            sleepDebugListener = new SleepDebugListener(this);
            getServer().getPluginManager().registerEvents(sleepDebugListener, this);
            
            getLogger().info("Плагин голосования за пропуск ночи и дождя включен!");
        } catch (Exception e) {
            getLogger().severe("КРИТИЧЕСКАЯ ОШИБКА при загрузке плагина: " + e.getMessage());
            e.printStackTrace();
            getServer().getPluginManager().disablePlugin(this);
        }
    }
    
    @Override
    public void onDisable() {
        // Останавливаем задачу проверки ночи
        if (weatherListener != null) {
            // The null check covers an onEnable that failed before the weather listener was
            // created.
            weatherListener.stopNightCheckTask();
        }
        
        getLogger().info("Плагин голосования за пропуск ночи и дождя выключен!");
    }
    
    /**
     * Получает менеджер голосований
     * @return VoteManager
     */
    public VoteManager getVoteManager() {
        // Returns null if onEnable failed before this field was assigned. The same holds for the
        // getters below.
        return voteManager;
    }
    
    /**
     * Получает слушатель погоды
     * @return WeatherVoteListener
     */
    public WeatherVoteListener getWeatherListener() {
        return weatherListener;
    }
    
    /**
     * Получает GUI для голосования
     * @return VoteGUI
     */
    public VoteGUI getVoteGUI() {
        return voteGUI;
    }
}
