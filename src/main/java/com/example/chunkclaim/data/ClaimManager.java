/*
 * Keeps chunk ownership, per-owner trust sets and spawn-protected chunks in memory as one shared
 * instance, and writes them to or reads them from a single JSON file in the world folder. A chunk
 * is identified by a string key built from the dimension id and chunk coordinates. Claims map such
 * keys to an owner, and spawn claims are a separate set of keys, so a chunk can be in both.
 * Mutating methods only change memory, so nothing reaches disk until save runs, and load replaces
 * all three collections with the file's contents.
 */
package com.example.chunkclaim.data;

import com.example.chunkclaim.ChunkClaimMod;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.storage.LevelResource;

/**
 * Verwaltet alle Chunk-Claims, Trust-Listen und Spawn-Claims.
 * Persistenz via JSON im World-Save-Ordner der ausgefuehrten Instanz (chunkclaim/claims.json).
 */
public final class ClaimManager {

    /**
     * Created eagerly when the class loads. The private constructor makes this the only instance,
     * so every caller shares the same maps.
     */
    private static final ClaimManager INSTANCE = new ClaimManager();

    // Schluessel: "dimensionId:chunkX,chunkZ" -> Besitzer-UUID
    private final Map<String, UUID> claims = new HashMap<>();
    /**
     * Maps an owner to the players they trust, covering all of that owner's chunks. untrust drops
     * a set once it becomes empty, so an owner is a key only while they trust someone.
     */
    private final Map<UUID, Set<UUID>> trustMap = new HashMap<>();
    /**
     * Stores keys in the same format as claims but independent of them: adding a spawn claim
     * neither needs nor changes an ownership entry.
     */
    private final Set<String> spawnClaims = new HashSet<>();

    private ClaimManager() {
    }

    public static ClaimManager getInstance() {
        return INSTANCE;
    }

    public boolean isClaimed(String dim, ChunkPos pos) {
        return claims.containsKey(key(dim, pos));
    }

    public UUID getOwner(String dim, ChunkPos pos) {
        return claims.get(key(dim, pos));
    }

    public boolean isOwner(String dim, ChunkPos pos, UUID player) {
        UUID owner = getOwner(dim, pos);
        return owner != null && owner.equals(player);
    }

    /**
     * Refuses any chunk that already has an owner, including one the same player owns, so a repeat
     * claim returns false.
     */
    public boolean claim(String dim, ChunkPos pos, UUID player) {
        String key = key(dim, pos);
        if (claims.containsKey(key)) {
            return false;
        }
        claims.put(key, player);
        return true;
    }

    public boolean unclaim(String dim, ChunkPos pos, UUID player) {
        String key = key(dim, pos);
        // Calling equals on the player and not on the stored owner makes an unclaimed chunk (null
        // owner) return false. It also means only the current owner can release the chunk.
        if (!player.equals(claims.get(key))) {
            return false;
        }
        claims.remove(key);
        return true;
    }

    /**
     * Removes regardless of owner. Returns true only if an ownership entry existed.
     */
    public boolean forceUnclaim(String dim, ChunkPos pos) {
        return claims.remove(key(dim, pos)) != null;
    }

    public List<ClaimEntry> getClaimsOf(UUID player) {
        List<ClaimEntry> result = new ArrayList<>();
        for (Map.Entry<String, UUID> entry : claims.entrySet()) {
            if (!entry.getValue().equals(player)) {
                continue;
            }
            String raw = entry.getKey();
            // lastIndexOf is needed because dimension ids contain a colon themselves:
            // "minecraft:overworld:3,-7" splits into dimension "minecraft:overworld" and
            // coordinates "3,-7", giving chunk 3, -7.
            int sep = raw.lastIndexOf(':');
            if (sep < 0) {
                continue;
            }
            String dim = raw.substring(0, sep);
            String coord = raw.substring(sep + 1);
            String[] parts = coord.split(",");
            // Keys without a colon or without exactly two comma-separated parts are skipped and do
            // not appear in the result.
            if (parts.length != 2) {
                continue;
            }
            int cx = Integer.parseInt(parts[0]);
            int cz = Integer.parseInt(parts[1]);
            result.add(new ClaimEntry(dim, cx, cz));
        }
        // The map's iteration order is unspecified, so entries are sorted by dimension string,
        // then chunk X, then chunk Z to give a stable listing.
        result.sort((a, b) -> {
            int d = a.dimension().compareTo(b.dimension());
            if (d != 0) {
                return d;
            }
            int cx = Integer.compare(a.chunkX(), b.chunkX());
            if (cx != 0) {
                return cx;
            }
            return Integer.compare(a.chunkZ(), b.chunkZ());
        });
        return result;
    }

    public int countClaimsOf(UUID player) {
        // Scans every claim on each call, so the cost grows with the total number of claims on the
        // server.
        return (int) claims.values().stream().filter(player::equals).count();
    }

    public void trust(UUID owner, UUID other) {
        trustMap.computeIfAbsent(owner, k -> new HashSet<>()).add(other);
    }

    public void untrust(UUID owner, UUID other) {
        Set<UUID> set = trustMap.get(owner);
        if (set == null) {
            return;
        }
        set.remove(other);
        if (set.isEmpty()) {
            trustMap.remove(owner);
        }
    }

