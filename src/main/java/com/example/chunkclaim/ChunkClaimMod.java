package com.example.chunkclaim;

import com.example.chunkclaim.command.ClaimCommand;
import com.example.chunkclaim.data.ClaimManager;
import com.example.chunkclaim.events.ClaimProtectionEvents;

import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.server.ServerStartingEvent;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Einstiegspunkt der Mod. Der Loader ruft den Konstruktor einmal auf; er haengt Schutz-Events,
 * Befehle und das Laden der Claims beim Serverstart an den NeoForge-Bus.
 */
@Mod("chunkclaim")
public final class ChunkClaimMod {
    public static final Logger LOGGER = LoggerFactory.getLogger("chunkclaim");

    public ChunkClaimMod() {
        NeoForge.EVENT_BUS.register(new ClaimProtectionEvents());
        NeoForge.EVENT_BUS.addListener(RegisterCommandsEvent.class, event -> ClaimCommand.register(event.getDispatcher()));
        NeoForge.EVENT_BUS.addListener(ServerStartingEvent.class, event -> ClaimManager.getInstance().load(event.getServer()));
    }
}
