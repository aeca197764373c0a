// Stand-in for MobLink's Scene (com.mob.moblink): the path and parameters a link restores.
package com.mob.moblink;

import java.io.Serializable;
import java.util.HashMap;

public class Scene implements Serializable {
    public String path;
    public HashMap<String, Object> params;

    public Scene() { }

    public Scene(String path, HashMap<String, Object> params) {
        this.path = path;
        this.params = params;
    }

    @Override
    public String toString() { return "Scene{path=" + path + ", params=" + params + "}"; }
}
