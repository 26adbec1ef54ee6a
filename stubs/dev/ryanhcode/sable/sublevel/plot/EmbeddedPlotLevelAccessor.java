// Stand-in for Sable's EmbeddedPlotLevelAccessor: the level view that a plot's block shapes are
// asked against.
package dev.ryanhcode.sable.sublevel.plot;

import net.minecraft.world.level.BlockGetter;

public class EmbeddedPlotLevelAccessor implements BlockGetter {
}
