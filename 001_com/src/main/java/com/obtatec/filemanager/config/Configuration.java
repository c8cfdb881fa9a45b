/*
 * Data model of the file manager configuration: a version string, a list of models and a list of
 * Config groups, each holding Tabs that carry an id, a name, a show flag and a url. ConfigManager
 * picks a Config by name and a Tab by id to decide visibility and the URL of online tabs. The
 * toString methods build bracketed text dumps that ConfigManager writes to the log while
 * searching.
 */
package com.obtatec.filemanager.config;

import java.io.Serializable;
import java.util.List;

public class Configuration implements Serializable {

    private static final long serialVersionUID = 1L;
    private String fileManagerVersion;
    private List<String> models;
    private List<Config> configs;
    
    
	public Configuration() {}

    public Configuration(String fileManagerVersion, List<String> models, List<Config> configs) {
        this.fileManagerVersion = fileManagerVersion;
        this.models = models;
        this.configs = configs;
    }
    
    public List<Config> getConfigs() {
        return configs;
    }

    public String getFileManagerVersion() {
        return fileManagerVersion;
    }

    public List<String> getModels() {
        return models;
    }

    public void setConfigs(List<Config> configs) {
        this.configs = configs;
    }

    public void setFileManagerVersion(String fileManagerVersion) {
        this.fileManagerVersion = fileManagerVersion;
    }
    
    public void setModels(List<String> models) {
        this.models = models;
    }
    
    /**
     * Appends each model with a trailing comma, deletes the last comma and closes the bracket:
     * models "x","y" give "[x,y]". A null or empty list gives "" rather than "[]", which also
     * keeps deleteCharAt from being called with no comma present.
     */
    private String dumpModels() {
        StringBuilder sb = new StringBuilder();
        if (models != null && models.size() > 0) {
            sb.append("[");
            for (String model : models) {
                sb.append(model + ",");
            }
            sb.deleteCharAt(sb.lastIndexOf(","));
            sb.append("]");
        }
        return sb.toString();
    }

    /**
     * Same scheme as dumpModels, each element rendered by Config.toString; null or empty configs
     * give "".
     */
    private String dumpConfigs() {
        StringBuilder sb = new StringBuilder();
        if (configs != null && configs.size() > 0) {
            sb.append("[");
            for (int i = 0; i < configs.size(); i++) {
                sb.append(configs.get(i).toString() + ",");
            }
            sb.deleteCharAt(sb.lastIndexOf(","));
            sb.append("]");
        }
        return sb.toString();
    }

    @Override
    public String toString() {
        // For version "1", no models and no configs this yields
        // "{Configuration:[fileManagerVersion:1, models:, configs:]}".
        return "{Configuration:[fileManagerVersion:" + fileManagerVersion + ", models:" + dumpModels() + 
                ", configs:" + dumpConfigs() + "]}";
    }
    
    /**
     * One tab entry; show is a primitive defaulting to false, so a Tab built without it is
     * reported hidden by ConfigManager, and url stays null unless the four-argument constructor or
     * setUrl supplies it.
     */
    public static class Tab implements Serializable {
        private static final long serialVersionUID = 1L;
        private String id;
        private String name;
        private boolean show;
        private String url;

		public Tab() {}
        
        public Tab(String id, String name) {
            this.id = id;
            this.name = name;
        }
        
        public Tab(String id, String name, boolean show) {
            this.id = id;
            this.name = name;
            this.show = show;
        }

        public Tab(String id, String name, boolean show, String url) {
            this.id = id;
            this.name = name;
            this.show = show;
            this.url = url;
        }

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }
        
        public String getUrl() {
            return url;
        }

        public boolean isShow() {
            return show;
        }

        public void setId(String id) {
            this.id = id;
        }

        public void setName(String name) {
            this.name = name;
        }
        
        public void setShow(boolean show) {
            this.show = show;
        }
        
        public void setUrl(String url) {
            this.url = url;
        }
        
		@Override
		public String toString() {
            return "{Tab:[id:" + id + ", name:" + name + ", show:" + show + ", url:" + url + "]}";
		}
    }

    /**
     * A named group of tabs; ConfigManager compares name with its CONFIG_NAME_* constants, and
     * these models are kept apart from the top-level Configuration models.
     */
    public static class Config implements Serializable {
        private static final long serialVersionUID = 1L;
        private String name;
        private List<Tab> tabs;
        private List<String> models;
        
        public Config() {}

        public Config(String name, List<Tab> tabs) {
            this.name = name;
            this.tabs = tabs;
        }
        
        public Config(String name, List<Tab> tabs, List<String> models) {
            this.name = name;
            this.tabs = tabs;
            this.models = models;
        }

        public List<String> getModels() {
            return models;
        }

        public String getName() {
            return name;
        }
        
        public List<Tab> getTabs() {
            return tabs;
        }
        
        public void setModels(List<String> models) {
            this.models = models;
        }

        public void setName(String name) {
            this.name = name;
        }
        
        public void setTabs(List<Tab> tabs) {
            this.tabs = tabs;
        }
        
        private String dumpModels() {
            StringBuilder sb = new StringBuilder();
            if (models != null && models.size() > 0) {
                sb.append("[");
                for (String model : models) {
                    sb.append(model + ",");
                }
                sb.deleteCharAt(sb.lastIndexOf(","));
                sb.append("]");
            }
            return sb.toString();
        }

        @Override
        public String toString() {
            // tabs must be non-null here, unlike models; the list's own toString renders each Tab
            // through Tab.toString.
            return "{Config:[name:" + name + ", " + tabs.toString() + ", models:" + dumpModels() + " ]}";
        }
    }
}
