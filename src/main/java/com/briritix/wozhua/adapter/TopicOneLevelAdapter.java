/*
 * Lists top-level category names and uses view focus as the selection. Gaining focus colours a
 * name with focusColorId, losing it restores the unselected colour, and either change reports the
 * row's position to OnClickOneLevelTopic. The first row bound asks for focus once, so a category
 * starts out selected. setCatList does not notify, so the caller must refresh the list afterwards.
 */
package com.briritix.wozhua.adapter;

import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.recyclerview.widget.RecyclerView;

import com.briritix.wozhua.R;
import com.briritix.wozhua.bean.CatListBean;

import java.util.ArrayList;
import java.util.List;

public class TopicOneLevelAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{

    private List<CatListBean.DataBean> catList;
    private Context context;
    /**
     * A colour resource id, not a colour value; it defaults to finishTextColor.
     */
    private int focusColorId;
    /**
     * Cleared after the first bind, and setCatList does not reset it, so focus is requested only
     * once for the adapter's lifetime.
     */
    private boolean isFirstOpen = true;
    private OnClickOneLevelTopic onClickOneLevelTopic;
    public TopicOneLevelAdapter(Context context) {
        catList = new ArrayList<>();
        this.context = context;
        this.focusColorId = R.color.finishTextColor;
    }

    public TopicOneLevelAdapter(Context context,int focusColorId) {
        this.context = context;
        catList = new ArrayList<>();
        this.focusColorId = focusColorId;
    }

    public void setCatList(List<CatListBean.DataBean> catList) {
        this.catList.clear();
        this.catList.addAll(catList);
    }

    public void setOnClickOneLevelTopic(OnClickOneLevelTopic onClickOneLevelTopic) {
        this.onClickOneLevelTopic = onClickOneLevelTopic;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new OneTopicViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.topic_one_level,parent,false));
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof OneTopicViewHolder) {
            OneTopicViewHolder oneTopicViewHolder = (OneTopicViewHolder) holder;
            oneTopicViewHolder.textView.setText(catList.get(position).getName());
            // Rebinding replaces the listener, which captures the position at bind time.
            oneTopicViewHolder.textView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus) {
                        oneTopicViewHolder.textView.setTextColor(context.getResources().getColor(focusColorId));
                    }else {
                        oneTopicViewHolder.textView.setTextColor(context.getResources().getColor(R.color.oneLevelNoSelectTV));
                    }
                    // Runs on both gaining and losing focus, so the listener also hears from the
                    // row that loses focus; onClickOneLevelTopic must be set before focus changes.
                    onClickOneLevelTopic.clickOneLevelTopic(position);
                }
            });

            if (isFirstOpen){
                oneTopicViewHolder.textView.requestFocus();
                isFirstOpen = false;
            }
        }
    }

    @Override
    public int getItemCount() {
        return catList.size();
    }

    class OneTopicViewHolder extends RecyclerView.ViewHolder{
        private TextView textView;

        public OneTopicViewHolder(@NonNull View itemView) {
            super(itemView);
            textView = itemView.findViewById(R.id.oneTopicTv);
        }
    }

    public interface OnClickOneLevelTopic{
        void clickOneLevelTopic(int pos);
    }

}
