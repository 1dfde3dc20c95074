// Stand-in for Minecraft's ServerPlayer (not served here): what reaches the player is printed as "[NAME] text".
package net.minecraft.server.level;

import com.mojang.authlib.GameProfile;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.entity.player.Player;

public class ServerPlayer extends Player {
    public final ServerGamePacketListenerImpl connection = new ServerGamePacketListenerImpl(this);

    public ServerPlayer(ServerLevel level, GameProfile profile, int permissionLevel) {
        super(level, profile, permissionLevel);
    }

    public ServerLevel serverLevel() {
        return (ServerLevel) level();
    }

    public CommandSourceStack createCommandSourceStack() {
        return new CommandSourceStack(getServer(), serverLevel(), this, permissionLevel);
    }

    @Override
    public void sendSystemMessage(Component message) {
        // Printed on the server's stream here; Minecraft instead sends the message to the player's
        // client.
        print(message.getString());
    }

    public void print(String text) {
        getServer().print(getName().getString(), text);
    }
}
