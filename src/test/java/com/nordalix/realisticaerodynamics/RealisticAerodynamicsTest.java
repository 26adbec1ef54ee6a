package com.nordalix.realisticaerodynamics;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.electronwill.nightconfig.toml.TomlParser;
import com.nordalix.realisticaerodynamics.config.AerodynamicsConfig;
import com.nordalix.realisticaerodynamics.registry.AerodynamicsTags;

import dev.ryanhcode.sable.api.block.BlockSubLevelLiftProvider;
import dev.ryanhcode.sable.api.physics.force.ForceGroups;
import dev.ryanhcode.sable.api.physics.force.QueuedForceGroup.PointForce;
import dev.ryanhcode.sable.api.sublevel.SubLevelContainer;
import dev.ryanhcode.sable.neoforge.event.ForgeSablePrePhysicsTickEvent;
import dev.ryanhcode.sable.physics.config.dimension_physics.DimensionPhysicsData;
import dev.ryanhcode.sable.sublevel.ServerSubLevel;
import dev.ryanhcode.sable.sublevel.system.SubLevelPhysicsSystem;

import java.util.List;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.level.LevelEvent;

import org.joml.Vector3d;
import org.joml.Vector3dc;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Runs the mod as its hosts join it: constructed once as FML does, its server config loaded from
 * TOML text as NeoForge does, and craft built with the Sable stand-ins and ticked on the game bus.
 * A cube moving at 10 blocks per second with the defaults takes 1.75 on its windward face and 0.035
 * of friction on each side face.
 */
class RealisticAerodynamicsTest {
    /**
     * Seconds per physics step; the expected impulses scale with it, so 10 blocks per second on a
     * unit face gives 0.35 × 10² × 0.05 = 1.75.
     */
    private static final double STEP = 0.05D;
    /**
     * Tolerance both for matching an impulse's position to a face centroid and for comparing
     * vectors.
     */
    private static final double EPSILON = 1.0E-9D;
    /**
     * Shared by all tests because the mod is built only once in constructMod, and the configs it
     * registers live on this container.
     */
    private static final ModContainer CONTAINER = new ModContainer(RealisticAerodynamics.MOD_ID);
    private static final VoxelShape FULL = new VoxelShape(new AABB(0, 0, 0, 1, 1, 1));
    private static final VoxelShape HALF = new VoxelShape(new AABB(0, 0, 0, 1, 0.5, 1));
    private static final Block CUBE = new Block(FULL, FULL, Set.of());
    private static final Block SLAB = new Block(HALF, HALF, Set.of());
    /**
     * Has no collision shape, only a 1/16-high outline, so it can exercise the outline fallback.
     */
    private static final Block CARPET =
            new Block(VoxelShape.EMPTY, new VoxelShape(new AABB(0, 0, 0, 1, 1.0 / 16.0, 1)), Set.of());
    private static final Block EXEMPT = new Block(FULL, FULL, Set.of(AerodynamicsTags.DRAG_EXEMPT));
    private static final Block SAIL = new SailBlock();

    /**
     * JUnit creates a new instance for each test method by default, so each test gets its own
     * level, physics system and sub-level container.
     */
    private final ServerLevel level = new ServerLevel();
    private final SubLevelPhysicsSystem physicsSystem = new SubLevelPhysicsSystem(this.level);

    @BeforeAll
    static void constructMod() {
        // The constructor registers the server config on CONTAINER and the tick listener on the
        // game bus; the mod bus built here is not kept afterwards.
        new RealisticAerodynamics(BusBuilder.builder().build(), CONTAINER);
    }

    @BeforeEach
    void loadDefaults() {
        // Empty TOML: the tests rely on this to start each case from the default values.
        loadConfig("");
    }

