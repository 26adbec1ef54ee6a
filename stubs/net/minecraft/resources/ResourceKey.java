// Stand-in for Minecraft's ResourceKey: a typed id, equal by value.
package net.minecraft.resources;

public record ResourceKey<T>(ResourceLocation location) {
}
