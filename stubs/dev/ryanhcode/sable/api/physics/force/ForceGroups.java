// Stand-in for Sable's ForceGroups: the registry of force groups, holding sable:drag.
package dev.ryanhcode.sable.api.physics.force;

import dev.ryanhcode.sable.Sable;

import java.util.Map;

import net.minecraft.resources.ResourceLocation;

public final class ForceGroups {
    public static final ForceGroup DRAG = new ForceGroup(Sable.sablePath("drag"));
    public static final Map<ResourceLocation, ForceGroup> REGISTRY = Map.of(DRAG.id(), DRAG);

    private ForceGroups() {}
}
