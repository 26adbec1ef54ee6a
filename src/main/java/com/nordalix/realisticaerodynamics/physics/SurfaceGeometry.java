/*
 * Measures how much of a shape's face pointing along a direction is left uncovered by occluding
 * shapes, and where that visible surface's area-weighted centre lies. visibleProjection collects
 * the box edges of the current shape and every occluder, projected onto the plane across the
 * direction's axis, and uses them as grid lines. It then tests each grid cell at its midpoint. A
 * cell counts if some current box covers it and no occluder box does. The depth of the outermost
 * face of the current shape places the centroid along the axis. Nothing is stored between calls.
 */
package com.nordalix.realisticaerodynamics.physics;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import net.minecraft.core.Direction;
import net.minecraft.world.phys.AABB;

final class SurfaceGeometry {
	private static final double EPSILON = 1.0E-9D;

	private SurfaceGeometry() {
	}

	static Projection visibleProjection(final ShapeProfile current, final List<ShapeProfile> outwardOccluders,
			final Direction direction) {
		final Direction.Axis axis = direction.getAxis();
		final List<Double> uBreaks = new ArrayList<>();
		final List<Double> vBreaks = new ArrayList<>();
		addBreak(uBreaks, 0.0D);
		addBreak(uBreaks, 1.0D);
		addBreak(vBreaks, 0.0D);
		addBreak(vBreaks, 1.0D);
		addBreaks(current, axis, uBreaks, vBreaks);
		for (final ShapeProfile occluder : outwardOccluders) addBreaks(occluder, axis, uBreaks, vBreaks);
		sortAndDeduplicate(uBreaks);
		sortAndDeduplicate(vBreaks);

		double area = 0.0D;
		double weightedX = 0.0D;
		double weightedY = 0.0D;
		double weightedZ = 0.0D;
		// Because every box edge is a grid line, each cell is either wholly inside or wholly
		// outside each projected box, so testing only its midpoint is exact. Example: a full-block
		// slab up to y 0.5 facing UP, with an occluder covering x 0 to 0.5, gives u breaks 0, 0.5,
		// 1. The cell at u 0.25 is occluded and the one at 0.75 is kept, so the area is 0.5 and
		// the centroid is x 0.75, y 0.5, z 0.5.
		for (int uIndex = 0; uIndex + 1 < uBreaks.size(); uIndex++) {
			final double minU = uBreaks.get(uIndex);
			final double maxU = uBreaks.get(uIndex + 1);
			final double u = (minU + maxU) * 0.5D;
			for (int vIndex = 0; vIndex + 1 < vBreaks.size(); vIndex++) {
				final double minV = vBreaks.get(vIndex);
				final double maxV = vBreaks.get(vIndex + 1);
				final double v = (minV + maxV) * 0.5D;
				final double depth = frontDepth(current, axis, direction, u, v);
				// A NaN depth means no current box lies under this cell.
				if (!Double.isFinite(depth) || isOccluded(outwardOccluders, axis, u, v)) continue;

				final double cellArea = (maxU - minU) * (maxV - minV);
				if (cellArea <= EPSILON) continue;
				area += cellArea;
				// The depth goes on the face's own axis and u, v fill the other two, following the
				// mapping in minU to maxV.
				switch (axis) {
					case X -> {
						weightedX += cellArea * depth;
						weightedY += cellArea * u;
						weightedZ += cellArea * v;
					}
					case Y -> {
						weightedX += cellArea * u;
						weightedY += cellArea * depth;
						weightedZ += cellArea * v;
					}
					case Z -> {
						weightedX += cellArea * u;
						weightedY += cellArea * v;
						weightedZ += cellArea * depth;
					}
				}
			}
		}
		// Returning NONE here also avoids dividing by a zero area.
		if (area <= EPSILON) return Projection.NONE;
		return new Projection(area, weightedX / area, weightedY / area, weightedZ / area);
	}

	private static void addBreaks(final ShapeProfile profile, final Direction.Axis axis, final List<Double> uBreaks,
			final List<Double> vBreaks) {
		for (final AABB box : profile.boxes()) {
			addBreak(uBreaks, minU(box, axis));
			addBreak(uBreaks, maxU(box, axis));
			addBreak(vBreaks, minV(box, axis));
			addBreak(vBreaks, maxV(box, axis));
		}
	}

