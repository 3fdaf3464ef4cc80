package com.unity3d.mediation;

import com.unity3d.mediation.errors.LoadError;
import com.unity3d.mediation.loading.LoadResult;

public interface LoadCallback<A> {
    void onLoaded(A ad, LoadResult result);

    void onLoadFailed(LoadError error, String reason);
}