    @Test
    void startRegistersTheServerConfigAndTheTickListener() {
        final ModConfig config = CONTAINER.getConfigs().getFirst();
        assertEquals(1, CONTAINER.getConfigs().size());
        assertEquals(ModConfig.Type.SERVER, config.type());
        assertSame(AerodynamicsConfig.SERVER_SPEC, config.spec());
        final ServerSubLevel craft = place(craft(10, 0, 0), 0, 0, 0, CUBE);
        tick(STEP);
        // Any recorded force proves the pre-physics tick listener reached the game bus.
        assertFalse(forces(craft).isEmpty());
    }

    @Test
    void serverConfigValuesChangeTheDrag() {
        final ServerSubLevel craft = place(craft(10, 0, 0), 0, 0, 0, CUBE);
        // With drag disabled, nothing is queued even though the craft moves.
        loadConfig("[aerodynamics]\nenabled = false");
        tick(STEP);
        assertTrue(forces(craft).isEmpty());
        loadConfig("[aerodynamics]\nbody_drag_scale = 1.0");
        tick(STEP);
        // A scale of 1.0 gives 2.5 on the windward face and 0.05 on each of the 4 side faces,
        // which are the defaults divided by 0.7.
        assertVector(-2.5 - 4 * 0.05, 0, 0, total(craft));
        // Out of its range, the scale takes its default of 0.7.
        loadConfig("[aerodynamics]\nbody_drag_scale = 50.0");
        tick(STEP);
        // The default of 0.7 restores 1.75 + 4 × 0.035 = 1.89.
        assertVector(-1.89, 0, 0, total(craft));
    }

    @Test
    void bodyDragPushesTheWindwardFaceAndRubsTheSideFaces() {
        final ServerSubLevel craft = place(craft(10, 0, 0), 0, 0, 0, CUBE);
        tick(STEP);
        // The windward face and 4 side faces take impulses; the leeward face at x = 0 takes none.
        assertEquals(5, forces(craft).size());
        // Face centroids are in plot coordinates; the windward face of a cube moving +X is at x =
        // 1, and every impulse points against the motion.
        assertVector(-1.75, 0, 0, impulseAt(craft, 1, 0.5, 0.5));
        assertVector(-0.035, 0, 0, impulseAt(craft, 0.5, 0, 0.5));
        assertVector(-0.035, 0, 0, impulseAt(craft, 0.5, 1, 0.5));
        assertVector(-0.035, 0, 0, impulseAt(craft, 0.5, 0.5, 0));
        assertVector(-0.035, 0, 0, impulseAt(craft, 0.5, 0.5, 1));
    }

    @Test
    void surfaceDiscoveryHidesSharedFacesAcrossAChunkBorderAndHalvesASlab() {
        // x = 15 and x = 16 lie in neighbouring chunks. Moving obliquely, every visible face takes
        // an impulse.
        final ServerSubLevel pair = place(place(craft(3, 4, 5), 15, 0, 0, CUBE), 16, 0, 0, CUBE);
        final ServerSubLevel slab = place(craft(10, 0, 0), 0, 0, 0, SLAB);
        tick(STEP);
        // The two cubes have 12 faces between them, less the 2 shared at x = 16, which leaves 10.
        assertEquals(10, forces(pair).size());
        // The shared face, which lies across the chunk border, takes nothing.
        assertNull(impulseAt(pair, 16, 0.5, 0.5));
        // The slab's windward face is 0.5 high, so its centroid is at y = 0.25 and its impulse is
        // half of 1.75.
        assertVector(-0.875, 0, 0, impulseAt(slab, 1, 0.25, 0.5));
    }

    @Test
    void aPartlyHiddenFaceKeepsItsVisibleAreaAndCentroid() {
        // The slab in front hides the lower half of the cube's windward face.
        final ServerSubLevel craft = place(place(craft(10, 0, 0), 0, 0, 0, CUBE), 1, 0, 0, SLAB);
        tick(STEP);
        // Only the upper half, of area 0.5, takes drag, centred at y = 0.75: 0.875.
        assertVector(-0.875, 0, 0, impulseAt(craft, 1, 0.75, 0.5));
    }

