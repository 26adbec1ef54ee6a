/*
 * Applies quadratic body drag, on each Sable pre-physics tick, to every live sub-level (craft) in
 * the level. For each craft, a cache entry held in a weak map rebuilds a list of exposed face
 * patches at intervals. It does this by scanning the loaded plot chunks inside the bounding box
 * and sorting block shape profiles into columns along each axis. It keeps only the face parts that
 * blocks further out do not cover. The drag pass turns each patch's local-frame airspeed into
 * pressure and skin-friction impulses, which it queues on the craft's drag force group. A failure
 * is caught per craft and suppresses that craft's drag until its next rescan.
 */
package com.nordalix.realisticaerodynamics.physics;

import com.nordalix.realisticaerodynamics.RealisticAerodynamics;
import com.nordalix.realisticaerodynamics.config.AerodynamicsConfig;
import com.nordalix.realisticaerodynamics.registry.AerodynamicsTags;

import dev.ryanhcode.sable.Sable;
import dev.ryanhcode.sable.api.block.BlockSubLevelLiftProvider;
import dev.ryanhcode.sable.api.physics.force.ForceGroups;
import dev.ryanhcode.sable.api.physics.force.QueuedForceGroup;
import dev.ryanhcode.sable.api.physics.handle.RigidBodyHandle;
import dev.ryanhcode.sable.api.sublevel.ServerSubLevelContainer;
import dev.ryanhcode.sable.api.sublevel.SubLevelContainer;
import dev.ryanhcode.sable.companion.math.BoundingBox3ic;
import dev.ryanhcode.sable.companion.math.Pose3d;
import dev.ryanhcode.sable.neoforge.event.ForgeSablePrePhysicsTickEvent;
import dev.ryanhcode.sable.physics.config.dimension_physics.DimensionPhysicsData;
import dev.ryanhcode.sable.sublevel.ServerSubLevel;
import dev.ryanhcode.sable.sublevel.plot.EmbeddedPlotLevelAccessor;
import dev.ryanhcode.sable.sublevel.plot.PlotChunkHolder;
import dev.ryanhcode.sable.sublevel.system.SubLevelPhysicsSystem;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.neoforged.neoforge.event.level.LevelEvent;

import org.joml.Vector3d;

public final class BlockAerodynamicsHandler {
    /**
     * Point or tangential speeds below 1e-4 blocks per second (1e-8 when squared) produce no
     * force.
     */
    private static final double MINIMUM_AIRSPEED_SQUARED = 1.0E-8D;
    /**
     * Impulses shorter than 1e-6 are not queued at all.
     */
    private static final double MINIMUM_IMPULSE_SQUARED = 1.0E-12D;
    /**
     * Weak keys let an entry go once the sub-level itself is no longer referenced; onLevelUnload
     * also removes entries eagerly.
     */
    private static final Map<ServerSubLevel, CacheEntry> SURFACE_CACHE =
            new WeakHashMap<>();

    private BlockAerodynamicsHandler() {}

    public static void onPrePhysicsTick(final ForgeSablePrePhysicsTickEvent event) {
        // Every impulse is proportional to the time step, so a zero or negative step would give no
        // force or a reversed one.
        if (!AerodynamicsConfig.ENABLED.get() || event.getTimeStep() <= 0.0D) {
            return;
        }

        final SubLevelPhysicsSystem physicsSystem = event.getPhysicsSystem();
        final ServerSubLevelContainer container =
                SubLevelContainer.getContainer(physicsSystem.getLevel());
        if (container == null) {
            return;
        }

        for (final ServerSubLevel subLevel : container.getAllSubLevels()) {
            if (subLevel.isRemoved()) {
                continue;
            }

            // Each craft gets its cache entry the first time a tick sees it.
            final CacheEntry cacheEntry =
                    SURFACE_CACHE.computeIfAbsent(subLevel, ignored -> new CacheEntry());
            // A runtime failure while scanning or applying forces blanks only this craft's
            // surfaces; the loop goes on to the other craft.
            try {
                applyDrag(subLevel, cacheEntry, physicsSystem, event.getTimeStep());
            } catch (final RuntimeException exception) {
                cacheEntry.markFailure(subLevel, exception);
            }
        }
    }

    public static void onLevelUnload(final LevelEvent.Unload event) {
        // Compares levels by identity and drops the entries of every sub-level that belongs to the
        // unloading level.
        SURFACE_CACHE.entrySet().removeIf(entry -> entry.getKey().getLevel() == event.getLevel());
    }

