/*
 * Turns a voxel shape into its list of boxes, clamped to the unit range on every axis. Boxes left
 * no thicker than EPSILON on some axis are dropped. Any result with no boxes is the shared EMPTY
 * instance, so callers can test emptiness without allocating.
 */
package com.nordalix.realisticaerodynamics.physics;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * Normalized shape representation anchored at a block's minimum corner, with every box clipped to
 * the unit block and degenerate boxes dropped.
 */
final class ShapeProfile {
	private static final double EPSILON = 1.0E-9D;

	static final ShapeProfile EMPTY = new ShapeProfile(List.of());

	private final List<AABB> boxes;

	private ShapeProfile(final List<AABB> boxes) {
		this.boxes = boxes;
	}

	static ShapeProfile of(final VoxelShape shape) {
		return fromBoxes(shape.toAabbs());
	}

	static ShapeProfile fromBoxes(final List<AABB> sourceBoxes) {
		if (sourceBoxes.isEmpty()) return EMPTY;
		final List<AABB> clipped = new ArrayList<>(sourceBoxes.size());
		for (final AABB box : sourceBoxes) {
			final double minX = Math.clamp(box.minX, 0.0D, 1.0D);
			final double minY = Math.clamp(box.minY, 0.0D, 1.0D);
			final double minZ = Math.clamp(box.minZ, 0.0D, 1.0D);
			final double maxX = Math.clamp(box.maxX, 0.0D, 1.0D);
			final double maxY = Math.clamp(box.maxY, 0.0D, 1.0D);
			final double maxZ = Math.clamp(box.maxZ, 0.0D, 1.0D);
			// The clamp happens before this test, so a box lying wholly outside the block
			// collapses to zero thickness and is discarded, e.g. minY 1.2 and maxY 1.5 both become
			// 1.0.
			if (maxX - minX > EPSILON && maxY - minY > EPSILON && maxZ - minZ > EPSILON)
				clipped.add(new AABB(minX, minY, minZ, maxX, maxY, maxZ));
		}
		// Copying makes the stored list unmodifiable, so boxes() can hand it out directly.
		return clipped.isEmpty() ? EMPTY : new ShapeProfile(List.copyOf(clipped));
	}

	boolean isEmpty() {
		return this.boxes.isEmpty();
	}

	List<AABB> boxes() {
		return this.boxes;
	}
}
