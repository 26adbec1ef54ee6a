// Stand-in for Sable's main class: ids in Sable's namespace.
package dev.ryanhcode.sable;

import net.minecraft.resources.ResourceLocation;

public final class Sable {
    public static final String MOD_ID = "sable";

    private Sable() {}

    public static ResourceLocation sablePath(final String path) {
        return ResourceLocation.fromNamespaceAndPath(MOD_ID, path);
    }
}
