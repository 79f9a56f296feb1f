/*
 * Plain block that only creates a WirelessExporterBlockEntity at its position. It defines no
 * ticker or interaction, so all exporter behaviour lives in that block entity's load and removal
 * hooks.
 */
package com.example.examplemod.block;

import com.example.examplemod.blockentity.WirelessExporterBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public class WirelessExporterBlock extends Block implements EntityBlock {
    public WirelessExporterBlock(Properties properties) {
        super(properties);
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new WirelessExporterBlockEntity(pos, state);
    }
}
