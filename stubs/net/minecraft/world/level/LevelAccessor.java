// Stand-in for Minecraft's LevelAccessor: the level type that level events carry.
package net.minecraft.world.level;

public interface LevelAccessor {
}
