/*
 * Event handlers that cancel block breaking, block placing and right-click interaction wherever
 * isDenied finds the player lacks rights. They also strip blocks in claimed or spawn-claimed
 * chunks from explosion results, and send a title plus a particle chunk outline when a player's
 * displayed claim state changes. Two per-player maps work together: the last chunk and dimension
 * gate the per-tick work, and the last shown display state stops the same title from being sent
 * twice. Every lookup goes through the shared ClaimManager, using dimKey's string as the
 * dimension.
 */
package com.example.chunkclaim.events;

import com.example.chunkclaim.data.ClaimManager;
import com.mojang.authlib.GameProfile;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundSetSubtitleTextPacket;
import net.minecraft.network.protocol.game.ClientboundSetTitleTextPacket;
import net.minecraft.network.protocol.game.ClientboundSetTitlesAnimationPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ChunkPos;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.level.BlockEvent;
import net.neoforged.neoforge.event.level.ExplosionEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

/**
 * Blockiert Zerstoeren, Platzieren und Rechtsklick-Interaktion in fremden oder geschuetzten Claims,
 * verhindert Explosionsschaden in allen Claims und zeigt per Tick eine Titel-Benachrichtigung, wenn
 * sich beim Chunk-Wechsel der Anzeige-Zustand aendert (in Claims inklusive Partikel-Umrandung).
 */
public final class ClaimProtectionEvents {

    /**
     * WILDERNESS has no case in spawnOutlineParticle, and updateClaimState never draws an outline
     * for it.
     */
    public enum ClaimKind { WILDERNESS, OWN, OTHER, SPAWN }

    /**
     * Record equality decides whether a new title is sent, so the fields set here control how
     * often titles repeat.
     */
    private record DisplayState(ClaimKind kind, String ownerName, String dim, ChunkPos chunk) {
    }

    /**
     * Keyed by player UUID. The dimension is stored with the chunk coordinates.
     */
    private final Map<UUID, Map.Entry<String, ChunkPos>> lastChunkByPlayer = new HashMap<>();
    /**
     * Holds the last state a title was sent for, per player. Compared by record equality in
     * sendStateIfChanged.
     */
    private final Map<UUID, DisplayState> lastDisplayStateByPlayer = new HashMap<>();

    @SubscribeEvent
    public void onBlockBreak(BlockEvent.BreakEvent event) {
        if (!(event.getLevel() instanceof ServerLevel level)) {
            return;
        }
        if (!(event.getPlayer() instanceof ServerPlayer player)) {
            return;
        }
        // Cancelling the event stops the break, and the player is told why.
        if (isDenied(level, event.getPos(), player)) {
            event.setCanceled(true);
            sendDenied(player);
        }
    }

