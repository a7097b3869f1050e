// Stand-in for the Vault plugin: registers the stand-in in-memory economy as the Economy service.
package standin;

import net.milkbowl.vault.economy.Economy;

import org.bukkit.plugin.ServicePriority;
import org.bukkit.plugin.java.JavaPlugin;

class VaultPlugin extends JavaPlugin {
    final MemoryEconomy economy = new MemoryEconomy();

    @Override
    public void onEnable() {
        getServer().getServicesManager().register(Economy.class, economy, this, ServicePriority.Normal);
    }
}
