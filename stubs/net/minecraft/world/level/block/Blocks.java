// Stand-in for Minecraft's Blocks: the air block.
package net.minecraft.world.level.block;

import java.util.Set;

import net.minecraft.world.phys.shapes.VoxelShape;

public final class Blocks {
    public static final Block AIR = new Block(VoxelShape.EMPTY, VoxelShape.EMPTY, Set.of());

    private Blocks() {}
}
