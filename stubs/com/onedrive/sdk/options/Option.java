package com.onedrive.sdk.options;

/**
 * Stand-in for the OneDrive SDK's request option (com.onedrive.sdk is not served). The app passes
 * none, so this stand-in carries nothing and requests apply none.
 */
public class Option {
}