    @Test
    void levelUnloadMakesTheNextTickScanAfresh() {
        // The craft moves +Z, and its scanned bounds span x = 0 to 2 with a gap at x = 1.
        final ServerSubLevel craft = place(place(craft(0, 0, 10), 0, 0, 0, CUBE), 2, 0, 0, CUBE);
        tick(STEP);
        // Inside the scanned bounds, so the cached surfaces are still used.
        place(craft, 1, 0, 0, CUBE);
        tick(STEP);
        // The new middle cube's +Z face is missing because the surfaces from the first scan are
        // still in use.
        assertNull(impulseAt(craft, 1.5, 0.5, 1));
        NeoForge.EVENT_BUS.post(new LevelEvent.Unload(this.level));
        tick(STEP);
        // After the unload, the rescan finds the middle cube's +Z face and gives it the full 1.75
        // against the motion.
        assertVector(0, 0, -1.75, impulseAt(craft, 1.5, 0.5, 1));
    }

    @Test
    void surfacesAreReusedUntilTheRescanIntervalPassesOrTheBoundsChange() {
        final ServerSubLevel craft = place(place(craft(0, 0, 10), 0, 0, 0, CUBE), 2, 0, 0, CUBE);
        tick(STEP);
        place(craft, 1, 0, 0, CUBE);
        // At game time 9 the rescan interval has not yet passed, so the cached surfaces stay in
        // use.
        this.level.setGameTime(9);
        tick(STEP);
        assertNull(impulseAt(craft, 1.5, 0.5, 1));
        // At game time 10 the interval has passed, and the middle cube is found.
        this.level.setGameTime(10);
        tick(STEP);
        assertNotNull(impulseAt(craft, 1.5, 0.5, 1));
        // x = 3 lies outside the scanned bounds of 0 to 2, so the very next tick rescans without
        // waiting for the interval.
        place(craft, 3, 0, 0, CUBE);
        tick(STEP);
        assertNotNull(impulseAt(craft, 3.5, 0.5, 1));
    }

    @Test
    void rotatedAndSpinningCraftTakeTheirPointVelocityInPlotSpace() {
        // Turned a quarter about +Y, the world's +X is the plot's +Z.
        final ServerSubLevel turned = place(craft(10, 0, 0), 0, 0, 0, CUBE);
        // A quarter turn about +Y: forces come back in plot space, so the drag lands on plot −Z.
        turned.logicalPose().orientation().rotateY(Math.PI / 2);
        // Three blocks yawing at 10 radians per second about their middle: the end faces' corners
        // move at 10 blocks per second into the air, on opposite sides.
        final ServerSubLevel spinning = craft(0, 0, 0);
        for (int x = 0; x < 3; x++) {
            place(spinning, x, 0, 0, CUBE);
        }
        // Putting both the rotation point and the position at the middle block's centre makes the
        // row spin in place.
        spinning.logicalPose().rotationPoint().set(1.5, 0.5, 0.5);
        spinning.logicalPose().position().set(1.5, 0.5, 0.5);
        this.physicsSystem.getPhysicsHandle(spinning).setAngularVelocity(new Vector3d(0, 10, 0));
        tick(STEP);
        assertVector(0, 0, -1.89, total(turned));
        // At the face centre (2.5, 0.5, 0), ω × r = (0,10,0) × (1,0,−0.5) = (−5,0,−10). That point
        // moves 10 blocks per second out through its −Z face, so the impulse's z is +1.75.
        assertEquals(1.75, impulseAt(spinning, 2.5, 0.5, 0).z(), EPSILON);
        // At (0.5, 0.5, 1), r = (−1,0,0.5) gives (5,0,10), which moves out through the +Z face, so
        // z is −1.75.
        assertEquals(-1.75, impulseAt(spinning, 0.5, 0.5, 1).z(), EPSILON);
    }

