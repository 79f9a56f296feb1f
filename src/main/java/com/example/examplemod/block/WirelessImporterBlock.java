/*
 * Defines the importer block. It sets a FACING state at placement and has a server-only ticker
 * that hands each tick to WirelessImporterBlockEntity.serverTick. Using the block opens the block
 * entity as a menu, and a removal hook lets the block entity drop its items. The block itself
 * holds nothing beyond its facing.
 */
package com.example.examplemod.block;

import com.example.examplemod.ExampleMod;
import com.example.examplemod.blockentity.WirelessImporterBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.phys.BlockHitResult;

import org.jetbrains.annotations.Nullable;

public class WirelessImporterBlock extends Block implements EntityBlock {
    public static final DirectionProperty FACING = BlockStateProperties.FACING;

    public WirelessImporterBlock(Properties properties) {
        super(properties);
        // NORTH applies to any state built without going through getStateForPlacement.
        registerDefaultState(defaultBlockState().setValue(FACING, Direction.NORTH));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING);
    }

    // 面向放置者，被贴着放置的方块就在背后，即提取来源
    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        // Example: the placer looks north, getOpposite gives FACING = SOUTH, and the block to the
        // north is behind it.
        return defaultBlockState().setValue(FACING, context.getNearestLookingDirection().getOpposite());
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new WirelessImporterBlockEntity(pos, state);
    }

    @Override
    public <T extends BlockEntity> @Nullable BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        // Returning null on the client and for any other block entity type means the cast in the
        // lambda only ever sees an importer block entity.
        if (level.isClientSide() || type != ExampleMod.WIRELESS_IMPORTER_BLOCK_ENTITY.get()) {
            return null;
        }
        return (tickLevel, pos, tickState, blockEntity) ->
                WirelessImporterBlockEntity.serverTick(tickLevel, pos, tickState, (WirelessImporterBlockEntity) blockEntity);
    }

    // 打开过滤器界面
    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hitResult) {
        // Only the server opens the menu, with the block entity as its provider. SUCCESS is
        // returned on both sides, so the client also counts the click as handled.
        if (!level.isClientSide() && level.getBlockEntity(pos) instanceof WirelessImporterBlockEntity importer) {
            player.openMenu(importer);
        }
        return InteractionResult.SUCCESS;
    }

    @Override
    protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean movedByPiston) {
        // A state change that keeps the same block, such as a new FACING, skips dropItems. It runs
        // only when the block is replaced, and before super.onRemove takes the block entity away.
        if (!state.is(newState.getBlock()) && level.getBlockEntity(pos) instanceof WirelessImporterBlockEntity importer) {
            importer.dropItems(level, pos);
        }
        super.onRemove(state, level, pos, newState, movedByPiston);
    }
}
