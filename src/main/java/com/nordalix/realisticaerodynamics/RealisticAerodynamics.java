/*
 * Mod entry point that, when the loader constructs it, registers the server-side aerodynamics
 * config and subscribes the drag handler to pre-physics ticks and level unloads.
 */
package com.nordalix.realisticaerodynamics;

import com.mojang.logging.LogUtils;
import com.nordalix.realisticaerodynamics.config.AerodynamicsConfig;
import com.nordalix.realisticaerodynamics.physics.BlockAerodynamicsHandler;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.common.NeoForge;

import org.slf4j.Logger;

@Mod(RealisticAerodynamics.MOD_ID)
public final class RealisticAerodynamics {
    public static final String MOD_ID = "realistic_aerodynamics";
    public static final Logger LOGGER = LogUtils.getLogger();

    /**
     * Both listeners go on the global NeoForge bus rather than the mod event bus passed in, which
     * this constructor leaves unused.
     */
    public RealisticAerodynamics(final IEventBus modEventBus, final ModContainer container) {
        container.registerConfig(ModConfig.Type.SERVER, AerodynamicsConfig.SERVER_SPEC);
        NeoForge.EVENT_BUS.addListener(BlockAerodynamicsHandler::onPrePhysicsTick);
        NeoForge.EVENT_BUS.addListener(BlockAerodynamicsHandler::onLevelUnload);
        LOGGER.info("Create Aeronautics: Realistic Aerodynamics initialized");
    }
}