    @Test
    void airspeedIsClampedToTheModeledMaximum() {
        loadConfig("[aerodynamics]\nmaximum_modeled_airspeed = 5.0");
        final ServerSubLevel craft = place(craft(10, 0, 0), 0, 0, 0, CUBE);
        tick(STEP);
        // Speed is clamped from 10 to 5, giving 0.35 × 25 × 0.05 = 0.4375 instead of 1.75.
        assertVector(-0.35 * 25 * STEP, 0, 0, impulseAt(craft, 1, 0.5, 0.5));
    }

    @Test
    void noDragWithoutAirOrAStepOrForRemovedOrInvalidCraft() {
        final ServerSubLevel removed = place(craft(10, 0, 0), 0, 0, 0, CUBE);
        removed.markRemoved();
        final ServerSubLevel invalid = place(craft(10, 0, 0), 0, 0, 0, CUBE);
        this.physicsSystem.getPhysicsHandle(invalid).setValid(false);
        final ServerSubLevel moving = place(craft(10, 0, 0), 0, 0, 0, CUBE);
        tick(STEP);
        assertTrue(forces(removed).isEmpty());
        assertTrue(forces(invalid).isEmpty());
        assertFalse(forces(moving).isEmpty());
        // A negative step or pressure would reverse the drag rather than give none.
        tick(-STEP);
        // tick clears the recorded forces before posting, so an empty list means the negative step
        // queued nothing.
        assertTrue(forces(moving).isEmpty());
        // Pressure is set for this level only; the moving craft still has its velocity.
        DimensionPhysicsData.setAirPressure(this.level, -1.0D);
        tick(STEP);
        assertTrue(forces(moving).isEmpty());
    }

    @Test
    void aFailingCraftLeavesTheOtherCraftTheirDrag() {
        // A shape that throws while its boxes are read, which makes discovery fail for just the
        // one craft.
        final VoxelShape broken = new VoxelShape(new AABB(0, 0, 0, 1, 1, 1)) {
            @Override
            public List<AABB> toAabbs() {
                throw new IllegalStateException("broken shape");
            }
        };
        final ServerSubLevel failing = place(craft(10, 0, 0), 0, 0, 0, new Block(broken, broken, Set.of()));
        final ServerSubLevel healthy = place(craft(10, 0, 0), 0, 0, 0, CUBE);
        tick(STEP);
        assertTrue(forces(failing).isEmpty());
        // The exception does not stop the tick: the healthy craft still gets the full 1.89.
        assertVector(-1.89, 0, 0, total(healthy));
    }

    @Test
    void blocksWithoutCollisionFallBackToTheirOutlineUnlessTurnedOff() {
        final ServerSubLevel carpet = place(craft(0, 10, 0), 0, 0, 0, CARPET);
        tick(STEP);
        // The carpet moving +Y takes the full 1.75 on its outline's top face, at y = 1/16.
        assertVector(0, -1.75, 0, impulseAt(carpet, 0.5, 1.0 / 16.0, 0.5));
        loadConfig("[geometry]\nuse_outline_shape_fallback = false");
        // Game time 10 forces a rescan; without it, the cached surfaces from the first tick would
        // keep the carpet's face.
        this.level.setGameTime(10);
        tick(STEP);
        assertTrue(forces(carpet).isEmpty());
    }

    @Test
    void exemptAndLiftProviderBlocksHideFacesButAddNone() {
        // The block at x = 1 sits directly in front of the cube's windward face.
        final ServerSubLevel exempt = place(place(craft(10, 0, 0), 0, 0, 0, CUBE), 1, 0, 0, EXEMPT);
        final ServerSubLevel sail = place(place(craft(10, 0, 0), 0, 0, 0, CUBE), 1, 0, 0, SAIL);
        tick(STEP);
        // Only the cube's four side faces rub; its windward face is hidden.
        assertVector(-4 * 0.035, 0, 0, total(exempt));
        assertVector(-4 * 0.035, 0, 0, total(sail));
        loadConfig("[geometry]\ninclude_lift_providers = true");
        this.level.setGameTime(10);
        tick(STEP);
        // Once lift providers are included and rescanned, the sail's own windward face (1.75) and
        // its 4 side faces add to the cube's 4, for 8 × 0.035 in all.
        assertVector(-1.75 - 8 * 0.035, 0, 0, total(sail));
    }

