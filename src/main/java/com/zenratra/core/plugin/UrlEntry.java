package com.zenratra.core.plugin;

public class UrlEntry {
    public String keyName;
    public String urlText;
    public String typeText;
    public String valueText;
}
