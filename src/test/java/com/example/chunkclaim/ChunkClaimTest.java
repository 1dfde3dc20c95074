/*
 * Drives the mod end to end through Main.run. Each test writes a script of console lines, where a
 * leading player name makes that player act or run a slash command, and then checks the printed
 * text. The scripts cover claiming, unclaiming, listing, info, trust, operator commands, blocked
 * actions and explosions, entry titles and outlines, and reloading saved claims.
 */
package com.example.chunkclaim;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.server.Main;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Each test drives the stand-in server, which loads the mod as the loader does, on its own world
 * folder. Player names differ between tests, since the mod's listeners live as long as the JVM.
 */
class ChunkClaimTest {
    /**
     * JUnit gives each test a fresh folder, and the runs within one test share its claims file.
     */
    @TempDir
    Path world;

    /**
     * Joins the script with newlines so Main.run reads each line until input ends, and captures
     * its output in memory as UTF-8.
     */
    private String run(String... lines) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        Main.run(world, new BufferedReader(new StringReader(String.join("\n", lines))),
                new PrintStream(bytes, true, StandardCharsets.UTF_8));
        return bytes.toString(StandardCharsets.UTF_8);
    }

    /**
     * The appended newline makes each expectation end where a printed line ends.
     */
    private static void has(String out, String... expected) {
        for (String line : expected) {
            assertTrue(out.contains(line + "\n"), "missing \"" + line + "\" in:\n" + out);
        }
    }

    /**
     * Matches whole lines, for messages whose number of appearances matters.
     */
    private static long count(String out, String line) {
        return out.lines().filter(line::equals).count();
    }

    @Test
    void loadedModAnswersCommandsAndListens() throws IOException {
        // A chunk's x is the block x divided by 16, rounded down: x 20 is chunk 1, which is
        // unclaimed, hence the Wildnis title. Block 5 64 5 stays in the player's own chunk (0, 0).
        String out = run("join Start", "/spawnclaim list", "Start /claim", "Start goto 20 64 0", "Start break 5 64 5");
        has(out, "[Server] Keine Spawn-Claims vorhanden.", "[Start] Chunk (0, 0) erfolgreich geclaimt.",
                "[Start] title: ✧ Wildnis", "[Server] Start break 5 64 5: allowed");
    }

    @Test
    void claimTakesTheChunkOnceAndStopsAtTheLimit() throws IOException {
        // Block 33, -1 is in chunk (2, -1), and block 40, -5 is in the same chunk, so the second
        // player is refused. The bare /claim comes from the console.
        String out = run("join Cara", "join Cody", "Cara goto 33 64 -1", "Cara /claim", "Cara /claim",
                "Cody goto 40 64 -5", "Cody /claim", "/claim");
        has(out, "[Cara] Chunk (2, -1) erfolgreich geclaimt.", "[Cara] Du besitzt diesen Chunk bereits.",
                "[Cody] Dieser Chunk gehört bereits jemand anderem.", "[Server] Nur Spieler können diesen Befehl nutzen.");
        // There are 36 lines despite two /claim calls, so the refused repeat draws no outline.
        assertEquals(36, out.lines().filter(l -> l.startsWith("[Cara] particle END_ROD")).count());

        List<String> lines = new ArrayList<>(List.of("join Lim"));
        // The attempts run over chunks 0 to 50. Chunks 0 to 49 fill the 50 slots and chunk 50 hits
        // the limit. Back in chunk 0, the already-owned reply wins over the limit reply.
        for (int i = 0; i <= 50; i++) {
            lines.addAll(List.of("Lim goto " + i * 16 + " 64 0", "Lim /claim"));
        }
        lines.addAll(List.of("Lim goto 0 64 0", "Lim /claim"));
        out = run(lines.toArray(String[]::new));
        has(out, "[Lim] Chunk (49, 0) erfolgreich geclaimt.", "[Lim] Du hast das Maximum von 50 Claims erreicht.",
                "[Lim] Du besitzt diesen Chunk bereits.");
        assertFalse(out.contains("Chunk (50, 0) erfolgreich"));
    }

    @Test
    void unclaimFreesOnlyYourOwnChunk() throws IOException {
        String out = run("join Uma", "join Udo", "Uma /claim", "Udo /claim unclaim", "Uma /claim unclaim", "Udo /claim");
        has(out, "[Udo] Du besitzt diesen Chunk nicht.", "[Uma] Chunk (0, 0) freigegeben.",
                "[Udo] Chunk (0, 0) erfolgreich geclaimt.");
    }

    @Test
    void listIsSortedByDimensionThenXThenZ() throws IOException {
        // A goto without a dimension keeps the current one. x 16 and z 80, -1 and 40 give chunks
        // (1, 0), (0, 5), (0, -1) and (0, 2), listed by dimension id, then x, then z.
        String out = run("join Lia", "Lia /claim list", "Lia goto 0 64 0 minecraft:the_nether", "Lia /claim",
                "Lia goto 16 64 0 minecraft:overworld", "Lia /claim", "Lia goto 0 64 80", "Lia /claim",
                "Lia goto 0 64 -1", "Lia /claim", "Lia goto 0 64 40", "Lia /claim", "Lia /claim list");
        has(out, "[Lia] Du hast aktuell keine Claims.");
        assertTrue(out.contains("[Lia] Deine Claims (5/50):\n[Lia] • minecraft:overworld @ (0, -1)\n"
                + "[Lia] • minecraft:overworld @ (0, 2)\n[Lia] • minecraft:overworld @ (0, 5)\n"
                + "[Lia] • minecraft:overworld @ (1, 0)\n[Lia] • minecraft:the_nether @ (0, 0)\n"), out);
    }

    @Test
    void infoNamesSpawnWildernessAndOwnerEvenOffline() throws IOException {
        // The owner leaves first, so the name must resolve while offline. x 40 is chunk 2, which
        // is made a spawn claim.
        String out = run("join Ida", "join Ivo", "join Iop op", "Ida /claim info", "Ida /claim", "Ida /claim info",
                "leave Ida", "Ivo /claim info", "Iop goto 40 64 0", "Iop /spawnclaim", "Iop /claim info");
        has(out, "[Ida] Dieser Chunk ist nicht geclaimt.", "[Ida] Chunk (0, 0) gehört Ida.",
                "[Ivo] Chunk (0, 0) gehört Ida.", "[Iop] Dieser Chunk ist ein Spawn-Claim.");
    }

    @Test
    void trustLetsOthersBuildInAllChunksUntilUntrusted() throws IOException {
        // Blocks 1 64 1 and 17 64 1 lie in chunks (0, 0) and (1, 0), so one trust covers both
        // claims. The trustlist is empty before the trust and again after the untrust, hence the
        // count of 2.
        String out = run("join Tom", "join Tia", "Tom /claim trust Tom", "Tom /claim trust Nobody", "Tom /claim trustlist",
                "Tom /claim", "Tom goto 16 64 0", "Tom /claim", "Tom /claim trust Tia", "Tom /claim trustlist",
                "Tia place 1 64 1", "Tia use 17 64 1", "Tom /claim untrust Tia", "Tia place 1 64 1", "Tom /claim trustlist");
        has(out, "[Tom] Du kannst dir selbst nicht vertrauen.", "[Tia] Tom hat dich für seine Claims freigeschaltet.",
                "[Tom] • Tia", "[Server] Tia place 1 64 1: allowed", "[Server] Tia use 17 64 1: allowed",
                "[Tia] Tom hat deinen Claim-Zugang entfernt.", "[Server] Tia place 1 64 1: cancelled");
        assertFalse(out.contains("Nobody darf"));
        assertEquals(2, count(out, "[Tom] Du hast aktuell niemanden freigeschaltet."));
    }

    @Test
    void adminUnclaimTakesChunkCoordinatesAndNeedsPermission() throws IOException {
        // The admin arguments are chunk coordinates. The non-operator's try leaves the claim in
        // place; the console frees it once, with a copy to the operator, and then finds it free.
        String out = run("join Ann", "join Aop op", "Ann goto 33 64 -1", "Ann /claim", "Ann /claim admin unclaim 2 -1",
                "Ann /claim info", "/claim admin unclaim 2 -1", "/claim admin unclaim 2 -1");
        has(out, "[Ann] Chunk (2, -1) gehört Ann.", "[Server] Chunk (2, -1) wurde freigegeben.",
                "[Aop] [Server: Chunk (2, -1) wurde freigegeben.]", "[Server] Dieser Chunk war nicht geclaimt.");
        assertEquals(1, count(out, "[Server] Chunk (2, -1) wurde freigegeben."));
    }

    @Test
    void spawnClaimIsForOperatorsOnly() throws IOException {
        // The non-operator must get neither a chunk reply nor the empty-list reply.
        String out = run("join Sam", "join Sop op", "Sam /spawnclaim", "Sam /spawnclaim list", "Sop /spawnclaim",
                "Sop /spawnclaim", "Sop /spawnclaim list", "Sop /spawnclaim remove", "Sop /spawnclaim remove", "/spawnclaim list");
        has(out, "[Sop] Chunk (0, 0) ist jetzt Spawn-Claim.", "[Sop] Dieser Chunk ist bereits ein Spawn-Claim.",
                "[Sop] - minecraft:overworld:0,0", "[Sop] Spawn-Claim für Chunk (0, 0) entfernt.",
                "[Sop] Dieser Chunk ist kein Spawn-Claim.", "[Server] Keine Spawn-Claims vorhanden.");
        assertFalse(out.contains("[Sam] Chunk") || out.contains("[Sam] Keine"));
    }

    @Test
    void strangersAreStoppedInClaimsAndNonOperatorsAtSpawn() throws IOException {
        // Block 20 64 1 lies in unclaimed chunk (1, 0). Block 40 64 0 is in chunk (2, 0), which
        // becomes a spawn claim that only the operator may change.
        String out = run("join Pia", "join Pit", "join Pop op", "Pia /claim", "Pit break 1 64 1", "Pit place 1 64 1",
                "Pit use 1 64 1", "Pia break 1 64 1", "Pit break 20 64 1", "Pop goto 40 64 0", "Pop /spawnclaim",
                "Pia break 40 64 0", "Pop place 40 64 0");
        has(out, "[Server] Pit break 1 64 1: cancelled", "[Server] Pit place 1 64 1: cancelled",
                "[Server] Pit use 1 64 1: cancelled", "[Server] Pia break 1 64 1: allowed",
                "[Server] Pit break 20 64 1: allowed", "[Server] Pia break 40 64 0: cancelled",
                "[Server] Pop place 40 64 0: allowed", "[Pit] Dieser Bereich ist geschützt.");
    }

    @Test
    void explosionsSpareClaimedAndSpawnChunks() throws IOException {
        // Blocks 1 64 1 (claimed) and 40 64 0 (spawn) survive, while 80 64 0 in chunk 5 does not.
        // The nether blast meets no claim there.
        String out = run("join Eva", "join Eop op", "Eva /claim", "Eop goto 40 64 0", "Eop /spawnclaim",
                "explode 1 64 1 40 64 0 80 64 0", "explode minecraft:the_nether 1 64 1");
        has(out, "[Server] explosion destroys: 80 64 0", "[Server] explosion destroys: 1 64 1");
    }

    @Test
    void enteringChunksShowsTitlesAndOutlines() throws IOException {
        // The owner sees one Wildnis title across several unclaimed chunks, and the second player
        // sees Spawn twice, once per dimension's spawn claim. Particles sit at the corner block
        // plus 0.5, for example x 32.5 for chunk 2, at y 65.2.
        String out = run("join Wen", "join Wo", "join Wop op", "Wen goto 20 64 0", "Wen goto 36 64 0", "Wen /claim",
                "Wen goto 0 64 0", "Wen goto 36 64 0", "Wo goto 36 64 0", "Wop goto 80 64 0", "Wop /spawnclaim",
                "Wo goto 80 64 0", "Wop goto 80 64 0 minecraft:the_nether", "Wop /spawnclaim",
                "Wo goto 80 64 0 minecraft:the_nether");
        assertEquals(1, count(out, "[Wen] title: ✧ Wildnis"));
        assertEquals(2, count(out, "[Wo] title: ✦ Spawn"));
        has(out, "[Wen] title: ◆ Dein Claim", "[Wen] subtitle: Besitzer: Wen  •  Chunk 2, 0",
                "[Wo] title: ■ Fremder Claim", "[Wo] subtitle: Besitzer: Wen  •  Chunk 2, 0",
                "[Wo] title: ✦ Spawn", "[Wo] subtitle: Geschützter Bereich",
                "[Wo] particle SOUL_FIRE_FLAME 32.5 65.2 0.5", "[Wo] particle TOTEM_OF_UNDYING 80.5 65.2 0.5");
        assertEquals(36 * 2, out.lines().filter(l -> l.startsWith("[Wen] particle END_ROD")).count());
    }

    @Test
    void claimsTrustAndSpawnClaimsSurviveARestart() throws IOException {
        // Three runs share the folder: the first finds it empty, the second saves a trust, a spawn
        // claim and a claim, and the third reloads all three.
        has(run("join Ron", "Ron /claim list"), "[Ron] Du hast aktuell keine Claims.");
        run("join Ron", "join Rio", "join Rop op", "Ron /claim trust Rio", "Rop goto 40 64 0", "Rop /spawnclaim", "Ron /claim");
        String out = run("join Ron", "join Rio", "join Rop op", "Ron /claim list", "Ron /claim trustlist", "Rop /spawnclaim list",
                "Rio break 1 64 1");
        has(out, "[Ron] • minecraft:overworld @ (0, 0)", "[Ron] • Rio", "[Rop] - minecraft:overworld:2,0",
                "[Server] Rio break 1 64 1: allowed");
        assertTrue(Files.exists(world.resolve("chunkclaim/claims.json")));

        // A truncated file, then one whose only entry is owned by x, must still load with the
        // player's list empty.
        Files.writeString(world.resolve("chunkclaim/claims.json"), "{\"claims\": [");
        has(run("join Ron", "Ron /claim list"), "[Ron] Du hast aktuell keine Claims.");
        Files.writeString(world.resolve("chunkclaim/claims.json"),
                "{\"claims\": [{\"key\": \"minecraft:overworld:0,0\", \"owner\": \"x\"}]}");
        has(run("join Ron", "Ron /claim list"), "[Ron] Du hast aktuell keine Claims.");
    }
}
