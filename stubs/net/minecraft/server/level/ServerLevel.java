// Stand-in for Minecraft's ServerLevel: a level whose game time the host advances.
package net.minecraft.server.level;

import net.minecraft.world.level.LevelAccessor;

public class ServerLevel implements LevelAccessor {
    private long gameTime;

    public long getGameTime() {
        return this.gameTime;
    }

    public void setGameTime(final long gameTime) {
        this.gameTime = gameTime;
    }
}
