// Stand-in for Minecraft.
package net.minecraft.world.entity.player;

import java.util.OptionalInt;

import net.minecraft.world.MenuProvider;
import net.minecraft.world.inventory.AbstractContainerMenu;

public class Player {
    private final Inventory inventory = new Inventory(this);
    private int containerCounter;
    public AbstractContainerMenu containerMenu;

    public Inventory getInventory() { return inventory; }

    public OptionalInt openMenu(MenuProvider menu) {
        // Ids never wrap here; the game cycles them through 1 to 100.
        containerMenu = menu.createMenu(++containerCounter, inventory, this);
        return OptionalInt.of(containerCounter);
    }
}
