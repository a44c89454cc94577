/*
 * Covers rules that need a running Host. These are extraCosts parsing from a config file,
 * RecursionData round trips through an item tag and ProxySnapshotPacket round trips through a byte
 * buffer. They also cover SkyMirrorChecker batches taking inputs from a live CPU and handing them
 * back, and the connected-texture casing model's quads. Tests that change the config directory or
 * the sky mirror mode restore them in finally blocks.
 */
package vallaria.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.vallaria.example.Host;

import appeng.api.config.Actionable;
import appeng.api.crafting.IPatternDetails;
import appeng.api.crafting.PatternDetailsHelper;
import appeng.api.networking.security.IActionSource;
import appeng.api.stacks.AEItemKey;
import appeng.api.stacks.GenericStack;
import appeng.crafting.execution.CraftingCpuLogic;
import appeng.me.Grid;
import appeng.me.cluster.implementations.CraftingCPUCluster;

import io.netty.buffer.Unpooled;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.core.Direction;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.client.model.data.ModelData;
import net.minecraftforge.fml.config.ModConfig;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Rules that need the host: config parsing, NBT and packet round trips, SKYMirror batches and CTM quads. */
class HostRulesTest {
    private final Host host = Host.get();

    private GenericStack stack(Item item, long amount) {
        return Host.stack(item, amount);
    }

    @Test
    void extraCostsKeepOnlyKnownItemsWithPositiveAmounts(@TempDir Path dir) throws Exception {
        // Of the ten entries only stone=3 and the trimmed, lower-cased gravel=4 survive. Unknown
        // items, non-numeric, zero, negative or missing amounts, an empty id, an invalid id and an
        // extra "=" are all dropped.
        Files.writeString(dir.resolve("vallaria-common.toml"), """
                [recursive_proxy_crafter]
                extraCosts = ["minecraft:stone=3", " Minecraft:Gravel = 4 ", "minecraft:nothing=1", "minecraft:stone=abc",
                    "minecraft:stone=0", "minecraft:stone=-2", "minecraft:stone=", "=5", "bad id!=2", "minecraft:flint=1=2"]
                """);
        Path before = ModConfig.configDir;
        ModConfig.configDir = dir;
        try {
            RecursiveCrafterConfig.register();
            assertEquals(List.of(stack(host.stone, 3), stack(host.gravel, 4)), RecursiveCrafterConfig.extraCosts());
        } finally {
            ModConfig.configDir = before;
            RecursiveCrafterConfig.register();
        }
    }

    @Test
    void recursionDataRoundTripsThroughTheStackTag() {
        ItemStack carrier = new ItemStack(host.sand);
        // This foreign tag entry must survive every set, including the final clear.
        carrier.m_41784_().m_128359_("keep", "me");
        ItemStack source = new ItemStack(host.flint, 3);
        source.m_41784_().m_128359_("name", "flint");
        RecursionData full = new RecursionData(true, List.of(stack(host.stone, 2), stack(host.gravel, 1)),
                List.of(stack(host.cobblestone, 1)), source, "example:loop");
        StackRecursionData.set(carrier, full);
        RecursionData back = StackRecursionData.get(carrier);
        assertEquals(List.of(full.net(), full.inputs(), full.outputs(), full.recipeId()), List.of(back.net(), back.inputs(), back.outputs(), back.recipeId()));
        // The source stack keeps both its own tag and its count of three.
        assertTrue(ItemStack.m_41728_(source, back.source()) && back.source().m_41613_() == 3, back.source().toString());
        // Replaced by plainer data: stacks without amount, an empty recipe id and no source are not kept.
        StackRecursionData.set(carrier, new RecursionData(false, List.of(stack(host.stone, 1), stack(host.gravel, 0)),
                List.of(stack(host.cobblestone, 1)), null, ""));
        RecursionData plain = StackRecursionData.get(carrier);
        assertEquals(List.of(false, List.of(stack(host.stone, 1))), List.of(plain.net(), plain.inputs()));
        assertTrue(plain.source().m_41619_());
        assertNull(plain.recipeId());
        // Setting null removes the recursion data but leaves the other tag entries in place.
        StackRecursionData.set(carrier, null);
        assertNull(StackRecursionData.get(carrier));
        assertEquals("me", carrier.m_41783_().m_128461_("keep"));
        // A stack that never received data reads back as null.
        assertNull(StackRecursionData.get(new ItemStack(host.sand)));
    }

