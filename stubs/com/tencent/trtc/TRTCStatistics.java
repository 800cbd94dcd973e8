// 替代腾讯 TRTC SDK 的同名类 TRTCStatistics：SDK 的原生引擎和云服务无法在 JVM 上运行。
package com.tencent.trtc;

public class TRTCStatistics {
    public int appCpu;
    public int systemCpu;
    public int rtt;
    public int upLoss;
    public int downLoss;
}
