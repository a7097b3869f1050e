// Stand-in for a server's player: one object a UUID, online or not. It holds no permissions.
package standin;

import java.util.UUID;

import org.bukkit.entity.Player;

class StandInPlayer implements Player {
    private final StandInServer server;
    private final UUID id;
    private final String name;
    boolean online;

    StandInPlayer(StandInServer server, UUID id, String name) {
        this.server = server;
        this.id = id;
        this.name = name;
    }

    @Override
    public UUID getUniqueId() {
        return id;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public boolean isOnline() {
        return online;
    }

    @Override
    public void sendMessage(String message) {
        server.print(name, message);
    }

    @Override
    public boolean hasPermission(String permission) {
        // Always false here, unlike Bukkit, where permission defaults and operator status can
        // grant it.
        return false;
    }
}
