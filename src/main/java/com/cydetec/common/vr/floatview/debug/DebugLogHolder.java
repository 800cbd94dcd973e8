/*
 * Single-instance enum whose addLog appends to an in-memory list and saves the whole list under
 * the key mLogs; getLogs builds a new list from that stored array.
 */
package com.cydetec.common.vr.floatview.debug;

import com.cydetec.common.vr.base.ReentrantLockList;
import com.cydetec.common.vr.util.SPCrossingProcessUtil;

public enum  DebugLogHolder{

    NET;

    private ReentrantLockList<String> mLogs = new ReentrantLockList<>();

    public void addLog(String log){
        mLogs.add(log);
        SPCrossingProcessUtil.put("mLogs", mLogs.toGenericsArray(String.class));
    }

    public ReentrantLockList<String> getLogs(){

        return new ReentrantLockList<String>(SPCrossingProcessUtil.get("mLogs",new String[]{}));
    }



}
