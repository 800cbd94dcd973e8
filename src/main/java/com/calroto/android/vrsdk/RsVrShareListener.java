package com.calroto.android.vrsdk;

public interface RsVrShareListener {
    /**
     * @param shareData 可强转为子类，如 {@link CopyData}
     */
    boolean onShareItemClick(RsBaseShareModel shareData);
}
