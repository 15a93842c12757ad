// Stand-in for ARCore's com.google.ar.core.Frame: one camera frame and the trackables it updated.
// Without a camera ArSceneView.getArFrame() gives none (null), as the real one does before the first frame.
package com.google.ar.core;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class Frame {
    private final Collection<?> updated;

    public Frame(Collection<?> updated) {
        this.updated = updated;
    }

    public <T> Collection<T> getUpdatedTrackables(Class<T> type) {
        List<T> found = new ArrayList<>();
        for (Object t : updated) if (type.isInstance(t)) found.add(type.cast(t));
        return found;
    }
}
