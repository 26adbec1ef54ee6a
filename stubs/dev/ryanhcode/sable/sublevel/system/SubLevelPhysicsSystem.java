// Stand-in for Sable's SubLevelPhysicsSystem: one level's physics, with a rigid body handle for
// each sub-level.
package dev.ryanhcode.sable.sublevel.system;

import dev.ryanhcode.sable.api.physics.handle.RigidBodyHandle;
import dev.ryanhcode.sable.sublevel.ServerSubLevel;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.server.level.ServerLevel;

public class SubLevelPhysicsSystem {
    private final ServerLevel level;
    private final Map<ServerSubLevel, RigidBodyHandle> handles = new HashMap<>();

    public SubLevelPhysicsSystem(final ServerLevel level) {
        this.level = level;
    }

    public ServerLevel getLevel() {
        return this.level;
    }

    public RigidBodyHandle getPhysicsHandle(final ServerSubLevel subLevel) {
        return this.handles.computeIfAbsent(subLevel, ignored -> new RigidBodyHandle());
    }
}
