/*
 * Test screen for the history store. Two buttons each build a fixed VideoInfo record and hand it
 * to the HistoryManager singleton through putRecord, and two more send the same records through
 * saveRecord. Two other buttons read back either the stored list or the latest record into a text
 * log. The activity registers itself as a history listener when created. A play-time counter
 * shared by all buttons gives each added record a growing duration string, so repeated adds can be
 * told apart in the log.
 */
package com.lanvenex.cast.activity;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.lanvenex.cast.R;
import com.lanvenex.cast.business.record.HistoryListener;
import com.lanvenex.cast.business.record.HistoryManager;
import com.lanvenex.cast.business.record.model.VideoInfo;

import java.util.List;

public class TestHistoryActivity extends AppCompatActivity implements HistoryListener {

    @BindView(R.id.history_log)
    TextView historyLogView;

    /**
     * Raised by 5 on every add click and read unchanged by the del clicks. For example, add1 then
     * add2 store v_tl "5" then "10", and a following del1 sends "10".
     */
    private int playTime = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.test_history_activity);
        ButterKnife.bind(this);

        HistoryManager.getInstance().addListener(this);
    }

    @OnClick(R.id.add_record_1)
    public void addRecord1() {
        VideoInfo videoInfo = new VideoInfo("cp4o2ld6odhlpu1", "z003012ij2g");
        videoInfo.c_title = "湖北新闻";
        videoInfo.v_title = "[2019-04-10]湖北新闻";
        playTime += 5;
        videoInfo.v_tl = playTime + "";
        // viewTime is whole seconds since the epoch: the milliseconds are divided by 1000 and
        // narrowed to int.
        videoInfo.viewTime = (int) (System.currentTimeMillis() / 1000);
        HistoryManager.getInstance().putRecord(videoInfo);
    }

    @OnClick(R.id.add_record_2)
    public void addRecord2() {
        VideoInfo videoInfo = new VideoInfo("qromzsikli1zzu3", "d00302wlfz2");
        videoInfo.c_title = "青春斗";
        videoInfo.v_title = "青春斗_01";
        playTime += 5;
        videoInfo.v_tl = playTime + "";
        videoInfo.viewTime = (int) (System.currentTimeMillis() / 1000);
        HistoryManager.getInstance().putRecord(videoInfo);
    }

    @OnClick(R.id.del_record_1)
    public void delRecord1() {
        VideoInfo videoInfo = new VideoInfo("cp4o2ld6odhlpu1", "z003012ij2g");
        videoInfo.c_title = "湖北新闻";
        videoInfo.v_title = "[2019-04-10]湖北新闻";
        videoInfo.v_tl = playTime + "";
        videoInfo.viewTime = (int) (System.currentTimeMillis() / 1000);
        // Passes the record to saveRecord, not putRecord, and leaves the current play time
        // unchanged.
        HistoryManager.getInstance().saveRecord(videoInfo);
    }

    @OnClick(R.id.del_record_2)
    public void delRecord2() {
        VideoInfo videoInfo = new VideoInfo("qromzsikli1zzu3", "d00302wlfz2");
        videoInfo.c_title = "青春斗";
        videoInfo.v_title = "青春斗_01";
        videoInfo.v_tl = playTime + "";
        videoInfo.viewTime = (int) (System.currentTimeMillis() / 1000);
        HistoryManager.getInstance().saveRecord(videoInfo);
    }

    @OnClick(R.id.get_all_record)
    public void getAllRecord() {
        List<VideoInfo> list = HistoryManager.getInstance().getLocalVideoList();
        // setText clears earlier output before the entries are appended, so an empty list leaves
        // only the header line.
        historyLogView.setText("所有历史记录：\n");
        for (VideoInfo videoInfo : list) {
            historyLogView.append(videoInfo.toString() + "\n");
        }
    }

    @OnClick(R.id.get_record)
    public void getRecord() {
        VideoInfo videoInfo = HistoryManager.getInstance().getLatestVideoInfo();
        historyLogView.setText("最新历史记录：\n");
        if (videoInfo != null) {
            historyLogView.append(videoInfo.toString());
        }
    }

    @Override
    public void onHistoryUpdate() {

    }

    public void onCloudDelete(boolean success) {

    }

}
