/*
 * Binds a list of debug entries to RecyclerView rows, each inflated from one item layout with a
 * title and a description text view. The holder finds the two views once when it is created, and
 * onBindViewHolder fills them for each position, hiding either view when its text is empty.
 */
package com.cydetec.common.vr.floatview.debug;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.calroto.vr.R;

import java.util.List;

public class CommonDebugAdapter extends RecyclerView.Adapter<CommonDebugAdapter.ViewHolder> {

    /**
     * Held by reference and read on every bind and count; a null list yields zero rows.
     */
    private List<CommonDebugModel> mModelList;

    public CommonDebugAdapter(List<CommonDebugModel> modelList) {
        mModelList = modelList;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.cl_debug_common_item,parent,false);
        return new ViewHolder(view);
    }


    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        CommonDebugModel model = mModelList.get(position);
        String title = model.getTitle();
        holder.textTitle.setText(title);
        holder.textTitle.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
        // When the time flag is set, the time string and the description are joined by one space,
        // e.g. "12:00" and "ok" show as "12:00 ok".
        if(model.isShowTime()){
            holder.textDes.setText(model.getTimeStr() + " " + model.getDes());
        }else{
            holder.textDes.setText(model.getDes());
        }

        // Visibility follows the description alone, so a row whose description is empty is hidden
        // even when a time prefix was set.
        String des = model.getDes();
        holder.textDes.setVisibility(TextUtils.isEmpty(des) ? View.GONE : View.VISIBLE);
    }

    @Override
    public int getItemCount() {
        if(mModelList != null){
            return mModelList.size();
        }
        return 0;
    }

    static class ViewHolder extends RecyclerView.ViewHolder{

        private TextView textTitle;
        private TextView textDes;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);

            textTitle = itemView.findViewById(R.id.cl_debug_item_common_title);
            textDes = itemView.findViewById(R.id.cl_debug_item_common_des);
        }
    }
}
