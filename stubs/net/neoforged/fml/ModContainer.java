// Stand-in for FML's ModContainer: records each config a mod registers, for the host to load.
package net.neoforged.fml;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.common.ModConfigSpec;

public class ModContainer {
    private final String modId;
    private final List<ModConfig> configs = new ArrayList<>();

    public ModContainer(final String modId) {
        this.modId = modId;
    }

    public void registerConfig(final ModConfig.Type type, final ModConfigSpec spec) {
        final String fileName = this.modId + "-" + type.name().toLowerCase(Locale.ROOT) + ".toml";
        this.configs.add(new ModConfig(type, spec, fileName));
    }

    public List<ModConfig> getConfigs() {
        return this.configs;
    }
}