	/**
	 * Clamping keeps the grid inside the unit square even if an input box reaches past it.
	 */
	private static void addBreak(final List<Double> breaks, final double value) {
		breaks.add(Math.clamp(value, 0.0D, 1.0D));
	}

	/**
	 * Sorts the list, then compacts it in place. Each value is kept only if it differs from the
	 * last kept value by more than EPSILON. Example: 0, 0.5, 0.5, 1 becomes 0, 0.5, 1.
	 */
	private static void sortAndDeduplicate(final List<Double> breaks) {
		breaks.sort(Comparator.naturalOrder());
		int writeIndex = 0;
		for (final double value : breaks) {
			if (writeIndex == 0 || Math.abs(value - breaks.get(writeIndex - 1)) > EPSILON)
				breaks.set(writeIndex++, value);
		}
		breaks.subList(writeIndex, breaks.size()).clear();
	}

	/**
	 * Facing positive, the result is the largest max along the axis among covering boxes; facing
	 * negative, the smallest min. This picks the face nearest the outside.
	 */
	private static double frontDepth(final ShapeProfile profile, final Direction.Axis axis,
			final Direction direction, final double u, final double v) {
		final boolean positive = direction.getAxisDirection() == Direction.AxisDirection.POSITIVE;
		double depth = positive ? Double.NEGATIVE_INFINITY : Double.POSITIVE_INFINITY;
		boolean covered = false;
		for (final AABB box : profile.boxes()) {
			if (!coversProjection(box, axis, u, v)) continue;
			covered = true;
			final double candidate = positive ? maxAxis(box, axis) : minAxis(box, axis);
			depth = positive ? Math.max(depth, candidate) : Math.min(depth, candidate);
		}
		return covered ? depth : Double.NaN;
	}

	/**
	 * Occlusion uses only 2D coverage, so any occluder box over the point hides it, whatever its
	 * depth.
	 */
	private static boolean isOccluded(final List<ShapeProfile> occluders, final Direction.Axis axis, final double u,
			final double v) {
		for (final ShapeProfile occluder : occluders) {
			for (final AABB box : occluder.boxes()) if (coversProjection(box, axis, u, v)) return true;
		}
		return false;
	}

	/**
	 * The bounds are widened by EPSILON so that edges rounded slightly off still count as
	 * covering.
	 */
	private static boolean coversProjection(final AABB box, final Direction.Axis axis, final double u, final double v) {
		return u > minU(box, axis) - EPSILON && u < maxU(box, axis) + EPSILON && v > minV(box, axis) - EPSILON
				&& v < maxV(box, axis) + EPSILON;
	}

	private static double minAxis(final AABB box, final Direction.Axis axis) {
		return switch (axis) {
			case X -> box.minX;
			case Y -> box.minY;
			case Z -> box.minZ;
		};
	}

	private static double maxAxis(final AABB box, final Direction.Axis axis) {
		return switch (axis) {
			case X -> box.maxX;
			case Y -> box.maxY;
			case Z -> box.maxZ;
		};
	}

	/**
	 * The plane coordinates are: for the X axis, u is y and v is z; for Y, u is x and v is z; for
	 * Z, u is x and v is y.
	 */
	private static double minU(final AABB box, final Direction.Axis axis) {
		return axis == Direction.Axis.X ? box.minY : box.minX;
	}

	private static double maxU(final AABB box, final Direction.Axis axis) {
		return axis == Direction.Axis.X ? box.maxY : box.maxX;
	}

	private static double minV(final AABB box, final Direction.Axis axis) {
		return axis == Direction.Axis.Z ? box.minY : box.minZ;
	}

	private static double maxV(final AABB box, final Direction.Axis axis) {
		return axis == Direction.Axis.Z ? box.maxY : box.maxZ;
	}

	/**
	 * The area is in unit-face units, at most 1, and x, y, z is the block-local centroid of the
	 * visible surface.
	 */
	record Projection(double area, double x, double y, double z) {
		static final Projection NONE = new Projection(0.0D, 0.0D, 0.0D, 0.0D);

		boolean isVisible() {
			return this.area > EPSILON;
		}
	}
}
