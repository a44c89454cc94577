/*
 * Tests client-side rendering of the casing block. One test checks that the casing model chooses
 * its connected tile set from the blocks around it, and uses a different tile set for a casing
 * with no neighbours. The other test checks that changing a block on the client marks a fixed set
 * of nearby render cells dirty.
 */
package com.vallaria.jobs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotEquals;

import com.vallaria.example.Host;

import vallaria.core.ConnectedTextureModel;
import vallaria.core.ModRegistries;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.client.model.data.ModelData;

import org.junit.jupiter.api.Test;

/** The client's connected textures and render refresh. */
class ClientJobsTest {
    private final Host host = Host.get();

    @Test
    void casingModelPicksTilesByItsNeighbours() {
        BakedModel model = host.models.get(Host.CASING_MODEL);
        assertInstanceOf(ConnectedTextureModel.class, model);
        BlockPos wall = host.buildStructure().m_7918_(1, 0, 0);
        BlockState state = host.level.m_8055_(wall);
        ModelData data = model.getModelData(host.level, wall, state, ModelData.EMPTY);
        // North face of the wall east of the crafter: casing above and below, the crafter to its left, air to its right.
        assertEquals(0b11001101, data.get(ConnectedTextureModel.CONNECTIONS)[Direction.NORTH.m_122411_()]);
        BakedQuad quad = model.getQuads(state, Direction.NORTH, RandomSource.m_216327_(), data, null).get(0);
        assertEquals(Host.CASING_TILES, quad.m_173410_().m_245424_().m_246162_());
        // This position is far from the built structure, so the casing placed there has no casing
        // neighbours and its north quad must not use the connected tile set.
        BlockPos lone = new BlockPos(200, 0, 200);
        host.level.m_46597_(lone, ModRegistries.PROXY_CASING_BLOCK.get().m_49966_());
        ModelData alone = model.getModelData(host.level, lone, state, ModelData.EMPTY);
        List<BakedQuad> plain = model.getQuads(state, Direction.NORTH, RandomSource.m_216327_(), alone, null);
        assertNotEquals(Host.CASING_TILES, plain.get(0).m_173410_().m_245424_().m_246162_());
    }

    @Test
    void clientBlockChangesMarkTheCellsAroundThem() {
        Minecraft minecraft = Minecraft.m_91087_();
        // Cleared first so the count below reflects only the next block change.
        minecraft.f_91060_.dirty.clear();
        BlockPos pos = new BlockPos(3, 3, 3);
        minecraft.f_91073_.m_46597_(pos, ModRegistries.PROXY_CASING_BLOCK.get().m_49966_());
        // Each of the 19 cells must lie within Manhattan distance 2 of the changed position.
        assertEquals(19, minecraft.f_91060_.dirty.size());
        minecraft.f_91060_.dirty.forEach(cell -> assertEquals(true, Math.abs(cell.m_123341_() - 3) + Math.abs(cell.m_123342_() - 3)
                + Math.abs(cell.m_123343_() - 3) <= 2, cell.toString()));
        // Cleared again so the second change at the same position is counted on its own and must
        // mark the same number of cells.
        minecraft.f_91060_.dirty.clear();
        minecraft.f_91073_.m_7471_(pos, false);
        assertEquals(19, minecraft.f_91060_.dirty.size());
    }
}