    public boolean isTrusted(UUID owner, UUID other) {
        Set<UUID> set = trustMap.get(owner);
        return set != null && set.contains(other);
    }

    public Set<UUID> getTrustedPlayers(UUID owner) {
        // Returns an empty set for an owner with no trust entry. For other owners the result is a
        // read-only view of the stored set, so it reflects later trust changes.
        return Collections.unmodifiableSet(trustMap.getOrDefault(owner, Set.of()));
    }

    public boolean isSpawnClaim(String dim, ChunkPos pos) {
        return spawnClaims.contains(key(dim, pos));
    }

    public boolean addSpawnClaim(String dim, ChunkPos pos) {
        // Returns false if the chunk was already a spawn claim.
        return spawnClaims.add(key(dim, pos));
    }

    public boolean removeSpawnClaim(String dim, ChunkPos pos) {
        return spawnClaims.remove(key(dim, pos));
    }

    public Set<String> getAllSpawnClaims() {
        return Collections.unmodifiableSet(spawnClaims);
    }

    /**
     * Writes three arrays: "claims" of key/owner objects, "trust" of owner/trusted-list objects,
     * and "spawnclaims" of plain keys. An I/O failure is only logged, so the caller cannot tell
     * whether the data was saved.
     */
    public void save(MinecraftServer server) {
        Path file = saveFile(server);
        try {
            Files.createDirectories(file.getParent());
            JsonObject root = new JsonObject();

            JsonArray claimsArray = new JsonArray();
            for (Map.Entry<String, UUID> e : claims.entrySet()) {
                JsonObject obj = new JsonObject();
                obj.addProperty("key", e.getKey());
                obj.addProperty("owner", e.getValue().toString());
                claimsArray.add(obj);
            }
            root.add("claims", claimsArray);

            JsonArray trustArray = new JsonArray();
            for (Map.Entry<UUID, Set<UUID>> entry : trustMap.entrySet()) {
                JsonObject obj = new JsonObject();
                obj.addProperty("owner", entry.getKey().toString());
                JsonArray list = new JsonArray();
                for (UUID u : entry.getValue()) {
                    list.add(u.toString());
                }
                obj.add("trusted", list);
                trustArray.add(obj);
            }
            root.add("trust", trustArray);

            JsonArray spawnArray = new JsonArray();
            for (String spawn : spawnClaims) {
                spawnArray.add(spawn);
            }
            root.add("spawnclaims", spawnArray);

            String json = new GsonBuilder().setPrettyPrinting().create().toJson(root);
            // With default options this creates the file or truncates an existing one, so each
            // save replaces the whole previous content.
            Files.writeString(file, json);
        } catch (IOException e) {
            ChunkClaimMod.LOGGER.error("Failed to save claim data", e);
        }
    }

    public void load(MinecraftServer server) {
        // Clearing before the existence check means a missing file leaves every collection empty
        // and no old entries survive a reload.
        claims.clear();
        trustMap.clear();
        spawnClaims.clear();

        Path file = saveFile(server);
        if (!Files.exists(file)) {
            return;
        }

        try {
            String json = Files.readString(file);
            // A read, parse or content failure is only logged. Entries read before it stay loaded.
            JsonObject root = JsonParser.parseString(json).getAsJsonObject();

            // Each top-level section is optional, so a file that lacks one simply loads nothing
            // for it.
            if (root.has("claims")) {
                for (JsonElement el : root.getAsJsonArray("claims")) {
                    JsonObject obj = el.getAsJsonObject();
                    claims.put(obj.get("key").getAsString(), UUID.fromString(obj.get("owner").getAsString()));
                }
            }

            if (root.has("trust")) {
                for (JsonElement el : root.getAsJsonArray("trust")) {
                    JsonObject obj = el.getAsJsonObject();
                    UUID owner = UUID.fromString(obj.get("owner").getAsString());
                    Set<UUID> list = new HashSet<>();
                    for (JsonElement t : obj.getAsJsonArray("trusted")) {
                        list.add(UUID.fromString(t.getAsString()));
                    }
                    // A later trust entry for the same owner replaces an earlier one instead of
                    // merging with it.
                    trustMap.put(owner, list);
                }
            }

            if (root.has("spawnclaims")) {
                for (JsonElement el : root.getAsJsonArray("spawnclaims")) {
                    spawnClaims.add(el.getAsString());
                }
            }
        } catch (IOException | RuntimeException e) {
            ChunkClaimMod.LOGGER.error("Failed to load claim data", e);
        }
    }

    /**
     * Example: dimension "minecraft:overworld" and chunk (3, -7) give "minecraft:overworld:3,-7".
     * getClaimsOf parses this exact layout back, and saved keys are stored in it verbatim.
     */
    private static String key(String dim, ChunkPos pos) {
        return dim + ":" + pos.x + "," + pos.z;
    }

    private static Path saveFile(MinecraftServer server) {
        // Resolves to <world folder>/chunkclaim/claims.json. save creates the chunkclaim directory
        // if needed.
        return server.getWorldPath(LevelResource.ROOT).resolve("chunkclaim").resolve("claims.json");
    }

    /**
     * Parsed form of a claim key used for listings. pos rebuilds the chunk position from the
     * stored coordinates.
     */
    public record ClaimEntry(String dimension, int chunkX, int chunkZ) {
        public ChunkPos pos() {
            return new ChunkPos(chunkX, chunkZ);
        }
    }
}
