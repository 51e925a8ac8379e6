// Stand-in for the Bukkit API (org.bukkit.ChatColor): only the colour-code stripping that the plugin calls.
package org.bukkit;

import java.util.regex.Pattern;

public enum ChatColor {
    ;

    private static final Pattern COLOR_CODE = Pattern.compile("(?i)§[0-9A-FK-ORX]");

    public static String stripColor(String input) {
        return input == null ? null : COLOR_CODE.matcher(input).replaceAll("");
    }
}
