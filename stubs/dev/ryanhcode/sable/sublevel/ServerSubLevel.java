// Stand-in for Sable's ServerSubLevel: one craft on the server, with its plot, pose, centre of mass
// and queued forces.
package dev.ryanhcode.sable.sublevel;

import dev.ryanhcode.sable.api.physics.force.ForceGroup;
import dev.ryanhcode.sable.api.physics.force.QueuedForceGroup;
import dev.ryanhcode.sable.companion.math.Pose3d;
import dev.ryanhcode.sable.sublevel.plot.LevelPlot;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.server.level.ServerLevel;

import org.joml.Quaterniond;
import org.joml.Vector3d;

public class ServerSubLevel {
    private final ServerLevel level;
    private final UUID uniqueId = UUID.randomUUID();
    private final LevelPlot plot = new LevelPlot();
    private final Pose3d logicalPose = new Pose3d(new Vector3d(), new Quaterniond(), new Vector3d());
    private final MassTracker massTracker = new MassTracker();
    private final Map<ForceGroup, QueuedForceGroup> queuedForceGroups = new HashMap<>();
    private boolean removed;

    public ServerSubLevel(final ServerLevel level) {
        this.level = level;
    }

    public ServerLevel getLevel() {
        return this.level;
    }

    public UUID getUniqueId() {
        return this.uniqueId;
    }

    public LevelPlot getPlot() {
        return this.plot;
    }

    public Pose3d logicalPose() {
        return this.logicalPose;
    }

    public MassTracker getMassTracker() {
        return this.massTracker;
    }

    public QueuedForceGroup getOrCreateQueuedForceGroup(final ForceGroup group) {
        return this.queuedForceGroups.computeIfAbsent(group, ignored -> new QueuedForceGroup());
    }

    public boolean isRemoved() {
        return this.removed;
    }

    public void markRemoved() {
        this.removed = true;
    }

    /**
     * Tracks the craft's centre of mass in plot coordinates.
     */
    public static class MassTracker {
        private final Vector3d centerOfMass = new Vector3d();

        public Vector3d getCenterOfMass() {
            return this.centerOfMass;
        }
    }
}