    @Test
    void snapshotPacketRoundTripsThroughTheBuffer() {
        ItemStack named = new ItemStack(host.glass);
        named.m_41784_().m_128359_("label", "pane");
        AEItemKey tagged = AEItemKey.of(named);
        // The values include Long.MAX_VALUE, 1 << 40, a negative revision and a key with a tag, so
        // the encoding must carry large and signed numbers and tagged keys.
        ProxySnapshotPacket sent = new ProxySnapshotPacket(300, 70_000, true,
                List.of(new ProxyMenu.RequirementEntry(tagged, Long.MAX_VALUE, 5), new ProxyMenu.RequirementEntry(AEItemKey.of(host.stone), 2, 0)),
                List.of(new ProxyMenu.AmountEntry(AEItemKey.of(host.gravel), 1L << 40)),
                List.of(new ProxyMenu.AmountEntry(AEItemKey.of(host.flint), 1), new ProxyMenu.AmountEntry(tagged, 129)), -3, true);
        FriendlyByteBuf buffer = new FriendlyByteBuf(Unpooled.buffer());
        ProxySnapshotPacket.write(sent, buffer);
        ProxySnapshotPacket read = ProxySnapshotPacket.read(buffer);
        // All written bytes are consumed, so write and read agree on the layout.
        assertEquals(0, buffer.readableBytes());
        assertEquals(List.of(sent.proxyId, sent.generation, sent.active, sent.requirements, sent.inputs, sent.outputs, sent.revision, sent.complete),
                List.of(read.proxyId, read.generation, read.active, read.requirements, read.inputs, read.outputs, read.revision, read.complete));
    }

    private long held(CraftingCPUCluster cpu, Item item) {
        return cpu.craftingLogic.getInventory().get(AEItemKey.of(item));
    }

    @Test
    void skyMirrorBatchTakesTheRemainingRunsAndReturnsThemOnRollback() {
        Grid grid = new Grid(1000, 1e12, 1);
        // Six stone and three gravel cover all three runs of a pattern that takes two stone and
        // one gravel.
        grid.getStorageService().insert(AEItemKey.of(host.stone), 6, Actionable.MODULATE, IActionSource.empty());
        grid.getStorageService().insert(AEItemKey.of(host.gravel), 3, Actionable.MODULATE, IActionSource.empty());
        // The stone fills two of the three slots, so a batch can fail on a later slot.
        IPatternDetails pattern = PatternDetailsHelper.decodePattern(Host.pattern(
                List.of(stack(host.stone, 1), stack(host.gravel, 1), stack(host.stone, 1)), List.of(stack(host.cobblestone, 1))), host.level);
        CraftingCPUCluster cpu = grid.submitJob(pattern, 3);
        assertNotNull(cpu);
        // resolve returns null while the mode is off.
        assertNull(SkyMirrorChecker.resolve(grid, pattern), "mode off");
        RecursiveCrafterConfig.skyMirrorCalculationMode.set(true);
        try {
            SkyMirrorChecker.PatternBatch batch = SkyMirrorChecker.resolve(grid, pattern);
            assertEquals(3, batch.remaining());
            // Extract takes two runs' worth, 4 stone and 2 gravel, from the CPU inventory and
            // leaves one run's 2 stone and 1 gravel.
            assertTrue(batch.extract(host.level));
            assertEquals(List.of(2L, 1L), List.of(held(cpu, host.stone), held(cpu, host.gravel)), "one run is held back");
            // Only one run's inputs are left: the first slot fills, the gravel slot cannot, and all goes back.
            assertFalse(SkyMirrorChecker.resolve(grid, pattern).extract(host.level));
            assertEquals(List.of(2L, 1L), List.of(held(cpu, host.stone), held(cpu, host.gravel)));
            batch.rollback();
            // The second rollback changes nothing, and after it the CPU holds all 6 stone and 3
            // gravel again.
            batch.rollback();
            assertEquals(List.of(6L, 3L), List.of(held(cpu, host.stone), held(cpu, host.gravel)));
            SkyMirrorChecker.PatternBatch committed = SkyMirrorChecker.resolve(grid, pattern);
            assertTrue(committed.extract(host.level));
            committed.commit();
            // Rollback after commit has no effect: the two runs stay spent, leaving one run and
            // two awaited cobblestone, as the numbers below show.
            committed.rollback();
            CraftingCpuLogic logic = cpu.craftingLogic;
            assertEquals(List.of(2L, 1L, 1L, 2L), List.of(held(cpu, host.stone), held(cpu, host.gravel), logic.getRemainingRuns(),
                    logic.getWaitingFor().get(AEItemKey.of(host.cobblestone))));
            assertNull(SkyMirrorChecker.resolve(grid, pattern), "the last run goes the normal way");
        } finally {
            RecursiveCrafterConfig.skyMirrorCalculationMode.set(false);
        }
    }

