// Stand-in for Sable's PlotChunkHolder: one loaded chunk of a plot.
package dev.ryanhcode.sable.sublevel.plot;

import net.minecraft.world.level.chunk.LevelChunk;

public class PlotChunkHolder {
    private final LevelChunk chunk;

    public PlotChunkHolder(final LevelChunk chunk) {
        this.chunk = chunk;
    }

    public LevelChunk getChunk() {
        return this.chunk;
    }
}
