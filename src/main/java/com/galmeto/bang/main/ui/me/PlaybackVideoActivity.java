/*
 * Lists the signed-in user's playback videos in a grid and lets them be opened, selected and
 * deleted. manageMode switches between normal mode (1), where a tap opens a video, and manage mode
 * (2), where taps toggle each bean's isSelected flag and a bottom bar offers select-all and
 * delete. videoList is passed to PlaybackAdapter, and the isSelected flags decide which ids
 * deleteSelectedVideos sends and which beans removeDeletedVideos drops. loadVideoList creates the
 * adapter and reveals the manage button only when the server returns videos. After a successful
 * delete, removeDeletedVideos trims the list and falls back to the empty view when nothing is
 * left.
 */
package com.galmeto.bang.main.ui.me;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.f.a.c_2;
import com.galmeto.bang.R;
import com.galmeto.bang.framework.api.ErrorCodes;
import com.galmeto.bang.framework.api.RequestBuilder;
import com.galmeto.bang.framework.api.SettingManager;
import com.galmeto.bang.framework.bean.BaseBean;
import com.galmeto.bang.framework.bean.GetVideoListByUserIdBean;
import com.galmeto.bang.framework.bean.PlaybackVideoDetailBean;
import com.galmeto.bang.framework.net.ApiClient;
import com.galmeto.bang.framework.net.RawResponse;
import com.galmeto.bang.framework.net.ResultCallback;
import com.galmeto.bang.framework.ui.activity.BaseActivity;
import com.galmeto.bang.framework.util.CommonUtil;
import com.galmeto.bang.framework.widget.BangAnimProgress;
import com.galmeto.bang.framework.widget.CustomDialog;
import com.galmeto.bang.main.ui.adapter.PlaybackAdapter;
import com.galmeto.bang.video.PersonalVideo;

import java.util.List;

import retrofit2.Response;

public class PlaybackVideoActivity extends BaseActivity {

    private TextView toLiveText; //去直播按钮
    private TextView countText;  //数量文本
    private LinearLayout emptyContainer; //空的容器
    private GridView videoGrid;
    private TextView manageText;

    private RelativeLayout manageBar;  //底部添加的编辑按钮
    private TextView selectAllText; //全选
    private TextView deleteText; //删除

    private PlaybackAdapter adapter; //适配器
    /**
     * Assigned only in loadVideoList, together with adapter, so whenever it is non-null the
     * adapter has been created as well.
     */
    private List<PlaybackVideoDetailBean> videoList; //回放视频列表

