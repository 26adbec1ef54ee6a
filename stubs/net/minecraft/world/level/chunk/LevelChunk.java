// Stand-in for Minecraft's LevelChunk: block states by position, air where none is set.
package net.minecraft.world.level.chunk;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

public class LevelChunk {
    private final ChunkPos pos;
    private final Map<BlockPos, BlockState> states = new HashMap<>();

    public LevelChunk(final ChunkPos pos) {
        this.pos = pos;
    }

    public ChunkPos getPos() {
        return this.pos;
    }

    public BlockState getBlockState(final BlockPos pos) {
        // Matches whole positions; Minecraft's chunk keeps only x and z mod 16.
        return this.states.getOrDefault(pos, Blocks.AIR.defaultBlockState());
    }

    public void setBlockState(final BlockPos pos, final BlockState state) {
        this.states.put(pos.immutable(), state);
    }
}
