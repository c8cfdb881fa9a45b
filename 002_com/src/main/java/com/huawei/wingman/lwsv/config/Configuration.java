/*
 * Serializable model of the stored configuration: a version string, model names and Config
 * modules, each holding Tab entries with an id, name, show flag and URL. ConfigManager walks
 * configs, matching Config.name and then Tab.id, and reads show or url. Each class offers a
 * no-argument constructor with setters as well as field-setting constructors. toString nests the
 * dumps of every level for logging.
 */
package com.huawei.wingman.lwsv.config;

import java.io.Serializable;
import java.util.List;

public class Configuration implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * ConfigManager only logs this value; it does not affect lookups.
     */
    private String fileManagerVersion;
    private List<String> models;
    /**
     * ConfigManager treats null and empty alike as having no entries.
     */
    private List<Config> configs;

    public Configuration() {
    }

    public Configuration(String fileManagerVersion, List<String> models, List<Config> configs) {
        this.fileManagerVersion = fileManagerVersion;
        this.models = models;
        this.configs = configs;
    }

    public String getFileManagerVersion() {
        return fileManagerVersion;
    }

    public void setFileManagerVersion(String fileManagerVersion) {
        this.fileManagerVersion = fileManagerVersion;
    }

    public List<String> getModels() {
        return models;
    }

    public void setModels(List<String> models) {
        this.models = models;
    }

    public List<Config> getConfigs() {
        return configs;
    }

    public void setConfigs(List<Config> configs) {
        this.configs = configs;
    }

    @Override
    public String toString() {
        // Null or empty lists print as empty text; models ["a","b"] prints as "[a,b]".
        return "{Configuration:" + "[fileManagerVersion:" + fileManagerVersion + ", models:" + dumpModels() + ", configs:" + dumpConfigs() + "]}";
    }

    /**
     * Appends each item with a trailing comma, then deletes the last comma, so ["x","y"] yields
     * "[x,y]". The size guard matters because lastIndexOf returns -1 on an empty builder, and
     * deleteCharAt(-1) would throw.
     */
    private String dumpModels() {
        StringBuilder builder = new StringBuilder();
        if (models != null && models.size() > 0) {
            builder.append("[");
            for (String modelsItem : models) {
                builder.append(modelsItem + ",");
            }
            builder.deleteCharAt(builder.lastIndexOf(","));
            builder.append("]");
        }
        return builder.toString();
    }

    /**
     * Uses the same comma trimming as dumpModels, on each Config's toString output.
     */
    private String dumpConfigs() {
        StringBuilder builder = new StringBuilder();
        if (configs != null && configs.size() > 0) {
            builder.append("[");
            for (int i = 0; i < configs.size(); i++) {
                builder.append(configs.get(i).toString() + ",");
            }
            builder.deleteCharAt(builder.lastIndexOf(","));
            builder.append("]");
        }
        return builder.toString();
    }

    /**
     * One config module, matched by name, with its own tabs and an optional model list.
     */
    public static class Config implements Serializable {
        private static final long serialVersionUID = 1L;

        private String name;
        private List<Tab> tabs;
        private List<String> models;

        public Config() {
        }

        /**
         * Leaves models null, which dumpModels prints as empty text.
         */
        public Config(String name, List<Tab> tabs) {
            this.name = name;
            this.tabs = tabs;
        }

        public Config(String name, List<Tab> tabs, List<String> models) {
            this.name = name;
            this.tabs = tabs;
            this.models = models;
        }

        /**
         * @return the name
         */
        public String getName() {
            return name;
        }

        /**
         * @param name the name to set
         */
        public void setName(String name) {
            this.name = name;
        }

        /**
         * @return the tabs
         */
        public List<Tab> getTabs() {
            return tabs;
        }

        /**
         * @param tabs the tabs to set
         */
        public void setTabs(List<Tab> tabs) {
            this.tabs = tabs;
        }

        /**
         * @return the models
         */
        public List<String> getModels() {
            return models;
        }

        /**
         * @param models the models to set
         */
        public void setModels(List<String> models) {
            this.models = models;
        }

        private String dumpModels() {
            StringBuilder builder = new StringBuilder();
            if (models != null && models.size() > 0) {
                builder.append("[");
                for (String modelsItem : models) {
                    builder.append(modelsItem + ",");
                }
                builder.deleteCharAt(builder.lastIndexOf(","));
                builder.append("]");
            }
            return builder.toString();
        }

        @Override
        public String toString() {
            // tabs is printed through the list's own toString, giving for example [{Tab:[id:a,
            // ...]}].
            return "{Config:" + "[name:" + name + ", " + tabs.toString() + ", models:" + dumpModels() + " ]}";
        }
    }

    /**
     * One tab within a module. Constructors that omit show or url leave them false and null, and
     * ConfigManager returns those values as they are.
     */
    public static class Tab implements Serializable {
        private static final long serialVersionUID = 1L;

        private String id;
        private String name;
        private boolean show;
        /**
         * Stays null unless set, in which case ConfigManager.getUrl returns null rather than "".
         */
        private String url;

        public Tab() {
        }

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

        /**
         * @return the id
         */
        public String getId() {
            return id;
        }

        /**
         * @param id the id to set
         */
        public void setId(String id) {
            this.id = id;
        }

        /**
         * @return the name
         */
        public String getName() {
            return name;
        }

        /**
         * @param name the name to set
         */
        public void setName(String name) {
            this.name = name;
        }

        /**
         * @return the show
         */
        public boolean isShow() {
            return show;
        }

        /**
         * @param show the show to set
         */
        public void setShow(boolean show) {
            this.show = show;
        }

        /**
         * @return the url
         */
        public String getUrl() {
            return url;
        }

        /**
         * @param url the url to set
         */
        public void setUrl(String url) {
            this.url = url;
        }

        @Override
        public String toString() {
            return "{Tab:[id:" + id + ", name:" + name + ", show:" + show + ", url:" + url + "]}";
        }
    }

}