    private static void applyDrag(
            final ServerSubLevel subLevel,
            final CacheEntry cacheEntry,
            final SubLevelPhysicsSystem physicsSystem,
            final double physicsStep
    ) {
        // Checked before the physics body is touched: an empty list covers empty plots, oversized
        // craft and craft whose last attempt failed.
        final List<AerodynamicSurface> surfaces = cacheEntry.surfacesFor(subLevel);
        if (surfaces.isEmpty()) {
            return;
        }

        final RigidBodyHandle body = physicsSystem.getPhysicsHandle(subLevel);
        if (body == null || !body.isValid()) {
            return;
        }

        final Vector3d linearVelocity = body.getLinearVelocity(new Vector3d());
        final Vector3d angularVelocity = body.getAngularVelocity(new Vector3d());
        if (!isFinite(linearVelocity) || !isFinite(angularVelocity)) {
            return;
        }

        // Air pressure is sampled once per craft at its world-space centre of mass.
        final Pose3d pose = subLevel.logicalPose();
        final Vector3d localCenterOfMass =
                new Vector3d(subLevel.getMassTracker().getCenterOfMass());
        final Vector3d pressureSamplePosition =
                pose.transformPosition(localCenterOfMass, new Vector3d());
        final double airPressure = DimensionPhysicsData.getAirPressure(
                subLevel.getLevel(),
                pressureSamplePosition
        );
        // Pressure multiplies both drag terms, so a non-positive value could only give no force or
        // an inverted one.
        if (!Double.isFinite(airPressure) || airPressure <= 0.0D) {
            return;
        }

        final double dragScale = AerodynamicsConfig.BODY_DRAG_SCALE.getAsDouble();
        final double pressureCoefficient =
                AerodynamicsConfig.PRESSURE_DRAG_COEFFICIENT.getAsDouble() * dragScale;
        final double skinCoefficient =
                AerodynamicsConfig.SKIN_FRICTION_COEFFICIENT.getAsDouble() * dragScale;
        // Drag could only be zero or push forward here, so the pass ends before any force group is
        // fetched.
        if (pressureCoefficient <= 0.0D && skinCoefficient <= 0.0D) {
            return;
        }
        final double maximumAirspeed = AerodynamicsConfig.MAXIMUM_MODELED_AIRSPEED.getAsDouble();
        // Speeds are compared in squared form so a square root is taken only when a velocity must
        // be clamped.
        final double maximumAirspeedSquared = maximumAirspeed * maximumAirspeed;

        // Fetched once per tick and shared by every patch of this craft.
        final QueuedForceGroup dragForces = subLevel.getOrCreateQueuedForceGroup(
                ForceGroups.REGISTRY.get(Sable.sablePath("drag"))
        );

        for (final AerodynamicSurface surface : surfaces) {
            final Vector3d localPosition = surface.position(new Vector3d());
            // Rigid-body point velocity is v + ω × r, where r runs from the pose position to the
            // patch in world space.
            final Vector3d worldPosition = pose.transformPosition(localPosition, new Vector3d());
            final Vector3d worldOffset = worldPosition.sub(pose.position(), new Vector3d());
            final Vector3d pointVelocity = angularVelocity.cross(worldOffset, new Vector3d())
                    .add(linearVelocity);
            // Rotates the world velocity back into the plot's local frame so it can be dotted with
            // the patch's axis-aligned local normal.
            pose.transformNormalInverse(pointVelocity);

            final double pointSpeedSquared = pointVelocity.lengthSquared();
            if (!Double.isFinite(pointSpeedSquared) || pointSpeedSquared < MINIMUM_AIRSPEED_SQUARED) {
                continue;
            }
            if (pointSpeedSquared > maximumAirspeedSquared) {
                // Example: a point speed of 256 with a limit of 128 scales the vector by 0.5,
                // keeping its direction.
                pointVelocity.mul(maximumAirspeed / Math.sqrt(pointSpeedSquared));
            }

            final Vector3d normal = surface.normal(new Vector3d());
            // A positive value means the face is moving into the air (windward); faces moving away
            // get no pressure term.
            final double normalSpeed = pointVelocity.dot(normal);
            final Vector3d impulse = new Vector3d();

            if (normalSpeed > 0.0D && pressureCoefficient > 0.0D) {
                // Example: coefficient 0.35, area 1, normal speed 10, pressure 1 and step 0.05
                // give 0.35 × 1 × 100 × 1 × 0.05 = 1.75, pushed against the normal.
                final double pressureImpulse = pressureCoefficient * surface.area()
                        * normalSpeed * normalSpeed * airPressure * physicsStep;
                impulse.fma(-pressureImpulse, normal);
            }

            if (skinCoefficient > 0.0D) {
                // Removes the normal component, leaving v − (v·n)n, the part of the motion that
                // slides along the face.
                final Vector3d tangentVelocity = pointVelocity.fma(-normalSpeed, normal,
                        new Vector3d());
                final double tangentSpeedSquared = tangentVelocity.lengthSquared();
                if (tangentSpeedSquared >= MINIMUM_AIRSPEED_SQUARED) {
                    // This scale multiplies the tangent vector itself, so the magnitude is
                    // coefficient × area × |t|² × pressure × step. Example: 0.007 × 1 × 10 × 1 ×
                    // 0.05 = 0.0035, and times |t| = 10 that gives 0.035.
                    final double frictionScale = skinCoefficient * surface.area()
                            * Math.sqrt(tangentSpeedSquared) * airPressure * physicsStep;
                    impulse.fma(-frictionScale, tangentVelocity);
                }
            }

            if (impulse.lengthSquared() >= MINIMUM_IMPULSE_SQUARED) {
                // Position and impulse are both in the plot-local frame, the same frame the point
                // velocity was rotated into.
                dragForces.applyAndRecordPointForce(localPosition, impulse);
            }
        }
    }

