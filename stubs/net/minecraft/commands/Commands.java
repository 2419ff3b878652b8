// Stand-in for the game's command dispatcher. The /mca commands belong to MCA, which is not here, so
// each command line is printed and kept with the player who ran it, and runs nothing.
package net.minecraft.commands;

import java.util.ArrayList;
import java.util.List;

public class Commands {
    private final List<String> executed = new ArrayList<>();

    public void m_230957_(CommandSourceStack source, String command) {
        String line = source.getName() + ": " + command;
        System.out.println("[command] " + line);
        executed.add(line);
    }

    // Each command run, as "player: command line"
    public List<String> getExecuted() {
        return executed;
    }
}
