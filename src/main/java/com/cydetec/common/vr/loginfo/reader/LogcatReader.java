/*
 * Defines a line-by-line log source backed by processes that can be listed or quietly stopped.
 */
package com.cydetec.common.vr.loginfo.reader;

import java.io.IOException;
import java.util.List;

public interface LogcatReader {
    boolean readyToRecord();

    String readLine() throws IOException;

    void killQuietly();

    List<Process> getProcesses();
}
