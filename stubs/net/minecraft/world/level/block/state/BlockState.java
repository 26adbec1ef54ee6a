// Stand-in for Minecraft's BlockState: the state of one block, with its block's shapes and tags.
package net.minecraft.world.level.block.state;

import net.minecraft.core.BlockPos;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.shapes.VoxelShape;

public class BlockState {
    private final Block block;

    public BlockState(final Block block) {
        this.block = block;
    }

    public Block getBlock() {
        return this.block;
    }

    /**
     * Only Blocks.AIR counts as air here, whereas in Minecraft cave air and void air are air too.
     */
    public boolean isAir() {
        return this.block == Blocks.AIR;
    }

    public boolean is(final TagKey<Block> tag) {
        return this.block.isIn(tag);
    }

    public VoxelShape getCollisionShape(final BlockGetter level, final BlockPos pos) {
        return this.block.getCollisionShape();
    }

    public VoxelShape getShape(final BlockGetter level, final BlockPos pos) {
        return this.block.getOutlineShape();
    }
}
