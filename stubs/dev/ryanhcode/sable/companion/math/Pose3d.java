// Stand-in for Sable's Pose3d: a craft's placement, turning plot space about its rotation point
// and moving that point to the world position.
package dev.ryanhcode.sable.companion.math;

import org.joml.Quaterniond;
import org.joml.Vector3d;
import org.joml.Vector3dc;

public record Pose3d(Vector3d position, Quaterniond orientation, Vector3d rotationPoint) {
    public Vector3d transformPosition(final Vector3dc plotPosition, final Vector3d destination) {
        return this.orientation.transform(plotPosition.sub(this.rotationPoint, destination)).add(this.position);
    }

    /**
     * Rotates a world-space direction into plot space, in place.
     */
    public Vector3d transformNormalInverse(final Vector3d normal) {
        return this.orientation.transformInverse(normal);
    }
}
