/*
 * Flattens a category tree into rows of up to three child topics. Each category's rows come one
 * after another, and the first row shows the category name, which parseData stores in that
 * category's first child. Two lookups built during parsing, getFirstChildPosMap and
 * getFirstChildPosList, give the row index where each non-empty category starts. Tapping a child
 * image sends the row position and the child to the TwoLevelClickListener.
 */
package com.briritix.wozhua.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.briritix.wozhua.R;
import com.briritix.wozhua.bean.CatListBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TopicListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{

    private Context context;
    /**
     * Each inner list is one row of one to three children from a single category.
     */
    private List<List<CatListBean.DataBean.ChildsBean>> catChildList;
    /**
     * Maps a first-row index to the category's ordinal among non-empty categories. For example,
     * categories A with 4 children, B with 0 and C with 2 give rows [A0-A2], [A3], [C0-C1], the
     * map {0→0, 2→1} and the list [0, 2].
     */
    private Map<Integer, Integer> firstChildPosMap;
    private List<Integer> firstChildPosList;
    private TwoLevelClickListener twoLevelClickListener;

    public TopicListAdapter(Context context) {
        this.context = context;
        catChildList = new ArrayList<>();
        firstChildPosMap = new HashMap<>();
        firstChildPosList = new ArrayList<>();
    }

    /**
     * Replaces the rows and position maps (each revisit of the tab reloads); no redraw is
     * requested here.
     */
    public void setData(List<CatListBean.DataBean> dataBeans){
        catChildList.clear();
        firstChildPosMap.clear();
        firstChildPosList.clear();
        parseData(dataBeans);
    }

    /**
     * Returns the field itself, not a copy, so its contents change on the next setData.
     */
    public Map<Integer, Integer> getFirstChildPosMap() {
        return firstChildPosMap;
    }

    public List<Integer> getFirstChildPosList() {
        return firstChildPosList;
    }

    public void setTwoLevelClickListener(TwoLevelClickListener twoLevelClickListener) {
        this.twoLevelClickListener = twoLevelClickListener;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ItemViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.two_topic_item,parent,false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        List<CatListBean.DataBean.ChildsBean> list = catChildList.get(position);
        if (list == null || list.size() == 0)
            return;
        // parseData sets parent on the first child of each category, and that child heads the
        // category's first row.
        String titleName = list.get(0).getParent();
        ItemViewHolder itemViewHolder  = (ItemViewHolder) holder;
        if (TextUtils.isEmpty(titleName)){
            itemViewHolder.titleTv.setVisibility(View.GONE);
        }else{
            itemViewHolder.titleTv.setVisibility(View.VISIBLE);
            itemViewHolder.titleTv.setText(titleName);
        }

        // The layout has exactly three slots. Slots past the row's size are made INVISIBLE rather
        // than GONE, so they keep their space in the layout.
        for (int i=0;i<3;i++){
            if (i >= list.size()){
                itemViewHolder.imgList.get(i).setVisibility(View.INVISIBLE);
                itemViewHolder.tvList.get(i).setVisibility(View.INVISIBLE);
            }else {
                CatListBean.DataBean.ChildsBean childsBean = list.get(i);
                itemViewHolder.imgList.get(i).setVisibility(View.VISIBLE);
                itemViewHolder.tvList.get(i).setVisibility(View.VISIBLE);
                Glide.with(context).load(childsBean.getUrl()).error(R.mipmap.my_ic_launcher).into(itemViewHolder.imgList.get(i));
                itemViewHolder.tvList.get(i).setText(childsBean.getName());
                itemViewHolder.imgList.get(i).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // position is the row index in catChildList, not the category or child
                        // index; twoLevelClickListener must be set before any tap.
                        twoLevelClickListener.onClickTwoLevelListener(position,childsBean);
                    }
                });
            }
        }
    }

    @Override
    public int getItemCount() {
        return catChildList.size();
    }

    private class ItemViewHolder extends RecyclerView.ViewHolder{
        private ImageView img1;
        private ImageView img2;
        private ImageView img3;
        private TextView name1;
        private TextView name2;
        private TextView name3;
        private TextView titleTv;
        /**
         * Slot i of tvList and imgList matches child i of the bound row.
         */
        private List<TextView> tvList;
        private List<ImageView> imgList;

        public ItemViewHolder(@NonNull View itemView) {
            super(itemView);
            titleTv = itemView.findViewById(R.id.titleTv);
            img1 = itemView.findViewById(R.id.img1);
            name1 = itemView.findViewById(R.id.nameTv1);
            img2 = itemView.findViewById(R.id.img2);
            name2 = itemView.findViewById(R.id.nameTv2);
            img3 = itemView.findViewById(R.id.img3);
            name3 = itemView.findViewById(R.id.nameTv3);

            tvList = new ArrayList<>();
            tvList.add(name1);
            tvList.add(name2);
            tvList.add(name3);

            imgList = new ArrayList<>();
            imgList.add(img1);
            imgList.add(img2);
            imgList.add(img3);
        }


    }

    // Splits each category's children into rows of three; the first child of a category carries its name.
    private void parseData(List<CatListBean.DataBean> catList){

        // Null or empty input leaves the adapter with no rows, because setData has already cleared
        // everything.
        if (catList == null || catList.size()==0)
            return;

        List<CatListBean.DataBean.ChildsBean> temp;
        int pos = 0;
        for (CatListBean.DataBean dataBean : catList){
            List<CatListBean.DataBean.ChildsBean> beanList = dataBean.getChilds();
            // A category with no children gets no row and no map entry, and it does not advance
            // pos.
            if (beanList == null || beanList.size()==0){
                continue;
            }
            temp = new ArrayList<>();
            // Writes into the caller's bean, which is how onBindViewHolder finds the name to show.
            beanList.get(0).setParent(dataBean.getName());
            // Taken before any row of this category is added, the current size is the index its
            // first row will get.
            firstChildPosMap.put(catChildList.size(),pos);
            firstChildPosList.add(catChildList.size());
            pos++;

            int num = 0;
            for (int i=0;i<beanList.size();i++){
                // A full row of three is flushed before the next child is added; for example 7
                // children give rows of 3, 3 and 1.
                if (num == 3){
                    catChildList.add(temp);
                    temp = null;
                    num = 0;
                }
                if (temp == null){
                    temp = new ArrayList<>();
                }
                temp.add(beanList.get(i));
                num++;
            }

            // The remainder row always holds 1 to 3 children here, because beanList is non-empty.
            if (temp.size()>0){
                catChildList.add(temp);
            }
        }
    }

    public interface TwoLevelClickListener{
        void onClickTwoLevelListener(int pos, CatListBean.DataBean.ChildsBean childsBean);
    }
}
