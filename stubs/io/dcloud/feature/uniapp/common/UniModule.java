// Stand-in for the app runtime: the base of a module; the runtime sets both instances.
package io.dcloud.feature.uniapp.common;

public class UniModule {
    public UniSDKInstance mUniSDKInstance;
    public UniSDKInstance mWXSDKInstance;
}
