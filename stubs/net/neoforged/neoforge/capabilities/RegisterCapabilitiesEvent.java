// Stand-in for NeoForge.
package net.neoforged.neoforge.capabilities;

import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.neoforged.bus.api.Event;

/**
 * Constructing the event registers the chest item provider, which NeoForge does from its own
 * listener instead.
 */
public class RegisterCapabilitiesEvent extends Event {
    public RegisterCapabilitiesEvent() {
        // NeoForge's own provider for vanilla containers
        registerBlockEntity(Capabilities.ItemHandler.BLOCK, BlockEntityType.CHEST, (chest, side) -> chest.items);
    }

    @SuppressWarnings("unchecked")
    public <T, C, BE extends BlockEntity> void registerBlockEntity(BlockCapability<T, C> capability, BlockEntityType<BE> blockEntityType, ICapabilityProvider<? super BE, C, T> provider) {
        capability.providers.put(blockEntityType, (ICapabilityProvider<BlockEntity, C, T>) provider);
    }
}
