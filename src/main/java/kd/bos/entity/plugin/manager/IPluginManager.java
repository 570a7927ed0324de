package kd.bos.entity.plugin.manager;

/**
 * Decides per plugin class whether an event method runs.
 */
public interface IPluginManager {

    /**
     * @return true when the method of the plugin class may be called, false when it is disabled
     */
    boolean isNotOverride(EventMethod eventMethod, Class<?> pluginClass);
}
