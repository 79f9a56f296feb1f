// Stand-in for Minecraft.
package net.minecraft.world.level.block.state.properties;

import java.util.Collection;
import java.util.List;

import net.minecraft.core.Direction;

public class DirectionProperty extends Property<Direction> {
    /**
     * The name is dropped here.
     */
    public static DirectionProperty create(String name) { return new DirectionProperty(); }

    @Override
    public Collection<Direction> getPossibleValues() { return List.of(Direction.values()); }
}
