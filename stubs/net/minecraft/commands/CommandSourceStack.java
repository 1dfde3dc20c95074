// Stand-in for Minecraft's CommandSourceStack (not served here): who runs a command, where, with which permission.
package net.minecraft.commands;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.function.Supplier;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

public class CommandSourceStack {
    private final MinecraftServer server;
    private final ServerLevel level;
    private final ServerPlayer player;
    private final int permissionLevel;

    public CommandSourceStack(MinecraftServer server, ServerLevel level, ServerPlayer player, int permissionLevel) {
        this.server = server;
        this.level = level;
        this.player = player;
        this.permissionLevel = permissionLevel;
    }

    public ServerPlayer getPlayerOrException() throws CommandSyntaxException {
        if (player == null) {
            throw new CommandSyntaxException("A player is required to run this command here");
        }
        return player;
    }

    public ServerLevel getLevel() {
        return level;
    }

    public MinecraftServer getServer() {
        return server;
    }

    public boolean hasPermission(int level) {
        return permissionLevel >= level;
    }

    public void sendFailure(Component message) {
        send(message);
    }

    /** With broadcast, the other online operators see it too, as "[Name: text]". */
    public void sendSuccess(Supplier<Component> supplier, boolean broadcast) {
        Component message = supplier.get();
        send(message);
        if (!broadcast) {
            return;
        }
        String name = player == null ? "Server" : player.getName().getString();
        // The console gets no copy here; vanilla also logs a player's broadcast to the console
        // when the logAdminCommands gamerule is on.
        for (ServerPlayer other : server.getPlayerList().getPlayers()) {
            if (other != player && other.hasPermissions(2)) {
                other.sendSystemMessage(Component.literal("[" + name + ": " + message.getString() + "]"));
            }
        }
    }

    private void send(Component message) {
        if (player != null) {
            player.sendSystemMessage(message);
        } else {
            server.sendSystemMessage(message);
        }
    }
}
