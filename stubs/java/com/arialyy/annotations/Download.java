// Stand-in for Aria's download annotations (com.arialyy.aria:annotations): they mark the listener
// methods that the <Class>$$DownloadListenerProxy classes call.
package com.arialyy.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

public @interface Download {
    @Retention(RetentionPolicy.CLASS) @Target(ElementType.METHOD) @interface onPre {}

    @Retention(RetentionPolicy.CLASS) @Target(ElementType.METHOD) @interface onTaskStop {}

    @Retention(RetentionPolicy.CLASS) @Target(ElementType.METHOD) @interface onTaskResume {}

    @Retention(RetentionPolicy.CLASS) @Target(ElementType.METHOD) @interface onTaskFail {}

    @Retention(RetentionPolicy.CLASS) @Target(ElementType.METHOD) @interface onTaskRunning {}

    @Retention(RetentionPolicy.CLASS) @Target(ElementType.METHOD) @interface onTaskComplete {}
}
