// Stand-in for the Bukkit API (org.bukkit.Material): the modern item names that the plugin uses, and no legacy ones.
package org.bukkit;

import java.util.Locale;

public enum Material {
    STONE, WATER_BUCKET, CLOCK, GRAY_STAINED_GLASS_PANE, LIME_WOOL, RED_WOOL, LIME_CONCRETE, RED_CONCRETE;

    /** Matches "minecraft:red_wool", "red wool" or "RED_WOOL"; null for a name this server lacks. */
    public static Material matchMaterial(String name) {
        String key = name.toUpperCase(Locale.ROOT).replaceFirst("^MINECRAFT:", "").replaceAll("[\\s-]+", "_");
        for (Material material : values()) {
            if (material.name().equals(key)) {
                return material;
            }
        }
        return null;
    }
}
