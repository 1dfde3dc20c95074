// Stand-in for Minecraft's player connection (not served here): prints the title texts it is sent.
package net.minecraft.server.network;

import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientboundSetSubtitleTextPacket;
import net.minecraft.network.protocol.game.ClientboundSetTitleTextPacket;
import net.minecraft.server.level.ServerPlayer;

public class ServerGamePacketListenerImpl {
    private final ServerPlayer player;

    public ServerGamePacketListenerImpl(ServerPlayer player) {
        this.player = player;
    }

    public void send(Packet packet) {
        // Other packets are dropped here; Minecraft sends every packet to the client.
        if (packet instanceof ClientboundSetTitleTextPacket title) {
            player.print("title: " + title.text().getString());
        } else if (packet instanceof ClientboundSetSubtitleTextPacket subtitle) {
            player.print("subtitle: " + subtitle.text().getString());
        }
    }
}