    @SubscribeEvent
    public void onBlockPlace(BlockEvent.EntityPlaceEvent event) {
        if (!(event.getLevel() instanceof ServerLevel level)) {
            return;
        }
        // Only placements by a server player are checked, so placements by any other entity pass
        // through unchecked.
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }
        if (isDenied(level, event.getPos(), player)) {
            event.setCanceled(true);
            sendDenied(player);
        }
    }

    @SubscribeEvent
    public void onRightClickBlock(PlayerInteractEvent.RightClickBlock event) {
        if (!(event.getLevel() instanceof ServerLevel level)) {
            return;
        }
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }
        // The check uses the clicked block's position, and a denied click is cancelled as a whole.
        if (isDenied(level, event.getPos(), player)) {
            event.setCanceled(true);
            sendDenied(player);
        }
    }

    @SubscribeEvent
    public void onExplosionDetonate(ExplosionEvent.Detonate event) {
        if (!(event.getLevel() instanceof ServerLevel level)) {
            return;
        }
        String dim = dimKey(level);
        // Only the affected-block list is filtered, so the explosion still happens but leaves
        // blocks in any claimed or spawn chunk intact, whoever caused it.
        event.getAffectedBlocks().removeIf(pos -> {
            ChunkPos cp = new ChunkPos(pos);
            return ClaimManager.getInstance().isClaimed(dim, cp) || ClaimManager.getInstance().isSpawnClaim(dim, cp);
        });
    }

    @SubscribeEvent
    public void onPlayerTick(PlayerTickEvent.Post event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }
        if (!(player.level() instanceof ServerLevel level)) {
            return;
        }
        // Chunk coordinates come from block coordinates divided by 16 rounded down, so block x =
        // -1 falls in chunk -1 and x = 15 in chunk 0.
        ChunkPos current = new ChunkPos(player.blockPosition());
        Map.Entry<String, ChunkPos> previous = lastChunkByPlayer.get(player.getUUID());
        // Pairs the dimension with the chunk so that the same coordinates in another dimension
        // count as a change.
        Map.Entry<String, ChunkPos> currentKey = Map.entry(dimKey(level), current);
        // On the first tick previous is null, so the state is always computed once. After that,
        // only a chunk or dimension change triggers it.
        if (currentKey.equals(previous)) {
            return;
        }
        lastChunkByPlayer.put(player.getUUID(), currentKey);
        updateClaimState(player, level, current);
    }

    private void updateClaimState(ServerPlayer player, ServerLevel level, ChunkPos chunk) {
        ClaimManager claims = ClaimManager.getInstance();
        String dim = dimKey(level);

        // Spawn is checked first, so a chunk that is both a spawn claim and owned is displayed as
        // spawn only.
        if (claims.isSpawnClaim(dim, chunk)) {
            DisplayState state = new DisplayState(ClaimKind.SPAWN, "Spawn", dim, chunk);
            sendStateIfChanged(player, state,
                    Component.literal("\u2726 Spawn").withStyle(ChatFormatting.GOLD, ChatFormatting.BOLD),
                    Component.literal("Geschützter Bereich").withStyle(ChatFormatting.YELLOW));
            showChunkOutline(player, chunk, ClaimKind.SPAWN);
            return;
        }
        if (!claims.isClaimed(dim, chunk)) {
            // The dimension and chunk are null here, so walking between wilderness chunks produces
            // equal states and the title appears only once. Claimed states include both, so their
            // title is shown again for each chunk.
            DisplayState state = new DisplayState(ClaimKind.WILDERNESS, "", null, null);
            sendStateIfChanged(player, state,
                    Component.literal("\u2727 Wildnis").withStyle(ChatFormatting.GRAY, ChatFormatting.BOLD),
                    Component.literal("Frei zum Bauen").withStyle(ChatFormatting.DARK_GRAY));
            return;
        }

        // Owner is non-null here because isClaimed just returned true. The null check only guards
        // against that not holding.
        UUID owner = claims.getOwner(dim, chunk);
        String ownerName = resolveOwnerName(player, owner);
        if (owner != null && owner.equals(player.getUUID())) {
            DisplayState state = new DisplayState(ClaimKind.OWN, ownerName, dim, chunk);
            sendStateIfChanged(player, state,
                    Component.literal("\u25c6 Dein Claim").withStyle(ChatFormatting.AQUA, ChatFormatting.BOLD),
                    Component.literal("Besitzer: " + ownerName + "  \u2022  Chunk " + chunk.x + ", " + chunk.z)
                            .withStyle(ChatFormatting.BLUE));
            showChunkOutline(player, chunk, ClaimKind.OWN);
        } else {
            DisplayState state = new DisplayState(ClaimKind.OTHER, ownerName, dim, chunk);
            sendStateIfChanged(player, state,
                    Component.literal("\u25a0 Fremder Claim").withStyle(ChatFormatting.RED, ChatFormatting.BOLD),
                    Component.literal("Besitzer: " + ownerName + "  \u2022  Chunk " + chunk.x + ", " + chunk.z)
                            .withStyle(ChatFormatting.LIGHT_PURPLE));
            showChunkOutline(player, chunk, ClaimKind.OTHER);
        }
    }

    private boolean isDenied(ServerLevel level, BlockPos pos, ServerPlayer player) {
        ClaimManager claims = ClaimManager.getInstance();
        String dim = dimKey(level);
        ChunkPos chunk = new ChunkPos(pos);

        // In spawn chunks only permission level 2 or higher allows changes. Ownership and trust
        // are not consulted there.
        if (claims.isSpawnClaim(dim, chunk)) {
            return !player.hasPermissions(2);
        }
        if (!claims.isClaimed(dim, chunk)) {
            return false;
        }
        if (claims.isOwner(dim, chunk, player.getUUID())) {
            return false;
        }
        UUID owner = claims.getOwner(dim, chunk);
        // Trust is looked up under the chunk's owner, so trusting a player opens all chunks that
        // owner holds.
        if (owner != null && claims.isTrusted(owner, player.getUUID())) {
            return false;
        }
        return true;
    }

    private void sendDenied(Player player) {
        player.sendSystemMessage(Component.literal("Dieser Bereich ist geschützt."));
    }

    private void sendStateIfChanged(ServerPlayer player, DisplayState state, Component title, Component subtitle) {
        DisplayState previous = lastDisplayStateByPlayer.get(player.getUUID());
        if (state.equals(previous)) {
            return;
        }
        // The state is recorded before sending, so the next identical state sends nothing.
        lastDisplayStateByPlayer.put(player.getUUID(), state);
        sendTitle(player, title, subtitle);
    }

    private void sendTitle(ServerPlayer player, Component title, Component subtitle) {
        // Times are in ticks: 5 to fade in, 30 to stay, 10 to fade out. They are sent before the
        // text so the title uses them.
        player.connection.send(new ClientboundSetTitlesAnimationPacket(5, 30, 10));
        player.connection.send(new ClientboundSetTitleTextPacket(title));
        player.connection.send(new ClientboundSetSubtitleTextPacket(subtitle));
    }

    /**
     * Resolution order: the requester's own name, then an online player, then the server's profile
     * cache, and finally the UUID string if none is known.
     */
    private static String resolveOwnerName(ServerPlayer requester, UUID owner) {
        if (owner == null) {
            return "Unbekannt";
        }
        if (owner.equals(requester.getUUID())) {
            return requester.getName().getString();
        }
        ServerPlayer online = requester.getServer().getPlayerList().getPlayer(owner);
        if (online != null) {
            return online.getName().getString();
        }
        return requester.getServer().getProfileCache()
                .get(owner)
                .map(GameProfile::getName)
                .orElse(owner.toString());
    }

    /**
     * Zeichnet eine Partikel-Umrandung des Chunks fuer den Spieler.
     * Der Partikeltyp richtet sich nach dem ClaimKind:
     * - OWN:   END_ROD
     * - OTHER: SOUL_FIRE_FLAME
     * - SPAWN: TOTEM_OF_UNDYING
     */
    public static void showChunkOutline(ServerPlayer player, ChunkPos chunk, ClaimKind kind) {
        if (!(player.level() instanceof ServerLevel level)) {
            return;
        }
        // Drawn once at the player's height when the chunk is entered, so the outline does not
        // follow later vertical movement.
        double y = player.getY() + 1.2;
        int minX = chunk.getMinBlockX();
        int minZ = chunk.getMinBlockZ();
        // Adding 1 gives the outer edge: for chunk 0, minX is 0 and maxX is 16, so the outline
        // encloses all 16 blocks.
        int maxX = chunk.getMaxBlockX() + 1;
        int maxZ = chunk.getMaxBlockZ() + 1;
        // Steps i = 0, 2, …, 16 give 9 points per side and 36 particles, with corners drawn twice
        // and the last point landing on the max edge.
        for (int i = 0; i <= 16; i += 2) {
            spawnOutlineParticle(player, level, minX + i, y, minZ, kind);
            spawnOutlineParticle(player, level, minX + i, y, maxZ, kind);
            spawnOutlineParticle(player, level, minX, y, minZ + i, kind);
            spawnOutlineParticle(player, level, maxX, y, minZ + i, kind);
        }
    }

    /**
     * Each point is offset by 0.5 into the block, and the particles go to this player only.
     */
    private static void spawnOutlineParticle(ServerPlayer player, ServerLevel level, double x, double y, double z, ClaimKind kind) {
        switch (kind) {
            case OWN ->
                    level.sendParticles(player, ParticleTypes.END_ROD, true, x + 0.5, y, z + 0.5, 1, 0.0, 0.0, 0.0, 0.0);
            case OTHER ->
                    level.sendParticles(player, ParticleTypes.SOUL_FIRE_FLAME, true, x + 0.5, y, z + 0.5, 1, 0.0, 0.02, 0.0, 0.0);
            case SPAWN ->
                    level.sendParticles(player, ParticleTypes.TOTEM_OF_UNDYING, true, x + 0.5, y, z + 0.5, 1, 0.0, 0.02, 0.0, 0.0);
        }
    }

    public static String dimKey(ServerLevel level) {
        // Gives the namespaced id string, such as "minecraft:overworld", which every ClaimManager
        // lookup here uses as its dimension.
        return level.dimension().location().toString();
    }
}