    private static float at(int[] data, int vertex, int field) {
        // Each vertex takes 8 ints: fields 0 to 2 are the position, 4 and 5 the u and v floats,
        // and 7 the packed normal.
        return Float.intBitsToFloat(data[vertex * 8 + field]);
    }

    @Test
    void everyMaskGetsOneQuadOnItsTileWithTheFaceNormal() {
        BakedModel model = host.models.get(Host.CASING_MODEL);
        for (Direction face : Direction.values()) {
            // Masks 1 to 255 go on one face at a time, with the other five faces left at zero.
            for (int mask = 1; mask < 256; mask++) {
                int[] masks = new int[6];
                masks[face.m_122411_()] = mask;
                List<BakedQuad> quads = model.getQuads(null, face, null, ModelData.builder().with(ConnectedTextureModel.CONNECTIONS, masks).build(), null);
                assertEquals(1, quads.size());
                BakedQuad quad = quads.get(0);
                TextureAtlasSprite sprite = quad.m_173410_();
                assertEquals(Host.CASING_TILES, sprite.m_245424_().m_246162_());
                int column = ConnectionTables.columnOf(mask);
                int row = ConnectionTables.rowOf(mask);
                assertTrue(column < ConnectionTables.GRID_COLUMNS && row < ConnectionTables.GRID_ROWS);
                // The sprite's UV range is split into GRID_COLUMNS by GRID_ROWS tiles, and the
                // mask's column and row pick the tile's corner.
                float tileU = (sprite.m_118410_() - sprite.m_118409_()) / ConnectionTables.GRID_COLUMNS;
                float tileV = (sprite.m_118412_() - sprite.m_118411_()) / ConnectionTables.GRID_ROWS;
                float u0 = sprite.m_118409_() + column * tileU;
                float v0 = sprite.m_118411_() + row * tileV;
                int[] data = quad.m_111303_();
                // Packs the normal as three signed bytes scaled by 127, x lowest; for DOWN, (0,
                // -1, 0) puts -127 & 0xFF = 0x81 in the second byte.
                int normal = (face.m_122429_() * 127 & 0xFF) | (face.m_122430_() * 127 & 0xFF) << 8 | (face.m_122431_() * 127 & 0xFF) << 16;
                // Minima start at 1 and maxima at 0, the far ends of the atlas UV range, so the
                // first vertex sets both.
                float minU = 1;
                float maxU = 0;
                float minV = 1;
                float maxV = 0;
                for (int vertex = 0; vertex < 4; vertex++) {
                    String where = face + " mask " + mask + " vertex " + vertex;
                    float u = at(data, vertex, 4);
                    float v = at(data, vertex, 5);
                    assertTrue(u > u0 && u < u0 + tileU && v > v0 && v < v0 + tileV, where);
                    minU = Math.min(minU, u);
                    maxU = Math.max(maxU, u);
                    minV = Math.min(minV, v);
                    maxV = Math.max(maxV, v);
                    assertEquals(normal, data[vertex * 8 + 7], where);
                    // The vertex lies on the face's side of the unit cube.
                    float coordinate = at(data, vertex, face.m_122434_().ordinal());
                    // For EAST, UP and SOUTH the coordinate on the face's axis is 1, and for the
                    // other faces it is 0.
                    assertEquals(face.m_122429_() + face.m_122430_() + face.m_122431_() > 0 ? 1f : 0f, coordinate, where);
                }
                // The quad spans 99.8% of its tile, within a thousandth of a tile, which is why
                // every vertex above sits strictly inside the tile.
                assertEquals(tileU * 0.998f, maxU - minU, tileU * 1e-3f, "quad spans its tile");
                assertEquals(tileV * 0.998f, maxV - minV, tileV * 1e-3f, "quad spans its tile");
            }
        }
    }
}