    private BangAnimProgress progressBar; //进度条
    /**
     * 1 is normal mode and 2 is manage mode; no other value is ever assigned.
     */
    private int manageMode = 1; //当前模式，默认是正常模式
    private long userId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bang_playback_activity);

        // Taken from the stored login result, so the list requested is always the signed-in user's
        // own.
        userId = SettingManager.getInstance().getLoginResult().getUserId();

        initViews();
        loadVideoList();
    }

    private void initViews(){
        TextView title = (TextView) findViewById(R.id.kk_title_text);
        title.setText(R.string.bang_play_back);
        ImageView backBtn = (ImageView) findViewById(R.id.left_bt);
        backBtn.setImageResource(R.drawable.bang_go_back);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        manageText = (TextView) findViewById(R.id.right_text);
        // Stays hidden until loadVideoList finds at least one video, so this button cannot enter
        // manage mode before the adapter exists.
        manageText.setVisibility(View.INVISIBLE);
        manageText.setTextSize(14);
        manageText.setText(R.string.bang_play_back_manage);
        manageText.setTextColor(Color.BLACK);
        manageText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both branches clear every selection, uncheck select-all and disable delete, so a
                // mode switch in either direction starts with nothing selected.
                if(manageMode == 1){
                    c_2.a(PlaybackVideoActivity.this,"mine_playback_setting");
                    manageMode = 2; //进入到管理模式
                    manageText.setText(R.string.kk_cancel);
                    manageBar.setVisibility(View.VISIBLE);
                    if(adapter != null){
                        adapter.setSelectionMode(true);
                        for(PlaybackVideoDetailBean bean : videoList){
                            bean.isSelected = false;
                        }
                        adapter.notifyDataSetChanged();
                    }
                    selectAllText.setSelected(false);
                    deleteText.setEnabled(false);
                }else{
                    manageMode = 1;//进入到正常模式
                    manageText.setText(R.string.bang_play_back_manage);
                    manageBar.setVisibility(View.GONE);
                    if(adapter != null){
                        adapter.setSelectionMode(false);
                        for(PlaybackVideoDetailBean bean : videoList){
                            bean.isSelected = false;
                        }
                        adapter.notifyDataSetChanged();
                    }
                    selectAllText.setSelected(false);
                    deleteText.setEnabled(false);
                }
            }
        });

        toLiveText = (TextView) findViewById(R.id.tvToLive);
        countText = (TextView) findViewById(R.id.tvCount);

        emptyContainer = (LinearLayout) findViewById(R.id.llContentNone);
        videoGrid = (GridView) findViewById(R.id.gvVideoList);
        progressBar = (BangAnimProgress) findViewById(R.id.progressBar);
        videoGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                final PlaybackVideoDetailBean bean = videoList.get(position);
                if(manageMode == 1){

                    c_2.a(PlaybackVideoActivity.this,"mine_playback_enter");
                    //正常模式
                    Intent intent = new Intent(PlaybackVideoActivity.this, PersonalVideo.class);
                    intent.putExtra("videoId", bean.getVideoId());
                    intent.putExtra("videoDetail", bean);
                    // An empty poster URL on the video falls back to the user's poster from the
                    // login result.
                    intent.putExtra("posterUrl", TextUtils.isEmpty(bean.getPosterUrl())
                            ? SettingManager.getInstance().getLoginResult().getPoster()
                            : bean.getPosterUrl());
                    startActivity(intent);
                }else{
                    //选择模式
                    if(bean != null){
                        bean.isSelected = !bean.isSelected;
                        adapter.notifyDataSetChanged();
                        // Both bar states are recomputed from scratch after each toggle: delete is
                        // enabled if any item is selected, and select-all is checked only if every
                        // item is. For example, with three videos and two selected, anySelected is
                        // true and isAllSelect is false, so delete is enabled and select-all is
                        // unchecked.
                        boolean isAllSelect = true;
                        boolean anySelected = false;

                        for(PlaybackVideoDetailBean b : videoList){
                            if(b.isSelected){
                                anySelected = true;
                            }else {
                                isAllSelect = false;
                            }
                        }
                        if(anySelected){
                            deleteText.setEnabled(true);
                        }else {
                            deleteText.setEnabled(false);
                        }
                        if(isAllSelect){
                            selectAllText.setSelected(true);
                        }else{
                            selectAllText.setSelected(false);
                        }
                    }
                }
            }
        });
        videoGrid.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // A long press enters manage mode only from normal mode, with the same resets as
                // the manage button; in manage mode it changes nothing.
                if(manageMode == 1){
                    //正常模式
                    c_2.a(PlaybackVideoActivity.this,"mine_playback_setting");
                    manageMode = 2; //进入到管理模式
                    manageText.setText(R.string.kk_cancel);
                    manageBar.setVisibility(View.VISIBLE);

                    if(adapter != null){
                        adapter.setSelectionMode(true);
                        //清除所有视频的选中状态
                        for(PlaybackVideoDetailBean bean : videoList){
                            bean.isSelected = false;
                        }
                        adapter.notifyDataSetChanged();
                    }
                    selectAllText.setSelected(false);
                    deleteText.setEnabled(false);
                }
                // Returning true consumes the long press, so the grid does not also deliver an
                // item click that would open or toggle the pressed video.
                return true;
            }
        });

        toLiveText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                c_2.a(PlaybackVideoActivity.this,"mine_playback_startstream");
                // Finishes with RESULT_OK so that an activity which started this screen for a
                // result can tell the go-live button was pressed.
                setResult(RESULT_OK);
                finish();
            }
        });

        // The listeners above read manageBar, selectAllText and deleteText, which are only
        // assigned here. This works because no click can reach those listeners before initViews
        // returns.
        manageBar = (RelativeLayout) findViewById(R.id.llManageBar);
        selectAllText = (TextView) findViewById(R.id.tvSelectAll);
        deleteText = (TextView) findViewById(R.id.tvDelete);
        selectAllText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The null check covers taps before a load. Once videoList is set, the adapter was
                // created alongside it, so adapter is non-null here too.
                if(videoList != null){
                    // The button's own selected state records whether everything is selected. From
                    // checked, it clears every bean and disables delete; otherwise it selects
                    // every bean and enables delete.
                    boolean isSelectAll = selectAllText.isSelected();
                    if(isSelectAll){
                        //当前是全选状态
                        selectAllText.setSelected(false);
                        for(PlaybackVideoDetailBean bean : videoList){
                            bean.isSelected = false;
                        }
                        adapter.notifyDataSetChanged();
                        deleteText.setEnabled(false);
                    }else{
                        selectAllText.setSelected(true);
                        for(PlaybackVideoDetailBean bean : videoList){
                            bean.isSelected = true;
                        }
                        adapter.notifyDataSetChanged();
                        deleteText.setEnabled(true);
                    }
                }
            }
        });
        deleteText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //弹出删除对话框
                CustomDialog.DialogBuilder builder = new CustomDialog.DialogBuilder(PlaybackVideoActivity.this);
                builder.setMessageRes(R.string.bang_play_back_delete_title);
                builder.setNegativeButtonRes(R.string.kk_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
                builder.setPositiveButton(R.string.bang_play_back_delete, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        deleteSelectedVideos();
                    }
                });
                CustomDialog dialog = builder.create();
                dialog.show();
            }
        });
    }

    private void loadVideoList(){
        // Requests the user's detail by id and parses the reply as a video list; the progress bar
        // is shown while the request is out.
        ApiClient.enqueue(RequestBuilder.getActorDetail(userId),
                new ResultCallback<GetVideoListByUserIdBean>(GetVideoListByUserIdBean.class) {
                    @Override
                    protected void handleError(Throwable error, int errorCode) {
                        progressBar.showLoadFailed();
                    }

                    @Override
                    protected void onSuccessData(Response<RawResponse> response, GetVideoListByUserIdBean result) {
                        int tagCode = Integer.parseInt(result.getTagCode());
                        if(tagCode == 0) {
                            progressBar.setVisibility(View.GONE);
                            // A null or empty list shows the empty view instead of an empty grid,
                            // and manageText stays hidden.
                            if(result.getVideoInfoList() != null && result.getVideoInfoList().size() > 0) {
                                videoList = result.getVideoInfoList();

                                adapter = new PlaybackAdapter(PlaybackVideoActivity.this, videoList);
                                adapter.setDefaultPoster(SettingManager.getInstance().getLoginResult().getPortrait());
                                videoGrid.setAdapter(adapter);
                                // The count first shown comes from the server's video count; after
                                // deletions it is replaced by the local list size.
                                countText.setText(getString(R.string.bang_play_back_count, result.getVideoCount()));
                                manageText.setVisibility(View.VISIBLE);
                            }else {
                                showEmptyView();
                            }
                        }else{
                            // A non-zero tag code marks the load as failed and shows the message
                            // ErrorCodes maps it to.
                            progressBar.showLoadFailed();
                            CommonUtil.showToast(PlaybackVideoActivity.this, ErrorCodes.getErrorMessage(tagCode));
                        }
                    }
                });
        progressBar.setVisibility(View.VISIBLE);
    }


    /**
     * Joins the ids of all selected beans with commas and no trailing comma. For example, selected
     * ids 5 and 9 give "5,9", and a single 5 gives "5".
     */
    private void deleteSelectedVideos(){

        String deleteIds = "";
        for(PlaybackVideoDetailBean bean : videoList){
            //根据是否被选中判断
            if(bean.isSelected){
                if(deleteIds.isEmpty()){
                    deleteIds += bean.getVideoId();
                }else{
                    deleteIds += "," +bean.getVideoId();
                }
            }
        }

        // Local data changes only after the server replies with tag code 0. On a network error or
        // any other code, the list and selection stay as they were and only the progress bar is
        // hidden.
        ApiClient.enqueue(RequestBuilder.deleteVideos(deleteIds),
                new ResultCallback<BaseBean>(BaseBean.class) {
                    @Override
                    protected void handleError(Throwable throwable, int errorCode) {
                        progressBar.setVisibility(View.GONE);

                    }

                    @Override
                    protected void onSuccessData(Response<RawResponse> response, BaseBean result) {
                        progressBar.setVisibility(View.GONE);
                        int tagCode = Integer.parseInt(result.getTagCode());
                        if(tagCode == 0) {
                            //删除视频数据
                            removeDeletedVideos();
                        }else{
                            CommonUtil.showToast(PlaybackVideoActivity.this, ErrorCodes.getErrorMessage(tagCode));
                        }
                    }
                });
        progressBar.setVisibility(View.VISIBLE);
    }

    /**
     * Walks the list backwards so that removing index i never shifts an index not yet visited. For
     * example, with three videos where the first two are selected, i=2 is kept, then i=1 and i=0
     * are removed, leaving one.
     */
    private void removeDeletedVideos(){
        if(videoList != null && videoList.size() > 0){
            for(int i = videoList.size() - 1; i >= 0; i--){
                //如果被选中，就删除
                if(videoList.get(i).isSelected){
                    videoList.remove(i);
                }
            }

            adapter.notifyDataSetChanged();
            countText.setText(getString(R.string.bang_play_back_count, videoList.size()));
            // Once the last video is gone, the screen returns to normal mode and shows the empty
            // view, which also closes the manage bar.
            if(videoList.size() == 0){
                //删除完之后，呈现为正常模式
                manageMode = 1;
                manageText.setText(R.string.bang_play_back_manage);
                showEmptyView();
            }
        }else{
            //删除完之后，呈现为正常模式
            manageMode = 1;
            manageText.setText(R.string.bang_play_back_manage);
            showEmptyView();
        }
    }

    /**
     * Also closes the manage bar when it is showing, so no select or delete controls remain over
     * the empty state.
     */
    private void showEmptyView(){
        videoGrid.setVisibility(View.GONE);
        countText.setVisibility(View.GONE);
        emptyContainer.setVisibility(View.VISIBLE);
        manageText.setVisibility(View.GONE);
        if(manageBar != null && manageBar.getVisibility() == View.VISIBLE)
            manageBar.setVisibility(View.GONE);
    }
}
