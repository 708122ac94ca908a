/*
 * Lets the user pick a board to post in from a two-level list. One async request fills catList,
 * which the left adapter shows and which showChilds reads to fill the right adapter with the
 * focused category's boards. The first category is shown once loading succeeds. Focus reports from
 * the left list are ignored until catList exists, and a board tap ends the screen with that board
 * as the result.
 */
package com.briritix.wozhua.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.briritix.wozhua.R;
import com.briritix.wozhua.adapter.TopicOneLevelAdapter;
import com.briritix.wozhua.adapter.TopicTwoLevelAdapter;
import com.briritix.wozhua.bean.CatListBean;
import com.briritix.wozhua.request.RetrofitTopicManager;
import com.briritix.wozhua.util.StatusBar;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择发帖的版块
 * Categories on the left, the boards of the focused category on the right. A tap on a board returns
 * RESULT_OK with extras "name" (the board's name) and "id" (its place_id).
 */
public class SelectTopicActivity extends BaseActivity implements TopicOneLevelAdapter.OnClickOneLevelTopic,
        TopicTwoLevelAdapter.TwoLevelClickListener {
    private ImageView backImg;
    private RecyclerView oneLevelRecycler, twoLevelRecycler;
    private TopicOneLevelAdapter oneLevelAdapter;
    private TopicTwoLevelAdapter twoLevelAdapter;
    /**
     * Null until the first successful load, which replaces it whole; clickOneLevelTopic checks it
     * before indexing, but showChilds reads it without a check.
     */
    private List<CatListBean.DataBean> catList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBar.setWindowStatusColor(this, "#FFFFFF");
        setContentView(R.layout.activity_select_topic);
        initView();
        getCatList();
    }

    private void initView() {
        backImg = findViewById(R.id.backImg);
        backImg.setOnClickListener(v -> finish());
        oneLevelRecycler = findViewById(R.id.oneLevelRecycler);
        oneLevelRecycler.setLayoutManager(new LinearLayoutManager(this));
        oneLevelAdapter = new TopicOneLevelAdapter(this, R.color.finishTextColor);
        oneLevelRecycler.setAdapter(oneLevelAdapter);
        oneLevelAdapter.setOnClickOneLevelTopic(this);
        twoLevelRecycler = findViewById(R.id.twoLevelRecycler);
        twoLevelRecycler.setLayoutManager(new LinearLayoutManager(this));
        twoLevelAdapter = new TopicTwoLevelAdapter(this);
        twoLevelRecycler.setAdapter(twoLevelAdapter);
        twoLevelAdapter.setTwoLevelClickListener(this);
    }

    private void getCatList() {
        // Views are touched only inside runOnUiThread, so the callback may arrive on any thread;
        // the error argument e is not read here.
        RetrofitTopicManager.getInstance().getCatList((bean, e) -> runOnUiThread(() -> {
            // A null bean counts as a network failure: a toast is shown, both lists stay empty,
            // and there is no retry.
            if (bean == null) {
                Toast.makeText(SelectTopicActivity.this, R.string.networkError, Toast.LENGTH_SHORT).show();
                return;
            }
            // A nonzero code, null data or an empty list is ignored silently, which also keeps
            // showChilds(0) from indexing an empty catList.
            if (bean.getCode() == 0 && bean.getData() != null && bean.getData().size() > 0) {
                catList = bean.getData();
                oneLevelAdapter.setCatList(catList);
                oneLevelAdapter.notifyDataSetChanged();
                // The first category is shown until another one takes focus.
                showChilds(0);
            }
        }));
    }

    /**
     * pos must be a valid index into a loaded catList; a category with null childs clears the
     * right list instead of leaving the previous category's boards in place.
     */
    private void showChilds(int pos) {
        List<CatListBean.DataBean.ChildsBean> childs = catList.get(pos).getChilds();
        twoLevelAdapter.setChildList(childs != null ? childs : new ArrayList<>());
        twoLevelAdapter.notifyDataSetChanged();
    }

    @Override
    public void clickOneLevelTopic(int pos) {
        // Called on focus changes; the row that gains focus reports last.
        if (catList != null && pos < catList.size()) {
            // The guard above drops focus events that arrive before loading or past the end: with
            // three categories, pos 3 is ignored.
            showChilds(pos);
        }
    }

    @Override
    public void onClickTwoLevelListener(int pos, CatListBean.DataBean.ChildsBean childsBean) {
        Intent intent = new Intent();
        intent.putExtra("name", childsBean.getName());
        intent.putExtra("id", childsBean.getId());
        setResult(RESULT_OK, intent);
        finish();
    }
}