    private static boolean isFinite(final Vector3d vector) {
        return Double.isFinite(vector.x())
                && Double.isFinite(vector.y())
                && Double.isFinite(vector.z());
    }

    /**
     * Returns EMPTY when the bounds are missing or inverted, or when no block has a usable shape.
     * A size-skipped result has no surfaces but carries the volume for the warning.
     */
    private static ScanResult scanSurfaces(final ServerSubLevel subLevel) {
        final BoundingBox3ic bounds = subLevel.getPlot().getBoundingBox();
        if (bounds == null
                || bounds.minX() > bounds.maxX()
                || bounds.minY() > bounds.maxY()
                || bounds.minZ() > bounds.maxZ()) {
            return ScanResult.EMPTY;
        }

        // Long arithmetic plus saturatedMultiply keeps huge boxes from overflowing. Example: 100 ×
        // 50 × 100 = 500,000, which is under the default limit.
        final long width = (long) bounds.maxX() - bounds.minX() + 1L;
        final long height = (long) bounds.maxY() - bounds.minY() + 1L;
        final long length = (long) bounds.maxZ() - bounds.minZ() + 1L;
        final long volume = saturatedMultiply(saturatedMultiply(width, height), length);
        if (volume > AerodynamicsConfig.MAXIMUM_SCAN_VOLUME.getAsInt()) {
            return new ScanResult(List.of(), volume, true);
        }

        final EmbeddedPlotLevelAccessor embeddedLevel = subLevel.getPlot().getEmbeddedLevelAccessor();
        final BlockPos plotCenter = subLevel.getPlot().getCenterBlock();
        final boolean outlineFallback = AerodynamicsConfig.USE_OUTLINE_SHAPE_FALLBACK.get();
        final boolean includeLiftProviders = AerodynamicsConfig.INCLUDE_LIFT_PROVIDERS.get();
        final List<BlockSample> samples = new ArrayList<>();

        final BlockPos.MutableBlockPos plotCursor = new BlockPos.MutableBlockPos();
        final BlockPos.MutableBlockPos embeddedCursor = new BlockPos.MutableBlockPos();
        for (final PlotChunkHolder chunkHolder : subLevel.getPlot().getLoadedChunks()) {
            final LevelChunk chunk = chunkHolder.getChunk();
            final ChunkPos chunkPos = chunk.getPos();
            // Clips the bounds to this chunk's x/z footprint; chunks entirely outside the bounds
            // are skipped, while y always spans the full bounds.
            final int minX = Math.max(bounds.minX(), chunkPos.getMinBlockX());
            final int maxX = Math.min(bounds.maxX(), chunkPos.getMaxBlockX());
            final int minZ = Math.max(bounds.minZ(), chunkPos.getMinBlockZ());
            final int maxZ = Math.min(bounds.maxZ(), chunkPos.getMaxBlockZ());
            if (minX > maxX || minZ > maxZ) {
                continue;
            }

            for (int x = minX; x <= maxX; x++) {
                for (int y = bounds.minY(); y <= bounds.maxY(); y++) {
                    for (int z = minZ; z <= maxZ; z++) {
                        plotCursor.set(x, y, z);
                        final BlockState state = chunk.getBlockState(plotCursor);
                        if (state.isAir()) {
                            continue;
                        }

                        // Shape queries use the offset from the plot centre block in the embedded
                        // level accessor. The sample itself keeps the plot coordinates used to
                        // read the chunk.
                        embeddedCursor.set(
                                x - plotCenter.getX(),
                                y - plotCenter.getY(),
                                z - plotCenter.getZ()
                        );
                        VoxelShape shape = state.getCollisionShape(embeddedLevel, embeddedCursor);
                        // Blocks with no collision shape, such as thin decorations, fall back to
                        // their outline shape when the option allows.
                        if (shape.isEmpty() && outlineFallback) {
                            shape = state.getShape(embeddedLevel, embeddedCursor);
                        }

                        final ShapeProfile profile = ShapeProfile.of(shape);
                        if (profile.isEmpty()) {
                            continue;
                        }

                        // Exempt or lift-provider blocks are still recorded so they hide faces
                        // behind them, but they produce no patches of their own.
                        final boolean contributesDrag = !state.is(AerodynamicsTags.DRAG_EXEMPT)
                                && (includeLiftProviders
                                || !(state.getBlock() instanceof BlockSubLevelLiftProvider));
                        samples.add(new BlockSample(x, y, z, profile, contributesDrag));
                    }
                }
            }
        }

        if (samples.isEmpty()) {
            return ScanResult.EMPTY;
        }

        return new ScanResult(buildVisibleSurfaces(samples), volume, false);
    }

