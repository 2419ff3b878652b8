// Stand-in for Forge's IEventBus: the bus that handlers are registered on and events posted to.
package net.minecraftforge.eventbus.api;

public interface IEventBus {
    // Registers every @SubscribeEvent method of the object, by its one parameter's event type
    void register(Object target);

    // Calls each registered method whose parameter type the event is; true when one cancelled it
    boolean post(Event event);
}
