// Stand-in for the app runtime: the runtime hands a JavaScript callback in as this.
package io.dcloud.feature.uniapp.bridge;

public interface UniJSCallback {
    void invoke(Object data);

    void invokeAndKeepAlive(Object data);
}
