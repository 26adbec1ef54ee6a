// Stand-in for Sable's QueuedForceGroup: records each point impulse queued for a craft, for the
// host to read.
package dev.ryanhcode.sable.api.physics.force;

import java.util.ArrayList;
import java.util.List;

import org.joml.Vector3d;
import org.joml.Vector3dc;

public class QueuedForceGroup {
    private final List<PointForce> recordedForces = new ArrayList<>();

    public void applyAndRecordPointForce(final Vector3dc position, final Vector3dc force) {
        this.recordedForces.add(new PointForce(new Vector3d(position), new Vector3d(force)));
    }

    public List<PointForce> getRecordedForces() {
        return this.recordedForces;
    }

    /**
     * A force at a position in plot coordinates.
     */
    public record PointForce(Vector3dc position, Vector3dc force) {
    }
}
