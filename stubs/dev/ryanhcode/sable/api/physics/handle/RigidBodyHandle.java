// Stand-in for Sable's RigidBodyHandle: a craft's rigid body, with the velocities the host sets.
package dev.ryanhcode.sable.api.physics.handle;

import org.joml.Vector3d;
import org.joml.Vector3dc;

public class RigidBodyHandle {
    private final Vector3d linearVelocity = new Vector3d();
    private final Vector3d angularVelocity = new Vector3d();
    private boolean valid = true;

    public boolean isValid() {
        return this.valid;
    }

    public void setValid(final boolean valid) {
        this.valid = valid;
    }

    public Vector3d getLinearVelocity(final Vector3d destination) {
        return destination.set(this.linearVelocity);
    }

    public Vector3d getAngularVelocity(final Vector3d destination) {
        return destination.set(this.angularVelocity);
    }

    public void setLinearVelocity(final Vector3dc velocity) {
        this.linearVelocity.set(velocity);
    }

    public void setAngularVelocity(final Vector3dc velocity) {
        this.angularVelocity.set(velocity);
    }
}