    /**
     * For each axis, groups samples into lines of blocks that share the other two coordinates,
     * sorts each line along the axis and sweeps it from both ends. Example: along X, blocks at x =
     * 3, 4 and 7 with equal y and z form one column, and the EAST sweep starts at x = 7.
     */
    private static List<AerodynamicSurface> buildVisibleSurfaces(final List<BlockSample> samples) {
        final List<AerodynamicSurface> surfaces = new ArrayList<>();
        for (final Direction.Axis axis : Direction.Axis.values()) {
            final Map<ColumnKey, List<BlockSample>> columns = new HashMap<>();
            for (final BlockSample sample : samples) {
                columns.computeIfAbsent(sample.columnKey(axis), ignored -> new ArrayList<>())
                        .add(sample);
            }

            for (final List<BlockSample> column : columns.values()) {
                column.sort(Comparator.comparingInt(sample -> sample.axisCoordinate(axis)));
                collectDirectionSurfaces(column, axis, false, surfaces);
                collectDirectionSurfaces(column, axis, true, surfaces);
            }
        }

        // The cache stores and hands out an immutable copy to every later tick.
        return List.copyOf(surfaces);
    }

    private static void collectDirectionSurfaces(
            final List<BlockSample> column,
            final Direction.Axis axis,
            final boolean positive,
            final List<AerodynamicSurface> destination
    ) {
        // Walks from the outermost block in the given direction inward; for a positive direction
        // that is from the highest coordinate down. Each face is tested against the profiles of
        // every block already passed, including ones beyond a gap.
        final Direction direction = direction(axis, positive);
        final List<ShapeProfile> outwardOccluders = new ArrayList<>();
        final int start = positive ? column.size() - 1 : 0;
        final int end = positive ? -1 : column.size();
        final int step = positive ? -1 : 1;

        for (int index = start; index != end; index += step) {
            final BlockSample sample = column.get(index);
            // Blocks that do not contribute drag skip the face test but still become occluders
            // below.
            if (sample.contributesDrag()) {
                final SurfaceGeometry.Projection projection = SurfaceGeometry.visibleProjection(
                        sample.profile(),
                        outwardOccluders,
                        direction
                );
                if (projection.isVisible()) {
                    // Places the patch by adding the projection's offsets to the block's integer
                    // plot coordinates.
                    destination.add(new AerodynamicSurface(
                            sample.x() + projection.x(),
                            sample.y() + projection.y(),
                            sample.z() + projection.z(),
                            direction,
                            projection.area()
                    ));
                }
            }

            // Added only after the visibility test, so a block never hides its own face.
            outwardOccluders.add(sample.profile());
        }
    }

    private static Direction direction(final Direction.Axis axis, final boolean positive) {
        return switch (axis) {
            case X -> positive ? Direction.EAST : Direction.WEST;
            case Y -> positive ? Direction.UP : Direction.DOWN;
            case Z -> positive ? Direction.SOUTH : Direction.NORTH;
        };
    }

    /**
     * Combines the six bounds with the usual multiplier of 31, and null maps to 0. A change whose
     * hash collides goes unnoticed until the interval expires.
     */
    private static int boundsHash(final BoundingBox3ic bounds) {
        if (bounds == null) {
            return 0;
        }

        int result = bounds.minX();
        result = 31 * result + bounds.minY();
        result = 31 * result + bounds.minZ();
        result = 31 * result + bounds.maxX();
        result = 31 * result + bounds.maxY();
        return 31 * result + bounds.maxZ();
    }

