// Stand-in for NeoForge's LevelEvent: events about one level, such as its unload.
package net.neoforged.neoforge.event.level;

import net.minecraft.world.level.LevelAccessor;
import net.neoforged.bus.api.Event;

public class LevelEvent extends Event {
    private final LevelAccessor level;

    public LevelEvent(final LevelAccessor level) {
        this.level = level;
    }

    public LevelAccessor getLevel() {
        return this.level;
    }

    public static class Unload extends LevelEvent {
        public Unload(final LevelAccessor level) {
            super(level);
        }
    }
}
