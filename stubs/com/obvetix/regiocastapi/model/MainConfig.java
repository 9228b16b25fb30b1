// Stand-in for the maker's API library (com.obvetix.regiocastapi), which can't be had: written from its callers.
package com.obvetix.regiocastapi.model;

import java.util.List;

public class MainConfig {
    private List<Config> config;
    private ForceUpdate forceUpdate;

    public List<Config> getConfig() {
        return config;
    }
    public ForceUpdate getForceUpdate() {
        return forceUpdate;
    }
}
