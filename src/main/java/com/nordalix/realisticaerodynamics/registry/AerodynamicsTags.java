/*
 * Declares the block tag key drag_exempt in the mod's namespace, so block states can be tested for
 * membership. The tag's contents come from data pack tag files that the game loads.
 */
package com.nordalix.realisticaerodynamics.registry;

import com.nordalix.realisticaerodynamics.RealisticAerodynamics;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.block.Block;

public final class AerodynamicsTags {
	public static final TagKey<Block> DRAG_EXEMPT = TagKey.create(
			Registries.BLOCK,
			ResourceLocation.fromNamespaceAndPath(RealisticAerodynamics.MOD_ID, "drag_exempt"));

	private AerodynamicsTags() {
	}
}
