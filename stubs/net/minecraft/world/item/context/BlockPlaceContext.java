// Stand-in for Minecraft.
package net.minecraft.world.item.context;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.Level;

// Placing at a position while looking along a direction; the game derives that from the player's view.
public class BlockPlaceContext {
    private final Direction nearestLookingDirection;

    public BlockPlaceContext(Level level, BlockPos pos, Direction nearestLookingDirection) {
        this.nearestLookingDirection = nearestLookingDirection;
    }

    public Direction getNearestLookingDirection() { return nearestLookingDirection; }
}
