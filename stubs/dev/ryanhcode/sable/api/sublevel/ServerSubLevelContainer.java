// Stand-in for Sable's ServerSubLevelContainer: all sub-levels (craft) of one server level.
package dev.ryanhcode.sable.api.sublevel;

import dev.ryanhcode.sable.sublevel.ServerSubLevel;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.server.level.ServerLevel;

public class ServerSubLevelContainer extends SubLevelContainer {
    private final ServerLevel level;
    private final List<ServerSubLevel> subLevels = new ArrayList<>();

    ServerSubLevelContainer(final ServerLevel level) {
        this.level = level;
    }

    public List<ServerSubLevel> getAllSubLevels() {
        return this.subLevels;
    }

    public ServerSubLevel createSubLevel() {
        final ServerSubLevel subLevel = new ServerSubLevel(this.level);
        this.subLevels.add(subLevel);
        return subLevel;
    }
}
