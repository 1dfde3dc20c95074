// Stand-in for Minecraft's ParticleTypes (not served here): the particle kinds the mod sends.
package net.minecraft.core.particles;

public enum ParticleTypes {
    END_ROD, SOUL_FIRE_FLAME, TOTEM_OF_UNDYING
}
