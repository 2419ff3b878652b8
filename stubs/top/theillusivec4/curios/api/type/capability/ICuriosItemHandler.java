// Stand-in for the Curios mod's ICuriosItemHandler: a player's curio inventory.
package top.theillusivec4.curios.api.type.capability;

import java.util.Map;

import top.theillusivec4.curios.api.type.inventory.ICurioStacksHandler;

public interface ICuriosItemHandler {
    // Slot group name (such as "hands") to its slots
    Map<String, ICurioStacksHandler> getCurios();
}