    @Test
    void craftOverTheMaximumScanVolumeGetNoDrag() {
        loadConfig("[geometry]\nmaximum_scan_volume = 1000");
        // Inclusive bounds x = 0 to 999 make a volume of 1000 × 1 × 1 = 1000, exactly the limit.
        final ServerSubLevel atLimit = place(place(craft(10, 0, 0), 0, 0, 0, CUBE), 999, 0, 0, CUBE);
        // Bounds x = 0 to 1000 make a volume of 1001, one over the limit.
        final ServerSubLevel overLimit = place(place(craft(10, 0, 0), 0, 0, 0, CUBE), 1000, 0, 0, CUBE);
        tick(STEP);
        assertFalse(forces(atLimit).isEmpty());
        assertTrue(forces(overLimit).isEmpty());
    }

    private static void loadConfig(final String toml) {
        for (final ModConfig config : CONTAINER.getConfigs()) {
            // Each registered spec takes the same parsed TOML; keys absent from it take their
            // defaults.
            config.spec().acceptConfig(new TomlParser().parse(toml));
        }
    }

    /**
     * Creates the sub-level in this level's container, so that tick finds it, and sets its body's
     * linear velocity in world space.
     */
    private ServerSubLevel craft(final double velocityX, final double velocityY, final double velocityZ) {
        final ServerSubLevel craft = SubLevelContainer.getContainer(this.level).createSubLevel();
        this.physicsSystem.getPhysicsHandle(craft).setLinearVelocity(new Vector3d(velocityX, velocityY, velocityZ));
        return craft;
    }

    private static ServerSubLevel place(final ServerSubLevel craft, final int x, final int y, final int z,
            final Block block) {
        // Placing a block also widens the plot's bounding box, which the scan bounds follow.
        craft.getPlot().setBlock(new BlockPos(x, y, z), block.defaultBlockState());
        return craft;
    }

    /**
     * Posts one physics step for this level, with each craft's recorded forces cleared first.
     */
    private void tick(final double step) {
        // Clears first so that forces from an earlier step never mix into this one's assertions.
        SubLevelContainer.getContainer(this.level).getAllSubLevels().forEach(craft -> forces(craft).clear());
        NeoForge.EVENT_BUS.post(new ForgeSablePrePhysicsTickEvent(this.physicsSystem, step));
    }

    private static List<PointForce> forces(final ServerSubLevel craft) {
        // getOrCreate gives an empty list for a craft that has not yet received drag.
        return craft.getOrCreateQueuedForceGroup(ForceGroups.DRAG).getRecordedForces();
    }

    private static Vector3dc total(final ServerSubLevel craft) {
        final Vector3d total = new Vector3d();
        forces(craft).forEach(force -> total.add(force.force()));
        return total;
    }

    private static Vector3dc impulseAt(final ServerSubLevel craft, final double x, final double y, final double z) {
        // Returns the first impulse whose plot position lies within EPSILON of the point, or null,
        // which lets assertNull check that a face took nothing.
        return forces(craft).stream()
                .filter(force -> force.position().distance(x, y, z) < EPSILON)
                .map(PointForce::force)
                .findFirst()
                .orElse(null);
    }

    private static void assertVector(final double x, final double y, final double z, final Vector3dc actual) {
        assertNotNull(actual);
        // Compares by Euclidean distance, so one tolerance covers all three components together.
        assertTrue(new Vector3d(x, y, z).distance(actual) < EPSILON,
                () -> "expected (" + x + ", " + y + ", " + z + ") but was " + actual);
    }

    /**
     * Adds no behaviour beyond the lift-provider marker, which is what decides how the mod treats
     * it.
     */
    private static final class SailBlock extends Block implements BlockSubLevelLiftProvider {
        SailBlock() {
            super(FULL, FULL, Set.of());
        }
    }
}
