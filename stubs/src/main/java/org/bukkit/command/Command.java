// Stand-in for the Bukkit API abstract class of the same name.
package org.bukkit.command;

public abstract class Command {
    private final String name;
    private final String usageMessage;

    protected Command(String name, String usageMessage) {
        this.name = name;
        this.usageMessage = usageMessage == null ? "" : usageMessage;
    }

    public abstract boolean execute(CommandSender sender, String commandLabel, String[] args);

    public String getName() {
        return name;
    }

    public String getUsage() {
        return usageMessage;
    }
}
