// Stand-in for Minecraft's Block: a block with its collision shape, its outline shape and the
// block tags that data packs gave it.
package net.minecraft.world.level.block;

import java.util.Set;

import net.minecraft.tags.TagKey;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.shapes.VoxelShape;

public class Block {
    private final VoxelShape collisionShape;
    private final VoxelShape outlineShape;
    private final Set<TagKey<Block>> tags;
    private final BlockState defaultState = new BlockState(this);

    public Block(final VoxelShape collisionShape, final VoxelShape outlineShape, final Set<TagKey<Block>> tags) {
        this.collisionShape = collisionShape;
        this.outlineShape = outlineShape;
        this.tags = tags;
    }

    public BlockState defaultBlockState() {
        return this.defaultState;
    }

    public VoxelShape getCollisionShape() {
        return this.collisionShape;
    }

    public VoxelShape getOutlineShape() {
        return this.outlineShape;
    }

    public boolean isIn(final TagKey<Block> tag) {
        return this.tags.contains(tag);
    }
}
