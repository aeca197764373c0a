// Stand-in for MobLink's SceneRestorable (com.mob.moblink): an Activity that receives restored scenes.
package com.mob.moblink;

public interface SceneRestorable {
    void onReturnSceneData(Scene scene);
}
