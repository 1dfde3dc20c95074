/*
 * Registers the /claim and /spawnclaim command trees and carries out each subcommand against the
 * shared ClaimManager singleton. Most handlers take the calling player and work out its current
 * chunk, plus a dimension key from ClaimProtectionEvents.dimKey. They then query or change the
 * manager and answer in German chat messages. Handlers that change data call save on the manager
 * afterwards, so the stored claims follow each change. Claim, info and spawn-claim actions also
 * ask ClaimProtectionEvents to draw the chunk outline. Each handler returns 1 on success and 0 on
 * refusal or error, which becomes the command's result value.
 */
package com.example.chunkclaim.command;

import com.example.chunkclaim.data.ClaimManager;
import com.example.chunkclaim.events.ClaimProtectionEvents;
import com.mojang.authlib.GameProfile;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;

import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.ChunkPos;

public final class ClaimCommand {
    /**
     * Caps how many claims one player may hold, as counted by countClaimsOf, and appears as the
     * denominator in the list header. The check is >=, so a player with 49 claims may claim once
     * more and reach 50, while a player at 50 is refused.
     */
    public static final int MAX_CLAIMS = 50;

    /**
     * Private and empty so the class is never instantiated; everything is reached through the
     * static register method.
     */
    private ClaimCommand() {
    }

    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        // Bare /claim claims the current chunk; the literals under it select the other actions.
        // The admin branch is gated by requires at permission level 2, so lower sources cannot run
        // it. Its x and z are chunk coordinates, not block coordinates, because they go straight
        // into new ChunkPos.
        dispatcher.register(Commands.literal("claim")
                .executes(ctx -> claimCurrent(ctx.getSource()))
                .then(Commands.literal("unclaim")
                        .executes(ctx -> unclaimCurrent(ctx.getSource())))
                .then(Commands.literal("list")
                        .executes(ctx -> listClaims(ctx.getSource())))
                .then(Commands.literal("info")
                        .executes(ctx -> infoChunk(ctx.getSource())))
                .then(Commands.literal("trust")
                        .then(Commands.argument("player", EntityArgument.player())
                                .executes(ctx -> trustPlayer(ctx.getSource(), EntityArgument.getPlayer(ctx, "player")))))
                .then(Commands.literal("untrust")
                        .then(Commands.argument("player", EntityArgument.player())
                                .executes(ctx -> untrustPlayer(ctx.getSource(), EntityArgument.getPlayer(ctx, "player")))))
                .then(Commands.literal("trustlist")
                        .executes(ctx -> trustList(ctx.getSource())))
                .then(Commands.literal("admin")
                        .requires(source -> source.hasPermission(2))
                        .then(Commands.literal("unclaim")
                                .then(Commands.argument("x", IntegerArgumentType.integer())
                                        .then(Commands.argument("z", IntegerArgumentType.integer())
                                                .executes(ctx -> adminUnclaim(ctx.getSource(), IntegerArgumentType.getInteger(ctx, "x"), IntegerArgumentType.getInteger(ctx, "z")))))))
        );

