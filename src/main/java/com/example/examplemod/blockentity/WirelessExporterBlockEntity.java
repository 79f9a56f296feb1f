/*
 * Gives each exporter a lasting identity and a network of its own. On its first server load it
 * draws a UUID, a friendly ID from the server's network manager and a fresh network, and saves
 * them to NBT. On every load it enters them again in the static maps of SharedNetworkInventory and
 * WirelessImporterBlockEntity, and removal takes it out of both. Importers join its network
 * through getNetworkId.
 */
package com.example.examplemod.blockentity;

import com.example.examplemod.ExampleMod;
import com.example.examplemod.inventory.SharedNetworkInventory;
import com.example.examplemod.network.SimpleWirelessNetworkManager;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public class WirelessExporterBlockEntity extends BlockEntity {

    // NBT keys
    private static final String EXPORTER_ID_KEY = "exporterId";
    private static final String FRIENDLY_ID_KEY = "friendlyId";
    private static final String NETWORK_ID_KEY = "networkId";

    /**
     * Null means the entity has never been loaded on a server. onLoad uses that to tell a new
     * placement from a reload, and setRemoved skips cleanup in that case.
     */
    private UUID exporterId = null;
    private String friendlyId = ""; // e.g., "EXP-001"
    private UUID networkId = null;

    public WirelessExporterBlockEntity(BlockPos pos, BlockState blockState) {
        super(ExampleMod.WIRELESS_EXPORTER_BLOCK_ENTITY.get(), pos, blockState);
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);

        if (tag.contains(EXPORTER_ID_KEY)) {
            exporterId = tag.getUUID(EXPORTER_ID_KEY);
        }
        friendlyId = tag.getString(FRIENDLY_ID_KEY);
        if (tag.contains(NETWORK_ID_KEY)) {
            networkId = tag.getUUID(NETWORK_ID_KEY);
        }
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);

        if (exporterId != null) {
            tag.putUUID(EXPORTER_ID_KEY, exporterId);
        }
        tag.putString(FRIENDLY_ID_KEY, friendlyId);
        if (networkId != null) {
            tag.putUUID(NETWORK_ID_KEY, networkId);
        }
    }

    @Override
    public void onLoad() {
        super.onLoad();

        // 与importer相同：只在服务端
        if (!level.isClientSide() && level.getServer() != null) {
            // 新放置的exporter：ID、简易序号和自己的网络一起分配
            if (exporterId == null) {
                exporterId = UUID.randomUUID();
                friendlyId = SimpleWirelessNetworkManager.get(level.getServer()).getNextExporterFriendlyId();
                networkId = SharedNetworkInventory.createNewNetwork();
                // Marks the block entity for saving, so the new IDs reach NBT and a later reload
                // skips this branch.
                setChanged();
            }

            // Repeated on every load, so a reloaded exporter re-enters the static maps under its
            // saved IDs.
            SharedNetworkInventory.connectBlockToNetwork(exporterId, networkId);
            // 登记后，同一网络上的importer才会导入
            WirelessImporterBlockEntity.registerExporter(exporterId, this);
        }
    }

    @Override
    public void setRemoved() {
        super.setRemoved();

        // The network inventory is left alone, so its items outlast the exporter. Importers on
        // that network stop importing once the exporter is unregistered, as WirelessIoTest checks.
        if (exporterId != null) {
            WirelessImporterBlockEntity.unregisterExporter(exporterId);
            SharedNetworkInventory.disconnectBlock(exporterId);
        }
    }

    public UUID getNetworkId() {
        return networkId;
    }

    public String getFriendlyId() {
        return friendlyId;
    }
}
