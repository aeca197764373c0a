// Stand-in for MobTech's com.mob.OperationCallback (result callback of MobSDK calls).
package com.mob;

public interface OperationCallback<T> {
    void onComplete(T data);

    void onFailure(Throwable t);
}
