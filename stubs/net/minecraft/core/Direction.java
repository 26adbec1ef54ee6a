// Stand-in for Minecraft's Direction: the six block faces with their axes and unit steps.
package net.minecraft.core;

public enum Direction {
    DOWN(Axis.Y, AxisDirection.NEGATIVE),
    UP(Axis.Y, AxisDirection.POSITIVE),
    NORTH(Axis.Z, AxisDirection.NEGATIVE),
    SOUTH(Axis.Z, AxisDirection.POSITIVE),
    WEST(Axis.X, AxisDirection.NEGATIVE),
    EAST(Axis.X, AxisDirection.POSITIVE);

    private final Axis axis;
    private final AxisDirection axisDirection;

    Direction(final Axis axis, final AxisDirection axisDirection) {
        this.axis = axis;
        this.axisDirection = axisDirection;
    }

    public Axis getAxis() {
        return this.axis;
    }

    public AxisDirection getAxisDirection() {
        return this.axisDirection;
    }

    public int getStepX() {
        return this.axis == Axis.X ? this.axisDirection.step : 0;
    }

    public int getStepY() {
        return this.axis == Axis.Y ? this.axisDirection.step : 0;
    }

    public int getStepZ() {
        return this.axis == Axis.Z ? this.axisDirection.step : 0;
    }

    public enum Axis {
        X, Y, Z
    }

    public enum AxisDirection {
        POSITIVE(1),
        NEGATIVE(-1);

        /**
         * Minecraft exposes this through AxisDirection.getStep(); this stub keeps it private, read
         * only via getStepX, getStepY and getStepZ.
         */
        private final int step;

        AxisDirection(final int step) {
            this.step = step;
        }
    }
}
