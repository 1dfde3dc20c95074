// Stand-in host, not the game's server: loads the mod as the NeoForge loader does and turns typed
// lines into the events and commands a server would raise. Argument: the world folder (default "world").
package net.minecraft.server;

import com.example.chunkclaim.ChunkClaimMod;
import com.mojang.authlib.GameProfile;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.ICancellableEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.level.BlockEvent;
import net.neoforged.neoforge.event.level.ExplosionEvent;
import net.neoforged.neoforge.event.server.ServerStartingEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

public final class Main {
    /** The loader constructs a mod once per JVM; a second construction would register its listeners twice. */
    private static boolean modLoaded;

    /**
     * Takes just a folder path; Minecraft's Main parses named options such as --world and --nogui.
     */
    public static void main(String[] args) throws IOException {
        run(Path.of(args.length > 0 ? args[0] : "world"),
                new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8)),
                new PrintStream(System.out, true, StandardCharsets.UTF_8));
    }

    /** Reads lines until "stop" or the end of input; after each line every online player ticks once. */
    public static void run(Path world, BufferedReader in, PrintStream out) throws IOException {
        MinecraftServer server = new MinecraftServer(world, out);
        if (!modLoaded) {
            modLoaded = true;
            new ChunkClaimMod();
        }
        CommandDispatcher<CommandSourceStack> dispatcher = new CommandDispatcher<>();
        NeoForge.EVENT_BUS.post(new RegisterCommandsEvent(dispatcher));
        NeoForge.EVENT_BUS.post(new ServerStartingEvent(server));
        for (String line = in.readLine(); line != null && !line.trim().equals("stop"); line = in.readLine()) {
            try {
                handle(server, dispatcher, line.trim());
            } catch (RuntimeException e) {
                server.print("Server", "cannot run \"" + line + "\": " + e);
            }
            // Players tick once per input line here, not on the game's twenty-per-second clock.
            for (ServerPlayer player : List.copyOf(server.getPlayerList().getPlayers())) {
                NeoForge.EVENT_BUS.post(new PlayerTickEvent.Post(player));
            }
        }
    }

    private static void handle(MinecraftServer server, CommandDispatcher<CommandSourceStack> dispatcher, String line) {
        if (line.isEmpty()) {
            return;
        }
        String[] w = line.split("\\s+");
        if (line.startsWith("/")) {
            command(dispatcher, line.substring(1), server.createCommandSourceStack());
            return;
        }
        switch (w[0]) {
            case "join" -> join(server, w[1], w.length > 2 && w[2].equals("op"));
            case "leave" -> server.getPlayerList().getPlayers().remove(player(server, w[1]));
            case "explode" -> explode(server, w);
            default -> {
                ServerPlayer player = player(server, w[0]);
                String rest = line.substring(w[0].length()).trim();
                if (rest.startsWith("/")) {
                    command(dispatcher, rest.substring(1), player.createCommandSourceStack());
                    return;
                }
                BlockPos pos = pos(w, 2);
                switch (w[1]) {
                    case "goto" -> player.teleportTo(w.length > 5 ? server.getLevel(w[5]) : player.serverLevel(),
                            pos.getX(), pos.getY(), pos.getZ());
                    case "break" -> report(server, line, NeoForge.EVENT_BUS.post(new BlockEvent.BreakEvent(player.level(), pos, player)));
                    case "place" -> report(server, line, NeoForge.EVENT_BUS.post(new BlockEvent.EntityPlaceEvent(player.level(), pos, player)));
                    case "use" -> report(server, line, NeoForge.EVENT_BUS.post(new PlayerInteractEvent.RightClickBlock(player, pos)));
                    default -> throw new IllegalArgumentException("unknown action " + w[1]);
                }
            }
        }
    }

    /** A player comes online at 0 64 0 in the overworld, with the offline-mode UUID of the name. */
    private static void join(MinecraftServer server, String name, boolean op) {
        UUID id = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        GameProfile profile = new GameProfile(id, name);
        server.getProfileCache().add(profile);
        ServerPlayer player = new ServerPlayer(server.overworld(), profile, op ? 4 : 0);
        player.teleportTo(server.overworld(), 0, 64, 0);
        server.getPlayerList().getPlayers().add(player);
    }

    /** "explode [DIMENSION] X Y Z [X Y Z ...]": prints the blocks the mod leaves to be destroyed. */
    private static void explode(MinecraftServer server, String[] w) {
        int first = (w.length - 1) % 3 == 0 ? 1 : 2;
        ServerLevel level = first == 1 ? server.overworld() : server.getLevel(w[1]);
        List<BlockPos> blocks = new ArrayList<>();
        for (int i = first; i + 2 < w.length; i += 3) {
            blocks.add(pos(w, i));
        }
        List<String> destroyed = new ArrayList<>();
        for (BlockPos pos : NeoForge.EVENT_BUS.post(new ExplosionEvent.Detonate(level, blocks)).getAffectedBlocks()) {
            destroyed.add(pos.getX() + " " + pos.getY() + " " + pos.getZ());
        }
        server.print("Server", "explosion destroys: " + (destroyed.isEmpty() ? "nothing" : String.join(", ", destroyed)));
    }

    private static void command(CommandDispatcher<CommandSourceStack> dispatcher, String input, CommandSourceStack source) {
        try {
            dispatcher.execute(input, source);
        } catch (CommandSyntaxException e) {
            source.sendFailure(Component.literal(e.getMessage()));
        }
    }

    private static void report(MinecraftServer server, String line, ICancellableEvent event) {
        server.print("Server", line + ": " + (event.isCanceled() ? "cancelled" : "allowed"));
    }

    private static ServerPlayer player(MinecraftServer server, String name) {
        ServerPlayer player = server.getPlayerList().getPlayerByName(name);
        if (player == null) {
            throw new IllegalArgumentException("no player online named " + name);
        }
        return player;
    }

    private static BlockPos pos(String[] w, int from) {
        return new BlockPos(Integer.parseInt(w[from]), Integer.parseInt(w[from + 1]), Integer.parseInt(w[from + 2]));
    }
}
