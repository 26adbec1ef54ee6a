/*
 * Immutable face patch in plot-local block space: the patch's point, the axis direction it faces
 * outward and its visible area. Helpers write the point or the unit normal into a caller-supplied
 * vector.
 */
package com.nordalix.realisticaerodynamics.physics;

import net.minecraft.core.Direction;

import org.joml.Vector3d;

record AerodynamicSurface(
        double x,
        double y,
        double z,
        Direction normal,
        double area
) {
    Vector3d position(final Vector3d destination) {
        return destination.set(this.x, this.y, this.z);
    }

    Vector3d normal(final Vector3d destination) {
        return destination.set(this.normal.getStepX(), this.normal.getStepY(), this.normal.getStepZ());
    }
}
