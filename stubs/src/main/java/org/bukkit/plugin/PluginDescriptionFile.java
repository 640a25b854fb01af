// Bukkit API stand-in: what plugin.yml says.
package org.bukkit.plugin;

import java.util.Map;

public record PluginDescriptionFile(Map<String, Object> yaml) {
    public String getName() {
        return (String) yaml.get("name");
    }

    public String getVersion() {
        // A missing version gives the text "null" in this stub, while Bukkit refuses a plugin.yml
        // without one.
        return String.valueOf(yaml.get("version"));
    }

    public Map<?, ?> section(String key) {
        return (Map<?, ?>) yaml.getOrDefault(key, Map.of());
    }
}
