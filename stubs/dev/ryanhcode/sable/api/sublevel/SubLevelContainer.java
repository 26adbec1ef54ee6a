// Stand-in for Sable's SubLevelContainer: finds the container of a level's sub-levels.
package dev.ryanhcode.sable.api.sublevel;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.server.level.ServerLevel;

public class SubLevelContainer {
    private static final Map<ServerLevel, ServerSubLevelContainer> CONTAINERS = new HashMap<>();

    public static ServerSubLevelContainer getContainer(final ServerLevel level) {
        return CONTAINERS.computeIfAbsent(level, ServerSubLevelContainer::new);
    }
}
