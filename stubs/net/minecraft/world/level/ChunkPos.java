// Stand-in for Minecraft's ChunkPos: a column of 16 x 16 blocks.
package net.minecraft.world.level;

public record ChunkPos(int x, int z) {
    public int getMinBlockX() {
        return this.x << 4;
    }

    public int getMaxBlockX() {
        return (this.x << 4) + 15;
    }

    public int getMinBlockZ() {
        return this.z << 4;
    }

    public int getMaxBlockZ() {
        return (this.z << 4) + 15;
    }
}
