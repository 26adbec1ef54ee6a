// Stand-in for Sable's DimensionPhysicsData: the air pressure that the host set for a level, 1 when
// none was set.
package dev.ryanhcode.sable.physics.config.dimension_physics;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.server.level.ServerLevel;

import org.joml.Vector3dc;

public final class DimensionPhysicsData {
    private static final Map<ServerLevel, Double> AIR_PRESSURES = new HashMap<>();

    private DimensionPhysicsData() {}

    public static double getAirPressure(final ServerLevel level, final Vector3dc position) {
        return AIR_PRESSURES.getOrDefault(level, 1.0D);
    }

    public static void setAirPressure(final ServerLevel level, final double pressure) {
        AIR_PRESSURES.put(level, pressure);
    }
}
