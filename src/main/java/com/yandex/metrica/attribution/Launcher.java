/*
 * Declares one launch step that reports through a listener and may throw any Throwable.
 */
package com.yandex.metrica.attribution;

import android.content.Context;

public interface Launcher {
    void launch(Context context, ReportListener reportListener) throws Throwable;
}
