package com.pritevik.storylocker.config;

public class RuleInfo {

    private String behavior;
    private String condition;
    private String label;

    public void setCondition(String string) {
        this.condition = string;
    }

    public void setBehavior(String string) {
        this.behavior = string;
    }

    public void setLabel(String string) {
        this.label = string;
    }

    public String getCondition() {
        return condition;
    }

    public String getBehavior() {
        return behavior;
    }

    public String getLabel() {
        return label;
    }
}
