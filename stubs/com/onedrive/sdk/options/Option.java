package com.onedrive.sdk.options;

/**
 * Stand-in for the OneDrive SDK's (com.onedrive.sdk) request option (a query parameter or header).
 */
public class Option {
    private final String name;
    private final String value;

    public Option(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }
}
