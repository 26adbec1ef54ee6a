// Example server: plays the hosts' part (FML, NeoForge and Sable) through the stand-ins, so that the
// mod starts as it would in game and applies drag to the craft files named on the command line.
package example;

import com.electronwill.nightconfig.core.Config;
import com.electronwill.nightconfig.core.UnmodifiableConfig;
import com.electronwill.nightconfig.toml.TomlParser;
import com.nordalix.realisticaerodynamics.RealisticAerodynamics;
import com.nordalix.realisticaerodynamics.registry.AerodynamicsTags;

import dev.ryanhcode.sable.api.block.BlockSubLevelLiftProvider;
import dev.ryanhcode.sable.api.physics.force.ForceGroups;
import dev.ryanhcode.sable.api.physics.force.QueuedForceGroup;
import dev.ryanhcode.sable.api.physics.handle.RigidBodyHandle;
import dev.ryanhcode.sable.api.sublevel.SubLevelContainer;
import dev.ryanhcode.sable.neoforge.event.ForgeSablePrePhysicsTickEvent;
import dev.ryanhcode.sable.physics.config.dimension_physics.DimensionPhysicsData;
import dev.ryanhcode.sable.sublevel.ServerSubLevel;
import dev.ryanhcode.sable.sublevel.system.SubLevelPhysicsSystem;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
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

public final class ExampleServer {
    private static final double TIME_STEP = 0.05D;
    private static final VoxelShape FULL = new VoxelShape(new AABB(0, 0, 0, 1, 1, 1));
    private static final VoxelShape HALF = new VoxelShape(new AABB(0, 0, 0, 1, 0.5, 1));
    private static final Map<String, Block> KINDS = Map.of(
            "cube", new Block(FULL, FULL, Set.of()),
            "slab", new Block(HALF, HALF, Set.of()),
            "thin", new Block(VoxelShape.EMPTY, new VoxelShape(new AABB(0, 0, 0, 1, 1.0 / 16.0, 1)), Set.of()),
            "sail", new SailBlock(),
            "exempt", new Block(FULL, FULL, Set.of(AerodynamicsTags.DRAG_EXEMPT)));

    private ExampleServer() {}

    public static void main(final String[] args) throws IOException {
        // FML constructs the mod with its mod bus and container.
        final ModContainer container = new ModContainer(RealisticAerodynamics.MOD_ID);
        new RealisticAerodynamics(BusBuilder.builder().build(), container);

        final List<Path> craftFiles = new ArrayList<>();
        Path configFile = null;
        for (int index = 0; index < args.length; index++) {
            if (args[index].equals("--config")) {
                configFile = Path.of(args[++index]);
            } else {
                craftFiles.add(Path.of(args[index]));
            }
        }

        // NeoForge loads each server config at server start.
        final UnmodifiableConfig toml = configFile == null
                ? Config.inMemory() : new TomlParser().parse(Files.readString(configFile));
        // Unlike NeoForge, which reads each server config from its own file named by fileName(),
        // every registered config here accepts the one TOML given by --config, or an empty
        // in-memory config when none is given.
        for (final ModConfig config : container.getConfigs()) {
            System.out.println("loading " + config.fileName()
                    + (configFile == null ? " (defaults)" : " from " + configFile));
            // NeoForge posts ModConfigEvent.Loading on the mod's bus once a config is loaded, but
            // no such event is posted here, so only acceptConfig runs.
            config.spec().acceptConfig(toml);
        }

        for (final Path craftFile : craftFiles) {
            final ServerLevel level = new ServerLevel();
            final SubLevelPhysicsSystem physicsSystem = new SubLevelPhysicsSystem(level);
            final ServerSubLevel craft = SubLevelContainer.getContainer(level).createSubLevel();
            readCraft(craftFile, level, craft, physicsSystem.getPhysicsHandle(craft));

            NeoForge.EVENT_BUS.post(new ForgeSablePrePhysicsTickEvent(physicsSystem, TIME_STEP));
            System.out.println("craft " + craftFile);
            final Vector3d total = new Vector3d();
            for (final QueuedForceGroup.PointForce force
                    : craft.getOrCreateQueuedForceGroup(ForceGroups.DRAG).getRecordedForces()) {
                System.out.println("  impulse " + format(force.force()) + " at " + format(force.position()));
                total.add(force.force());
            }
            System.out.println("total " + format(total));
            NeoForge.EVENT_BUS.post(new LevelEvent.Unload(level));
        }
    }

    /**
     * Builds the craft from its file, centres its pose on the mean of its block centres and sets
     * its body's velocities and the level's air pressure.
     */
    private static void readCraft(final Path file, final ServerLevel level, final ServerSubLevel craft,
            final RigidBodyHandle body) throws IOException {
        final Vector3d centerOfMass = new Vector3d();
        int blocks = 0;
        for (final String line : Files.readAllLines(file)) {
            final String[] words = line.replaceFirst("#.*", "").trim().split("\\s+");
            switch (words[0]) {
                case "" -> {
                }
                case "velocity" -> body.setLinearVelocity(vector(words, 1));
                case "spin" -> body.setAngularVelocity(vector(words, 1));
                case "pressure" -> DimensionPhysicsData.setAirPressure(level, Double.parseDouble(words[1]));
                default -> {
                    final Block block = KINDS.get(words[3]);
                    if (block == null) {
                        throw new IllegalArgumentException("Unknown block kind in " + file + ": " + line);
                    }
                    final BlockPos pos = new BlockPos(Integer.parseInt(words[0]), Integer.parseInt(words[1]),
                            Integer.parseInt(words[2]));
                    craft.getPlot().setBlock(pos, block.defaultBlockState());
                    centerOfMass.add(pos.getX() + 0.5D, pos.getY() + 0.5D, pos.getZ() + 0.5D);
                    blocks++;
                }
            }
        }
        centerOfMass.div(Math.max(blocks, 1));
        craft.getMassTracker().getCenterOfMass().set(centerOfMass);
        craft.logicalPose().rotationPoint().set(centerOfMass);
        craft.logicalPose().position().set(centerOfMass);
    }

    private static Vector3d vector(final String[] words, final int first) {
        return new Vector3d(Double.parseDouble(words[first]), Double.parseDouble(words[first + 1]),
                Double.parseDouble(words[first + 2]));
    }

    private static String format(final Vector3dc vector) {
        return String.format(Locale.ROOT, "(%.4f, %.4f, %.4f)", vector.x(), vector.y(), vector.z());
    }

    /**
     * A sail: a full block that gives its own lift and drag through Sable.
     */
    private static final class SailBlock extends Block implements BlockSubLevelLiftProvider {
        SailBlock() {
            super(FULL, FULL, Set.of());
        }
    }
}
