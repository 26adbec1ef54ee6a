/*
 * Builds the server config spec once in a static initializer and exposes each entry as a static
 * handle that the drag handler reads on every tick or scan. Entries fall into an "aerodynamics"
 * section for force tuning and a "geometry" section for voxel scanning; each push is paired with a
 * pop so every key lands in its own section. Range-checked entries are validated against the
 * bounds given to defineInRange.
 */
package com.nordalix.realisticaerodynamics.config;

import net.neoforged.neoforge.common.ModConfigSpec;

public final class AerodynamicsConfig {
    public static final ModConfigSpec SERVER_SPEC;

    public static final ModConfigSpec.BooleanValue ENABLED;
    /**
     * The handler multiplies this into both the pressure and the skin coefficient, so 0 removes
     * body drag entirely even while the master switch stays on.
     */
    public static final ModConfigSpec.DoubleValue BODY_DRAG_SCALE;
    /**
     * With the default scale of 0.7, the effective pressure coefficient used per tick is 0.5 × 0.7
     * = 0.35.
     */
    public static final ModConfigSpec.DoubleValue PRESSURE_DRAG_COEFFICIENT;
    public static final ModConfigSpec.DoubleValue SKIN_FRICTION_COEFFICIENT;
    /**
     * Faster point velocities are shortened to this length while keeping their direction, so with
     * the default 128 a face's pressure term never exceeds coefficient × area × 16384 × pressure ×
     * step.
     */
    public static final ModConfigSpec.DoubleValue MAXIMUM_MODELED_AIRSPEED;
    public static final ModConfigSpec.IntValue SURFACE_RESCAN_INTERVAL;
    /**
     * Compared against width × height × length of the plot bounding box; the default 8,000,000
     * matches a 200 × 200 × 200 box.
     */
    public static final ModConfigSpec.IntValue MAXIMUM_SCAN_VOLUME;
    public static final ModConfigSpec.BooleanValue USE_OUTLINE_SHAPE_FALLBACK;
    public static final ModConfigSpec.BooleanValue INCLUDE_LIFT_PROVIDERS;

    static {
        final ModConfigSpec.Builder builder = new ModConfigSpec.Builder();

        builder.comment("Shape-aware body aerodynamics for Sable craft.").push("aerodynamics");

        ENABLED = builder.comment("Master switch for ordinary-block body drag.")
                .define("enabled", true);

        BODY_DRAG_SCALE = builder.comment(
                "Overall multiplier applied to ordinary-block pressure drag and skin friction.",
                "The default 0.7 makes body drag 70% as strong as the original model."
        ).defineInRange("body_drag_scale", 0.7D, 0.0D, 10.0D);

        PRESSURE_DRAG_COEFFICIENT = builder.comment(
                "Normalized pressure-drag coefficient. 0.5 approximates half air density times",
                "the drag coefficient of a blunt cube. Force grows with projected area and airspeed squared."
        ).defineInRange("pressure_drag_coefficient", 0.5D, 0.0D, 100.0D);

        SKIN_FRICTION_COEFFICIENT = builder.comment(
                "Quadratic tangential drag on visible surfaces. Keep this much smaller than pressure drag."
        ).defineInRange("skin_friction_coefficient", 0.01D, 0.0D, 10.0D);

        MAXIMUM_MODELED_AIRSPEED = builder.comment(
                "Maximum point airspeed used by the quadratic model, in blocks per second.",
                "This safety clamp prevents numerical explosions after teleports or physics glitches."
        ).defineInRange("maximum_modeled_airspeed", 128.0D, 1.0D, 4096.0D);

        // Closes the "aerodynamics" section before the "geometry" section opens.
        builder.pop();
        builder.comment("Voxel-surface discovery and compatibility settings.").push("geometry");

        SURFACE_RESCAN_INTERVAL = builder.comment(
                "Ticks between voxel-silhouette rebuilds. Physics still applies drag every substep.",
                "Lower values react faster to block changes; higher values reduce scan cost."
        ).defineInRange("surface_rescan_interval_ticks", 10, 1, 1_200);

        MAXIMUM_SCAN_VOLUME = builder.comment(
                "Maximum bounding-box volume scanned for one craft. Drag is skipped above this safety limit.",
                "Increase it for exceptionally large or sparse craft."
        ).defineInRange("maximum_scan_volume", 8_000_000, 1_000, Integer.MAX_VALUE);

        USE_OUTLINE_SHAPE_FALLBACK = builder.comment(
                "Use a block's outline when it has no collision shape, allowing thin decorations to add drag."
        ).define("use_outline_shape_fallback", true);

        INCLUDE_LIFT_PROVIDERS = builder.comment(
                "Also add generic body drag to Sable lift-provider blocks such as symmetric sails.",
                "Disabled by default because those blocks already provide their own lift and drag."
        ).define("include_lift_providers", false);

        builder.pop();
        // Must run after the last define and the final pop, because the spec captures only the
        // entries declared up to this point.
        SERVER_SPEC = builder.build();
    }

    /**
     * Holds only static config handles, so it is never instantiated.
     */
    private AerodynamicsConfig() {}
}
