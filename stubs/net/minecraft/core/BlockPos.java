// Stand-in for Minecraft's BlockPos: an integer block position, equal by value.
package net.minecraft.core;

public class BlockPos {
    protected int x;
    protected int y;
    protected int z;

    public BlockPos(final int x, final int y, final int z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public int getX() {
        return this.x;
    }

    public int getY() {
        return this.y;
    }

    public int getZ() {
        return this.z;
    }

    /**
     * Minecraft returns this here and copies only for MutableBlockPos; this stub always returns a
     * new, equal BlockPos.
     */
    public BlockPos immutable() {
        return new BlockPos(this.x, this.y, this.z);
    }

    @Override
    public boolean equals(final Object other) {
        return other instanceof final BlockPos pos
                && pos.x == this.x && pos.y == this.y && pos.z == this.z;
    }

    @Override
    public int hashCode() {
        return (this.y + this.z * 31) * 31 + this.x;
    }

    public static class MutableBlockPos extends BlockPos {
        public MutableBlockPos() {
            super(0, 0, 0);
        }

        public MutableBlockPos set(final int x, final int y, final int z) {
            this.x = x;
            this.y = y;
            this.z = z;
            return this;
        }
    }
}
