// Stand-in for Minecraft's BlockGetter: what a block's shapes are asked against.
package net.minecraft.world.level;

public interface BlockGetter {
}
