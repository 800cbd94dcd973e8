/*
 * Fills the share sheet's grid from a ShareModel and handles taps on its items. Positions run
 * through all mini-program entries first, then all web-page entries. When the model has copy data,
 * one copy entry with view type 1 follows at the end. Tapping a share entry may first offer it to
 * the RsVrShareListener, then shares it through WxShareUtils, and finally calls the click
 * listener, which the dialog uses to close itself. Tapping the copy entry puts its URL on the
 * clipboard.
 */
package com.calroto.android.vrsdk;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.cydetec.common.vr.util.ImageUtils;
import com.calroto.vr.R;

import java.util.List;

class ShareRecycleAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    private ShareModel shareModel;
    /**
     * Runs after a share item is handled or a link is copied; SharePopwindow sets it to dismiss
     * the dialog. While it is null the call is skipped.
     */
    private View.OnClickListener clickListener = null;
    private RsVrShareListener shareListener;

    public void setClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * @param context context
     * @param shareModel 列表数据
     */
    public ShareRecycleAdapter(Context context, ShareModel shareModel) {
        this.context = context;
        this.shareModel = shareModel;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // View type 1 is the copy entry; every other type uses the share-item layout.
        if (viewType == 1) {
            View itemView = LayoutInflater.from(context).inflate(R.layout.cl_item_copy, parent, false);
            return new CopyViewHolder(itemView);
        }
        View itemView = LayoutInflater.from(context).inflate(R.layout.cl_item_share, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public int getItemViewType(int position) {
        // Only the last position can be the copy entry, and only when copy data exists. Example: 2
        // mini programs, 3 web pages and copy data give 6 items, so position 5 returns 1 and
        // positions 0 to 4 return 0.
        if ((shareModel != null && shareModel.getCopyData() != null)
                && position == getItemCount() - 1) {
            return 1;
        } else {
            return 0;
        }
    }
    /**
     * Counts mini-program entries and treats a null model or null list as 0.
     */
    private int miniProgramSize() {
        int miniProgramSize = 0;
        if (shareModel != null) {
            List<MiniProgramData> miniProgramModelList = shareModel.getMiniProgram();
            if (miniProgramModelList != null) {
                miniProgramSize = miniProgramModelList.size();
            }
        }
        return miniProgramSize;
    }

    /**
     * Counts web-page entries and treats a null model or null list as 0.
     */
    private int webPageSize() {
        int webPageSize = 0;
        if (shareModel != null) {
            List<WebPageData> webPageList = shareModel.getWebPage();
            if (webPageList != null) {
                webPageSize = webPageList.size();
            }
        }
        return webPageSize;
    }

    @Override
    public void onBindViewHolder ( @NonNull RecyclerView.ViewHolder viewHolder,
    @SuppressLint("RecyclerView") final int position){
        if (viewHolder instanceof MyViewHolder) {

            // Positions below the mini-program count index that list directly.
            if (position < miniProgramSize()) {
                List<MiniProgramData> miniProgramModelList = shareModel.getMiniProgram();
                if (miniProgramModelList == null) return;
                MyViewHolder holder = (MyViewHolder) viewHolder;
                holder.tvTitle.setText(miniProgramModelList.get(position).getIconName());
                // The icon URL is preferred and loaded through Glide with CircleTransform applied.
                // Only when the URL is empty is the Base64 string decoded to a bitmap. When both
                // are empty the image view is not set.
                RequestOptions options = new RequestOptions().transform(new CircleTransform(context));
                String iconUrl = miniProgramModelList.get(position).getIconUrl();
                if (!TextUtils.isEmpty(iconUrl)) {
                    Glide.with(context).load(iconUrl).apply(options).into(holder.ivIcon);
                } else {
                    String iconBase64String = miniProgramModelList.get(position).getIconBase64String();
                    if (!TextUtils.isEmpty(iconBase64String)) {
                        Bitmap bitmap = ImageUtils.base64ToBitmap(iconBase64String);
                        holder.ivIcon.setImageBitmap(bitmap);
                    }
                }

                // The item is read again at tap time from the captured list and position.
                holder.itemView.setOnClickListener(v -> {
                    MiniProgramData miniProgramModel = miniProgramModelList.get(position);
                    // Reports the tap through BridgeUtils before any sharing happens.
                    BridgeUtils.bridgeShareXcxClicked();
                    // For an item marked isOutSideImpl with a listener present, the listener is
                    // asked first. A true result means it took the tap, and the WxShareUtils share
                    // is skipped. With no listener, or for any other item, WxShareUtils shares
                    // directly.
                    if (miniProgramModel.isOutSideImpl()) {
                        if (shareListener != null) {
                            boolean interceptResult = shareListener.onShareItemClick(miniProgramModel);
                            if (!interceptResult) {
                                WxShareUtils.shareMiniProgram(context, miniProgramModel);
                            }
                        } else {
                            WxShareUtils.shareMiniProgram(context, miniProgramModel);
                        }
                    } else {
                        WxShareUtils.shareMiniProgram(context, miniProgramModel);
                    }
                    if(clickListener != null) clickListener.onClick(v);
                });

            } else {
                List<WebPageData> webPageDataList = shareModel.getWebPage();
                if (webPageDataList == null) return;
                MyViewHolder holder = (MyViewHolder) viewHolder;
                // Web pages come after the mini programs, so the mini-program count is subtracted.
                // Example: with 2 mini programs, position 3 maps to web page 1.
                int truePosition = position - miniProgramSize();
                holder.tvTitle.setText(webPageDataList.get(truePosition).getIconName());
                RequestOptions options = new RequestOptions().transform(new CircleTransform(context));
                String iconUrl = webPageDataList.get(truePosition).getIconUrl();
                if (!TextUtils.isEmpty(iconUrl)) {
                    Glide.with(context).load(iconUrl).apply(options).into(holder.ivIcon);
                } else {
                    String iconBase64String = webPageDataList.get(truePosition).getIconBase64String();
                    if (!TextUtils.isEmpty(iconBase64String)) {
                        Bitmap bitmap = ImageUtils.base64ToBitmap(iconBase64String);
                        holder.ivIcon.setImageBitmap(bitmap);
                    }
                }
                holder.itemView.setOnClickListener(v -> {
                    WebPageData  webPageData = webPageDataList.get(truePosition);
                    // Web-page taps are reported with the same bridge call as mini programs.
                    BridgeUtils.bridgeShareXcxClicked();
                    // Follows the same interception rule as mini programs, but shares through
                    // WxShareUtils.shareWebPage.
                    if (webPageData.isOutSideImpl()) {
                        if (shareListener != null) {
                            boolean interceptResult = shareListener.onShareItemClick(webPageData);
                            if (!interceptResult) {
                                WxShareUtils.shareWebPage(context, webPageData);
                            }
                        } else {
                            WxShareUtils.shareWebPage(context, webPageData);
                        }
                    } else {
                        WxShareUtils.shareWebPage(context, webPageData);
                    }
                    if(clickListener != null) clickListener.onClick(v);
                });

            }
        }
        // Type 1 is only returned when the model and its copy data are non-null, so they are read
        // here without a check. The copy icon is loaded without the circle transform.
        if (viewHolder instanceof CopyViewHolder) {
            CopyViewHolder holder = (CopyViewHolder) viewHolder;
            if (!TextUtils.isEmpty(shareModel.getCopyData().getIconUrl())) {
                  Glide.with(context).load(shareModel.getCopyData().getIconUrl()).into(holder.ivCopy);
            }
            if (!TextUtils.isEmpty(shareModel.getCopyData().getIconName())) {
                holder.tvCopy.setText(shareModel.getCopyData().getIconName());
            }
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                    if (shareModel == null) return;
                    String requestUrl = "";
                    if (shareModel.getCopyData() != null && !TextUtils.isEmpty(shareModel.getCopyData().getUrl())) {
                        requestUrl = shareModel.getCopyData().getUrl();
                    }
                    // An empty URL only shows a toast and leaves the dialog open. The click
                    // listener runs only after a successful copy.
                    if (TextUtils.isEmpty(requestUrl)) {
                        Toast.makeText(context, "链接为空", Toast.LENGTH_SHORT).show();
                    } else {
                        // The clip label is empty; only the URL text goes on the clipboard.
                        ClipData clip = ClipData.newPlainText("", requestUrl);
                        clipboard.setPrimaryClip(clip);
                        Toast.makeText(context, "链接已复制", Toast.LENGTH_SHORT).show();
                        BridgeUtils.bridgeShareCopyClicked();
                        if(clickListener != null) clickListener.onClick(v);
                    }
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // Total is the mini-program count plus the web-page count, plus one when copy data is
        // present. A null or empty model gives 0.
        int itemCount = miniProgramSize();
        itemCount += webPageSize();
        if(shareModel != null && shareModel.getCopyData() != null) itemCount ++;
        return itemCount;
    }

    /**
     * Holder for mini-program and web-page entries: a title and an icon.
     */
    static class MyViewHolder extends RecyclerView.ViewHolder {
        TextView tvTitle;
        ImageView ivIcon;

        public MyViewHolder(View itemView) {
            super(itemView);
            tvTitle = itemView.findViewById(R.id.tv_title);
            ivIcon = itemView.findViewById(R.id.iv_icon);
        }
    }

    /**
     * Holder for the single copy entry at the end of the list.
     */
    static class CopyViewHolder extends RecyclerView.ViewHolder {
        ImageView ivCopy;
        TextView tvCopy;
        public CopyViewHolder(View itemView) {
            super(itemView);
            ivCopy = itemView.findViewById(R.id.iv_copy);
            tvCopy = itemView.findViewById(R.id.tv_copy);
        }
    }


    public void setShareListener(RsVrShareListener shareListener) {
        this.shareListener = shareListener;
    }
}