    /**
     * Non-positive factors yield 0, and any product that would overflow becomes Long.MAX_VALUE.
     * Example: with second = 2, any first above Long.MAX_VALUE / 2 saturates.
     */
    private static long saturatedMultiply(final long first, final long second) {
        if (first <= 0L || second <= 0L) {
            return 0L;
        }
        return first > Long.MAX_VALUE / second ? Long.MAX_VALUE : first * second;
    }

    /**
     * One non-empty block in plot coordinates, with its shape profile and whether its faces may
     * produce patches.
     */
    private record BlockSample(
            int x,
            int y,
            int z,
            ShapeProfile profile,
            boolean contributesDrag
    ) {
        int axisCoordinate(final Direction.Axis axis) {
            return switch (axis) {
                case X -> this.x;
                case Y -> this.y;
                case Z -> this.z;
            };
        }

        /**
         * The key holds the two coordinates perpendicular to the axis, so the blocks in one column
         * line up along that axis.
         */
        ColumnKey columnKey(final Direction.Axis axis) {
            return switch (axis) {
                case X -> new ColumnKey(this.y, this.z);
                case Y -> new ColumnKey(this.x, this.z);
                case Z -> new ColumnKey(this.x, this.y);
            };
        }
    }

    /**
     * Record equality and hashing let this act as the column map key.
     */
    private record ColumnKey(int first, int second) {}

    private record ScanResult(
            List<AerodynamicSurface> surfaces,
            long volume,
            boolean skippedForSize
    ) {
        static final ScanResult EMPTY = new ScanResult(List.of(), 0L, false);
    }

    /**
     * Per-craft scan state: the cached surfaces, when and for which bounds they were built, and
     * one-shot log flags.
     */
    private static final class CacheEntry {
        /**
         * Long.MIN_VALUE is the "never scanned" sentinel that forces the first scan.
         */
        private long lastScanTick = Long.MIN_VALUE;
        private int lastBoundsHash;
        private List<AerodynamicSurface> surfaces = List.of();
        /**
         * Warns once while a craft stays oversized; a scan that is not size-skipped re-arms the
         * warning.
         */
        private boolean sizeWarningLogged;
        private boolean failureLogged;

        List<AerodynamicSurface> surfacesFor(final ServerSubLevel subLevel) {
            final long gameTime = subLevel.getLevel().getGameTime();
            final int currentBoundsHash = boundsHash(subLevel.getPlot().getBoundingBox());
            final int interval = AerodynamicsConfig.SURFACE_RESCAN_INTERVAL.getAsInt();
            // A scan is due on first use, when game time goes backwards, when the interval has
            // passed or when the bounds change. Example: with interval 10, a scan at tick 100 is
            // repeated at tick 110.
            final boolean scanDue = this.lastScanTick == Long.MIN_VALUE
                    || gameTime < this.lastScanTick
                    || gameTime - this.lastScanTick >= interval
                    || currentBoundsHash != this.lastBoundsHash;
            if (!scanDue) {
                return this.surfaces;
            }

            final ScanResult result = scanSurfaces(subLevel);
            this.surfaces = result.surfaces();
            this.lastScanTick = gameTime;
            this.lastBoundsHash = currentBoundsHash;
            // Cleared on every rescan, so a failure that happens again after it is logged again.
            this.failureLogged = false;
            if (result.skippedForSize()) {
                if (!this.sizeWarningLogged) {
                    RealisticAerodynamics.LOGGER.warn(
                            "Skipping aerodynamic scan for Sable craft {}: bounding volume {} exceeds limit {}",
                            subLevel.getUniqueId(),
                            result.volume(),
                            AerodynamicsConfig.MAXIMUM_SCAN_VOLUME.getAsInt()
                    );
                    this.sizeWarningLogged = true;
                }
            } else {
                this.sizeWarningLogged = false;
            }
            return this.surfaces;
        }

        /**
         * Stamps the time and bounds so a failing craft is not rescanned every tick; it gets no
         * drag until the interval passes or its bounds change. The error is logged once per scan
         * cycle.
         */
        void markFailure(final ServerSubLevel subLevel, final RuntimeException exception) {
            this.surfaces = List.of();
            this.lastScanTick = subLevel.getLevel().getGameTime();
            this.lastBoundsHash = boundsHash(subLevel.getPlot().getBoundingBox());
            if (!this.failureLogged) {
                RealisticAerodynamics.LOGGER.error(
                        "Body drag was disabled temporarily for Sable craft {} after an aerodynamic scan failure",
                        subLevel.getUniqueId(),
                        exception
                );
                this.failureLogged = true;
            }
        }
    }
}
