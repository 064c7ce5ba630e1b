// Stand-in for ExoPlayer 2.7 (not served): the task manager type (passed as null).
package com.google.android.exoplayer2.util;

public final class PriorityTaskManager {
}
