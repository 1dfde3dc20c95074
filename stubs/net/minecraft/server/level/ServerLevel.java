// Stand-in for Minecraft's ServerLevel (not served here): particles are printed for the player they go to.
package net.minecraft.server.level;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.Level;

public class ServerLevel extends Level {
    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension) {
        super(server, dimension);
    }

    public boolean sendParticles(ServerPlayer player, ParticleTypes type, boolean force, double x, double y, double z,
            int count, double xDist, double yDist, double zDist, double speed) {
        player.print("particle " + type + " " + x + " " + y + " " + z);
        return true;
    }
}
