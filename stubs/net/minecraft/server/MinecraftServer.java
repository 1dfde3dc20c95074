// Stand-in for Minecraft's MinecraftServer (not served here): the world folder, levels, players and console output.
package net.minecraft.server;

import java.io.PrintStream;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.players.GameProfileCache;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.level.storage.LevelResource;

public class MinecraftServer {
    private final Path worldFolder;
    private final PrintStream out;
    private final Map<String, ServerLevel> levels = new HashMap<>();
    private final PlayerList playerList = new PlayerList();
    private final GameProfileCache profileCache = new GameProfileCache();

    public MinecraftServer(Path worldFolder, PrintStream out) {
        this.worldFolder = worldFolder;
        this.out = out;
    }

    public Path getWorldPath(LevelResource resource) {
        return worldFolder.resolve(resource.getId());
    }

    /** The level of a dimension such as "minecraft:the_nether", made when it is first named. */
    public ServerLevel getLevel(String dimension) {
        // Any name gets a new level here; Minecraft's getLevel takes a ResourceKey and gives null
        // for a dimension it lacks.
        return levels.computeIfAbsent(dimension, id -> new ServerLevel(this, new ResourceKey<>(new ResourceLocation(id))));
    }

    public ServerLevel overworld() {
        return getLevel("minecraft:overworld");
    }

    public PlayerList getPlayerList() {
        return playerList;
    }

    public GameProfileCache getProfileCache() {
        return profileCache;
    }

    /** The console: permission level 4 in the overworld, no player. */
    public CommandSourceStack createCommandSourceStack() {
        return new CommandSourceStack(this, overworld(), null, 4);
    }

    public void sendSystemMessage(Component message) {
        // Printed to the given stream here; Minecraft writes it to its log.
        print("Server", message.getString());
    }

    public void print(String receiver, String text) {
        out.println("[" + receiver + "] " + text);
    }
}
