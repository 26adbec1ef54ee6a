// Stand-in for NeoForge's ModConfigSpec: typed config values under pushed sections, which the host
// loads from a NightConfig config. A missing key, a value of the wrong type or one outside its
// range takes the default.
package net.neoforged.neoforge.common;

import com.electronwill.nightconfig.core.UnmodifiableConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

public final class ModConfigSpec {
    private final List<ConfigValue<?>> values;

    private ModConfigSpec(final List<ConfigValue<?>> values) {
        this.values = List.copyOf(values);
    }

    /**
     * Sets every value from config, by its dotted path of section and key.
     */
    public void acceptConfig(final UnmodifiableConfig config) {
        for (final ConfigValue<?> value : this.values) {
            value.load(config);
        }
    }

    public static final class Builder {
        private final List<String> sections = new ArrayList<>();
        private final List<ConfigValue<?>> values = new ArrayList<>();

        /**
         * Comments are only written to files by the real host, so they are dropped here.
         */
        public Builder comment(final String... comment) {
            return this;
        }

        public Builder push(final String section) {
            this.sections.add(section);
            return this;
        }

        public Builder pop() {
            // Popping with no section pushed throws NoSuchElementException from the list, whereas
            // NeoForge's pop throws IllegalArgumentException.
            this.sections.removeLast();
            return this;
        }

        public BooleanValue define(final String key, final boolean defaultValue) {
            return this.add(new BooleanValue(this.path(key), defaultValue));
        }

        public DoubleValue defineInRange(final String key, final double defaultValue, final double min,
                final double max) {
            return this.add(new DoubleValue(this.path(key), defaultValue,
                    raw -> raw instanceof final Number number
                            && number.doubleValue() >= min && number.doubleValue() <= max
                            ? number.doubleValue() : null));
        }

        public IntValue defineInRange(final String key, final int defaultValue, final int min, final int max) {
            return this.add(new IntValue(this.path(key), defaultValue,
                    raw -> raw instanceof final Integer number && number >= min && number <= max ? number : null));
        }

        public ModConfigSpec build() {
            return new ModConfigSpec(this.values);
        }

        private String path(final String key) {
            return String.join(".", this.sections) + (this.sections.isEmpty() ? "" : ".") + key;
        }

        private <V extends ConfigValue<?>> V add(final V value) {
            this.values.add(value);
            return value;
        }
    }

    public static class ConfigValue<T> {
        private final String path;
        private final T defaultValue;
        private final Function<Object, T> converter;
        private T value;

        ConfigValue(final String path, final T defaultValue, final Function<Object, T> converter) {
            this.path = path;
            this.defaultValue = defaultValue;
            this.converter = converter;
            this.value = defaultValue;
        }

        /**
         * Before acceptConfig runs this gives the default, whereas NeoForge throws
         * IllegalStateException when a value is read before its config is loaded.
         */
        public T get() {
            return this.value;
        }

        void load(final UnmodifiableConfig config) {
            final T loaded = this.converter.apply(config.get(this.path));
            // A bad or missing value only falls back in memory here; NeoForge also corrects it to
            // the default and writes the file back.
            this.value = loaded == null ? this.defaultValue : loaded;
        }
    }

    public static final class BooleanValue extends ConfigValue<Boolean> {
        BooleanValue(final String path, final boolean defaultValue) {
            super(path, defaultValue, raw -> raw instanceof final Boolean flag ? flag : null);
        }
    }

    public static final class DoubleValue extends ConfigValue<Double> {
        DoubleValue(final String path, final double defaultValue, final Function<Object, Double> converter) {
            super(path, defaultValue, converter);
        }

        public double getAsDouble() {
            return this.get();
        }
    }

    public static final class IntValue extends ConfigValue<Integer> {
        IntValue(final String path, final int defaultValue, final Function<Object, Integer> converter) {
            super(path, defaultValue, converter);
        }

        public int getAsInt() {
            return this.get();
        }
    }
}
