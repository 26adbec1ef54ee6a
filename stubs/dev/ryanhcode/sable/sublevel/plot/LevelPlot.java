// Stand-in for Sable's plot: the blocks of one craft in plot coordinates, held in loaded chunks,
// with the bounding box of the placed blocks (null while none is placed).
package dev.ryanhcode.sable.sublevel.plot;

import dev.ryanhcode.sable.companion.math.BoundingBox3ic;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;

public class LevelPlot {
    private final Map<ChunkPos, PlotChunkHolder> chunks = new LinkedHashMap<>();
    private final EmbeddedPlotLevelAccessor embeddedLevelAccessor = new EmbeddedPlotLevelAccessor();
    private final BlockPos centerBlock = new BlockPos(0, 0, 0);
    private BoundingBox3ic boundingBox;

    public BoundingBox3ic getBoundingBox() {
        return this.boundingBox;
    }

    public EmbeddedPlotLevelAccessor getEmbeddedLevelAccessor() {
        return this.embeddedLevelAccessor;
    }

    public BlockPos getCenterBlock() {
        return this.centerBlock;
    }

    public Collection<PlotChunkHolder> getLoadedChunks() {
        return this.chunks.values();
    }

    public void setBlock(final BlockPos pos, final BlockState state) {
        final ChunkPos chunkPos = new ChunkPos(pos.getX() >> 4, pos.getZ() >> 4);
        this.chunks.computeIfAbsent(chunkPos, ignored -> new PlotChunkHolder(new LevelChunk(chunkPos)))
                .getChunk().setBlockState(pos, state);
        final BoundingBox3ic box = this.boundingBox;
        this.boundingBox = box == null
                ? new BoundingBox3ic(pos.getX(), pos.getY(), pos.getZ(), pos.getX(), pos.getY(), pos.getZ())
                : new BoundingBox3ic(Math.min(box.minX(), pos.getX()), Math.min(box.minY(), pos.getY()),
                        Math.min(box.minZ(), pos.getZ()), Math.max(box.maxX(), pos.getX()),
                        Math.max(box.maxY(), pos.getY()), Math.max(box.maxZ(), pos.getZ()));
    }
}
