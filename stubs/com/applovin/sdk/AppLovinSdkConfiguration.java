package com.applovin.sdk;

/**
 * Stand-in for the AppLovin MAX SDK's configuration handed to the init listener; it holds nothing.
 */
public class AppLovinSdkConfiguration {
}
