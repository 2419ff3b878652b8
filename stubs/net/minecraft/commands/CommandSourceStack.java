// Stand-in for the game's CommandSourceStack: who a command runs as.
package net.minecraft.commands;

public class CommandSourceStack {
    private final String name;

    public CommandSourceStack(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