        // The requires on the root literal gates the whole /spawnclaim tree, including remove and
        // list, at permission level 2.
        dispatcher.register(Commands.literal("spawnclaim")
                .requires(source -> source.hasPermission(2))
                .executes(ctx -> spawnClaim(ctx.getSource()))
                .then(Commands.literal("remove")
                        .executes(ctx -> spawnUnclaim(ctx.getSource())))
                .then(Commands.literal("list")
                        .executes(ctx -> spawnClaimList(ctx.getSource())))
        );
    }

    private static int claimCurrent(CommandSourceStack source) {
        // The catch covers the whole body, so several failures share one reply and a return of 0.
        // These include getPlayerOrException throwing for a non-player source such as the console,
        // and any exception from the manager or from save.
        try {
            ServerPlayer player = source.getPlayerOrException();
            // ChunkPos from a block position divides by 16 rounding down, e.g. block x = 17 gives
            // chunk 1 and block x = -1 gives chunk -1.
            ChunkPos pos = new ChunkPos(player.blockPosition());
            // Claims are keyed by this dimension string together with the chunk, so equal chunk
            // coordinates in different dimensions are separate entries.
            String dimension = ClaimProtectionEvents.dimKey(source.getLevel());
            ClaimManager manager = ClaimManager.getInstance();
            // The ownership check runs before the limit check. A player at the limit who stands in
            // a chunk they already own gets the "already own" message, not the limit message.
            if (manager.isClaimed(dimension, pos)) {
                UUID owner = manager.getOwner(dimension, pos);
                if (player.getUUID().equals(owner)) {
                    player.sendSystemMessage(Component.literal("Du besitzt diesen Chunk bereits.").withStyle(ChatFormatting.YELLOW));
                    return 0;
                }
                player.sendSystemMessage(Component.literal("Dieser Chunk gehört bereits jemand anderem.").withStyle(ChatFormatting.RED));
                return 0;
            }

            if (manager.countClaimsOf(player.getUUID()) >= MAX_CLAIMS) {
                player.sendSystemMessage(Component.literal("Du hast das Maximum von " + MAX_CLAIMS + " Claims erreicht.").withStyle(ChatFormatting.RED));
                return 0;
            }

            // The claim is written to the manager first and then saved, so a save failure leaves
            // the in-memory claim in place.
            manager.claim(dimension, pos, player.getUUID());
            manager.save(source.getServer());
            player.sendSystemMessage(Component.literal("Chunk (" + pos.x + ", " + pos.z + ") erfolgreich geclaimt.").withStyle(ChatFormatting.GREEN));
            ClaimProtectionEvents.showChunkOutline(player, pos, ClaimProtectionEvents.ClaimKind.OWN);
            return 1;
        } catch (Exception ex) {
            source.sendFailure(Component.literal("Nur Spieler können diesen Befehl nutzen."));
            return 0;
        }
    }

    private static int unclaimCurrent(CommandSourceStack source) {
        try {
            ServerPlayer player = source.getPlayerOrException();
            ChunkPos pos = new ChunkPos(player.blockPosition());
            String dimension = ClaimProtectionEvents.dimKey(source.getLevel());
            ClaimManager manager = ClaimManager.getInstance();
            // unclaim gets the caller's UUID, and every false result is reported to the caller as
            // not owning the chunk.
            if (!manager.unclaim(dimension, pos, player.getUUID())) {
                player.sendSystemMessage(Component.literal("Du besitzt diesen Chunk nicht.").withStyle(ChatFormatting.RED));
                return 0;
            }
            manager.save(source.getServer());
            player.sendSystemMessage(Component.literal("Chunk (" + pos.x + ", " + pos.z + ") freigegeben.").withStyle(ChatFormatting.YELLOW));
            return 1;
        } catch (Exception ex) {
            source.sendFailure(Component.literal("Nur Spieler können diesen Befehl nutzen."));
            return 0;
        }
    }

    /**
     * Lists the caller's claims from getClaimsOf. An empty list still counts as success and
     * returns 1; otherwise a header with count/MAX_CLAIMS comes first, then one line per entry.
     */
    private static int listClaims(CommandSourceStack source) {
        try {
            ServerPlayer player = source.getPlayerOrException();
            List<ClaimManager.ClaimEntry> claims = ClaimManager.getInstance().getClaimsOf(player.getUUID());
            if (claims.isEmpty()) {
                player.sendSystemMessage(Component.literal("Du hast aktuell keine Claims.").withStyle(ChatFormatting.GRAY));
                return 1;
            }
            player.sendSystemMessage(Component.literal("Deine Claims (" + claims.size() + "/" + MAX_CLAIMS + "):").withStyle(ChatFormatting.AQUA, ChatFormatting.BOLD));
            for (ClaimManager.ClaimEntry entry : claims) {
                player.sendSystemMessage(Component.literal("• " + entry.dimension() + " @ (" + entry.chunkX() + ", " + entry.chunkZ() + ")").withStyle(ChatFormatting.BLUE));
            }
            return 1;
        } catch (Exception ex) {
            source.sendFailure(Component.literal("Nur Spieler können diesen Befehl nutzen."));
            return 0;
        }
    }

    private static int infoChunk(CommandSourceStack source) {
        try {
            ServerPlayer player = source.getPlayerOrException();
            ChunkPos pos = new ChunkPos(player.blockPosition());
            String dimension = ClaimProtectionEvents.dimKey(source.getLevel());
            ClaimManager manager = ClaimManager.getInstance();
            // Spawn claims are checked before ordinary claims, so a chunk that is a spawn claim
            // always reports as such whatever isClaimed would say.
            if (manager.isSpawnClaim(dimension, pos)) {
                player.sendSystemMessage(Component.literal("Dieser Chunk ist ein Spawn-Claim.").withStyle(ChatFormatting.GOLD));
                ClaimProtectionEvents.showChunkOutline(player, pos, ClaimProtectionEvents.ClaimKind.SPAWN);
                return 1;
            }
            if (!manager.isClaimed(dimension, pos)) {
                player.sendSystemMessage(Component.literal("Dieser Chunk ist nicht geclaimt.").withStyle(ChatFormatting.GRAY));
                return 1;
            }
            UUID owner = manager.getOwner(dimension, pos);
            // A null owner shows as "Unbekannt"; any other UUID goes through resolveName.
            String ownerName = owner == null ? "Unbekannt" : resolveName(source, owner);
            player.sendSystemMessage(Component.literal("Chunk (" + pos.x + ", " + pos.z + ") gehört " + ownerName + ".").withStyle(ChatFormatting.LIGHT_PURPLE));
            ClaimProtectionEvents.showChunkOutline(player, pos,
                    player.getUUID().equals(owner) ? ClaimProtectionEvents.ClaimKind.OWN : ClaimProtectionEvents.ClaimKind.OTHER);
            return 1;
        } catch (Exception ex) {
            source.sendFailure(Component.literal("Nur Spieler können diesen Befehl nutzen."));
            return 0;
        }
    }

    /**
     * Needs no player, so there is no try block and it can run from the console. The dimension
     * comes from the source's level, so the chunk is looked up in whatever level the source is in.
     * forceUnclaim removes the claim without any owner check.
     */
    private static int adminUnclaim(CommandSourceStack source, int chunkX, int chunkZ) {
        String dimension = ClaimProtectionEvents.dimKey(source.getLevel());
        boolean removed = ClaimManager.getInstance().forceUnclaim(dimension, new ChunkPos(chunkX, chunkZ));
        if (!removed) {
            source.sendFailure(Component.literal("Dieser Chunk war nicht geclaimt."));
            return 0;
        }
        ClaimManager.getInstance().save(source.getServer());
        // The true flag broadcasts the success message to other operators as well as to the
        // sender.
        source.sendSuccess(() -> Component.literal("Chunk (" + chunkX + ", " + chunkZ + ") wurde freigegeben."), true);
        return 1;
    }

    /**
     * Trust is keyed by owner and target UUIDs rather than by chunk. The target comes from
     * EntityArgument.player, so only online players can be named.
     */
    private static int trustPlayer(CommandSourceStack source, ServerPlayer target) {
        try {
            ServerPlayer owner = source.getPlayerOrException();
            // Self-trust is refused before the manager is touched, so nothing is saved in that
            // case.
            if (owner.getUUID().equals(target.getUUID())) {
                owner.sendSystemMessage(Component.literal("Du kannst dir selbst nicht vertrauen.").withStyle(ChatFormatting.RED));
                return 0;
            }
            ClaimManager.getInstance().trust(owner.getUUID(), target.getUUID());
            ClaimManager.getInstance().save(source.getServer());
            owner.sendSystemMessage(Component.literal(target.getName().getString() + " darf jetzt in deinen Claims bauen.").withStyle(ChatFormatting.GREEN));
            target.sendSystemMessage(Component.literal(owner.getName().getString() + " hat dich für seine Claims freigeschaltet.").withStyle(ChatFormatting.AQUA));
            return 1;
        } catch (Exception ex) {
            source.sendFailure(Component.literal("Nur Spieler können diesen Befehl nutzen."));
            return 0;
        }
    }

    private static int untrustPlayer(CommandSourceStack source, ServerPlayer target) {
        try {
            ServerPlayer owner = source.getPlayerOrException();
            // untrust runs and is saved without first checking whether the target was trusted, so
            // both players get the removal messages either way.
            ClaimManager.getInstance().untrust(owner.getUUID(), target.getUUID());
            ClaimManager.getInstance().save(source.getServer());
            owner.sendSystemMessage(Component.literal(target.getName().getString() + " hat keinen Zugang mehr.").withStyle(ChatFormatting.YELLOW));
            target.sendSystemMessage(Component.literal(owner.getName().getString() + " hat deinen Claim-Zugang entfernt.").withStyle(ChatFormatting.RED));
            return 1;
        } catch (Exception ex) {
            source.sendFailure(Component.literal("Nur Spieler können diesen Befehl nutzen."));
            return 0;
        }
    }

    private static int trustList(CommandSourceStack source) {
        try {
            ServerPlayer owner = source.getPlayerOrException();
            // Each UUID in the set is turned into a display name by resolveName. The order of
            // lines follows the iteration order of the returned set.
            Set<UUID> trusted = ClaimManager.getInstance().getTrustedPlayers(owner.getUUID());
            if (trusted.isEmpty()) {
                owner.sendSystemMessage(Component.literal("Du hast aktuell niemanden freigeschaltet.").withStyle(ChatFormatting.GRAY));
                return 1;
            }
            owner.sendSystemMessage(Component.literal("Freigeschaltete Spieler:").withStyle(ChatFormatting.AQUA, ChatFormatting.BOLD));
            for (UUID uuid : trusted) {
                owner.sendSystemMessage(Component.literal("• " + resolveName(source, uuid)).withStyle(ChatFormatting.BLUE));
            }
            return 1;
        } catch (Exception ex) {
            source.sendFailure(Component.literal("Nur Spieler können diesen Befehl nutzen."));
            return 0;
        }
    }

    private static int spawnClaim(CommandSourceStack source) {
        try {
            ServerPlayer player = source.getPlayerOrException();
            ChunkPos pos = new ChunkPos(player.blockPosition());
            String dimension = ClaimProtectionEvents.dimKey(source.getLevel());
            ClaimManager manager = ClaimManager.getInstance();
            // A false result from addSpawnClaim is reported as the chunk already being a spawn
            // claim, and nothing is saved.
            if (!manager.addSpawnClaim(dimension, pos)) {
                player.sendSystemMessage(Component.literal("Dieser Chunk ist bereits ein Spawn-Claim.").withStyle(ChatFormatting.YELLOW));
                return 0;
            }
            manager.save(source.getServer());
            player.sendSystemMessage(Component.literal("Chunk (" + pos.x + ", " + pos.z + ") ist jetzt Spawn-Claim.").withStyle(ChatFormatting.GOLD));
            ClaimProtectionEvents.showChunkOutline(player, pos, ClaimProtectionEvents.ClaimKind.SPAWN);
            return 1;
        } catch (Exception ex) {
            source.sendFailure(Component.literal("Nur Spieler können diesen Befehl nutzen."));
            return 0;
        }
    }

    private static int spawnUnclaim(CommandSourceStack source) {
        try {
            ServerPlayer player = source.getPlayerOrException();
            ChunkPos pos = new ChunkPos(player.blockPosition());
            String dimension = ClaimProtectionEvents.dimKey(source.getLevel());
            ClaimManager manager = ClaimManager.getInstance();
            // A false result from removeSpawnClaim is reported as the chunk not being a spawn
            // claim; only a true result leads to a save.
            if (!manager.removeSpawnClaim(dimension, pos)) {
                player.sendSystemMessage(Component.literal("Dieser Chunk ist kein Spawn-Claim.").withStyle(ChatFormatting.RED));
                return 0;
            }
            manager.save(source.getServer());
            player.sendSystemMessage(Component.literal("Spawn-Claim für Chunk (" + pos.x + ", " + pos.z + ") entfernt.").withStyle(ChatFormatting.YELLOW));
            return 1;
        } catch (Exception ex) {
            source.sendFailure(Component.literal("Nur Spieler können diesen Befehl nutzen."));
            return 0;
        }
    }

    /**
     * Needs no player and does not broadcast, since the flag is false. Each entry is printed as
     * the manager's stored string, one message per entry, after a header line.
     */
    private static int spawnClaimList(CommandSourceStack source) {
        Set<String> spawnClaims = ClaimManager.getInstance().getAllSpawnClaims();
        if (spawnClaims.isEmpty()) {
            source.sendSuccess(() -> Component.literal("Keine Spawn-Claims vorhanden."), false);
            return 1;
        }
        source.sendSuccess(() -> Component.literal("Spawn-Claims:"), false);
        for (String entry : spawnClaims) {
            // entry is a fresh variable on each loop pass, so each lambda captures its own string.
            source.sendSuccess(() -> Component.literal("- " + entry), false);
        }
        return 1;
    }

    /**
     * Prefers the name of an online player, then the server's profile cache, and falls back to the
     * UUID text. A player never seen by this server therefore shows as a raw UUID.
     */
    private static String resolveName(CommandSourceStack source, UUID id) {
        ServerPlayer online = source.getServer().getPlayerList().getPlayer(id);
        if (online != null) {
            return online.getName().getString();
        }
        return source.getServer().getProfileCache()
                .get(id)
                .map(GameProfile::getName)
                .orElse(id.toString());
    }
}
