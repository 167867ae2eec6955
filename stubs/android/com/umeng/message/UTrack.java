// Stand-in for the Umeng push SDK (a push service this app can't reach from a test JVM): holds the callback type of alias calls.
package com.umeng.message;

public final class UTrack {
    private UTrack() {
    }

    public interface ICallBack {
        void onMessage(boolean isSuccess, String message);
    }
}
