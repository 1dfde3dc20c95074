// Stand-in for Minecraft's ChatFormatting (not served here): the formats the mod names.
package net.minecraft;

public enum ChatFormatting {
    YELLOW, RED, GREEN, GRAY, DARK_GRAY, AQUA, BLUE, GOLD, LIGHT_PURPLE, BOLD
}
