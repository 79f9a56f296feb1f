/*
 * Builds the importer's filter screen: 250 filter slots backed by the block entity's filter
 * inventory, then 36 player slots, for 286 in all. Shift-clicks move stacks between these two
 * ranges. The menu stays open until the block entity is removed.
 */
package com.example.examplemod.gui;

import com.example.examplemod.ExampleMod;
import com.example.examplemod.blockentity.WirelessImporterBlockEntity;

import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.items.IItemHandler;
import net.neoforged.neoforge.items.ItemStackHandler;
import net.neoforged.neoforge.items.SlotItemHandler;

import org.jetbrains.annotations.Nullable;

public class WirelessImporterMenu extends AbstractContainerMenu {
    private static final int FILTER_SLOTS = 250;

    @Nullable
    private final WirelessImporterBlockEntity blockEntity;

    // 客户端：MenuType工厂使用
    public WirelessImporterMenu(int containerId, Inventory playerInventory) {
        // The client has no block entity, so it shows an empty 250-slot handler whose contents the
        // menu sync fills in.
        this(containerId, playerInventory, null);
    }

    public WirelessImporterMenu(int containerId, Inventory playerInventory, @Nullable WirelessImporterBlockEntity blockEntity) {
        super(ExampleMod.WIRELESS_IMPORTER_MENU.get(), containerId);
        this.blockEntity = blockEntity;
        IItemHandler filterInventory = blockEntity != null ? blockEntity.getFilterInventory() : new ItemStackHandler(FILTER_SLOTS);

        // 过滤器槽位，每行9个
        for (int i = 0; i < FILTER_SLOTS; i++) {
            // Example: slot 249 is column 6 of row 27, at x 116 and y 504, which is the bottom of
            // the filter grid.
            addSlot(new SlotItemHandler(filterInventory, i, 8 + i % 9 * 18, 18 + i / 9 * 18));
        }
        // 玩家背包(9-35)，然后快捷栏(0-8)
        for (int i = 0; i < 36; i++) {
            // Menu slot i shows inventory index (i + 9) % 36. Menu indices 250 to 276 cover
            // inventory 9 to 35, and 277 to 285 cover hotbar 0 to 8, drawn from y 532 down.
            addSlot(new Slot(playerInventory, (i + 9) % 36, 8 + i % 9 * 18, 532 + i / 9 * 18));
        }
    }

    // Shift-click: filter slots to the player's inventory and back.
    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        Slot slot = slots.get(index);
        if (!slot.hasItem()) {
            return ItemStack.EMPTY;
        }
        ItemStack stack = slot.getItem();
        ItemStack original = stack.copy();
        // Filter stacks go into the player range starting from its end, so an empty player
        // inventory receives them in menu index 285, which is hotbar slot 8. Player stacks go into
        // the filter range from slot 0.
        boolean moved = index < FILTER_SLOTS
                ? moveItemStackTo(stack, FILTER_SLOTS, slots.size(), true)
                : moveItemStackTo(stack, 0, FILTER_SLOTS, false);
        if (!moved) {
            return ItemStack.EMPTY;
        }
        if (stack.isEmpty()) {
            slot.set(ItemStack.EMPTY);
        } else {
            slot.setChanged();
        }
        // The pre-move copy signals that something moved; EMPTY signals that nothing did.
        return original;
    }

    @Override
    public boolean stillValid(Player player) {
        // On the client blockEntity is null, so the menu never closes itself there.
        return blockEntity == null || !blockEntity.isRemoved();
    }
}
