/*
 * Lists nine network and device test tools as rows of icon, title, version and description, and
 * opens the matching test screen when a row is tapped. Rows come from four parallel arrays, one
 * map per index, and SimpleAdapter binds each map to the row layout's views by key. The inflated
 * view, the list and the adapter are kept in fields and reused. A repeated onCreateView therefore
 * returns the same view and only notifies the adapter instead of rebuilding the rows.
 */
package com.meltetec.rush2.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.meltetec.rush2.R;
import com.meltetec.rush2.ui.activity.tester.MobileInfoActivity;
import com.meltetec.rush2.ui.activity.tester.NetworkActivity;
import com.meltetec.rush2.ui.activity.tester.PingActivity;
import com.meltetec.rush2.ui.activity.tester.SignalActivity;
import com.meltetec.rush2.ui.activity.tester.SpeedTestActivity;
import com.meltetec.rush2.ui.activity.tester.WifiTestActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class FindFragment extends Fragment {

    public FindFragment() {
        // Required empty public constructor
    }

    public static FindFragment newInstance(){
        FindFragment findFragment = new FindFragment();
        Bundle bundle = new Bundle();
        findFragment.setArguments(bundle);
        return findFragment;
    }


    /**
     * Row titles; the length of this array sets the row count, so every other array needs at least
     * as many entries at matching indexes.
     */
    private String[] ListViewArray1 = { "网速测试", "网站测试", "一键测试", "用例测试", "设备信息",
            "信号强度", "网络信息", "PING测试", "WIFI测试"
    };

    private String[] ListViewArray2 = { "version1.0", "version1.0", "version1.0", "version1.0",
            "version1.0", "version1.0", "version1.0", "version1.0", "version1.0"};

    private String[] ListViewArray3 = { "随时随地了解身边的网络环境", "真实记录加载过程，支持视频测试", "云端同步，一键测试多类型业务", "云端同步，一键测试多类型业务",
                                            "帮助您了解当前终端的详细信息",  "多维度展现当前终端信号强度","实时展示当前接入网络的详细信息", "检查与目标地址或网段的可通性",
                                            "多维度呈现接入WIFI信息"};

    /**
     * Drawable ids, one per row by index, stored under the "image" key that SimpleAdapter applies
     * to findImage.
     */
    private int[] ListViewImageArray = { R.drawable.recommended_speedtest, R.drawable.recommended_website_test, R.drawable.recommended_quick_test,
                                            R.drawable.diagnosis_casetest, R.drawable.diagnosis_device, R.drawable.diagnosis_signal,
                                            R.drawable.diagnosis_inter, R.drawable.diagnosis_ping, R.drawable.diagnosis_wifi, R.drawable.gridlines};

    /**
     * Holds one map per row. It is filled only on the first build, so later calls never add
     * duplicate rows.
     */
    ArrayList<Map<String, Object>> mData = new ArrayList<Map<String, Object>>();
    View mView;
    ListView listview;
    SimpleAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {

        // Inflated once with no parent and cached; later calls return this same view.
        if (mView == null)
            mView = inflater.inflate(R.layout.fragment_find, null);

        if(adapter == null){
            listview = mView.findViewById(R.id.findlistview);
            // Index i takes the same slot from each array; for example, i = 0 pairs the first icon
            // with the first title, version and description.
            for (int i=0,lengh=ListViewArray1.length;i<lengh;i++){
                Map<String,Object> map = new HashMap<>();
                map.put("image",ListViewImageArray[i]);
                map.put("title1",ListViewArray1[i]);
                map.put("title2",ListViewArray2[i]);
                map.put("title3",ListViewArray3[i]);
                mData.add(map);
            }
            // The from keys and to ids pair up by position: image goes to findImage, title1 to
            // findtextview1, title2 to findtextview2, and title3 to findtextview3.
            adapter = new SimpleAdapter(getContext(), mData, R.layout.finditem, new String[]{"image", "title1", "title2", "title3"}, new int[]{R.id.findImage, R.id.findtextview1, R.id.findtextview2,R.id.findtextview3 });
            listview.setAdapter(adapter);
        }else{
            adapter.notifyDataSetChanged();
        }

        // Click positions are row indexes and equal the array indexes: 0 opens SpeedTestActivity,
        // and 4 to 8 open the device info, signal, network, ping and Wi-Fi screens.
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long l) {
                switch (position){
                    case 0:
                        Intent intent0 = new Intent(getActivity(), SpeedTestActivity.class);
                        startActivity(intent0);
                        break;
                    case 4:
                        Intent intent4 = new Intent(getContext(),MobileInfoActivity.class);
                        startActivity(intent4);
                        break;
                    case 5:
                        Intent intent5 = new Intent(getContext(),SignalActivity.class);
                        startActivity(intent5);
                        break;

                    case 6:
                        Intent intent6 = new Intent(getContext(),NetworkActivity.class);
                        startActivity(intent6);
                        break;
                    case 7:
                        Intent intent7 = new Intent(getContext(),PingActivity.class);
                        startActivity(intent7);
                        break;
                    case 8:
                        Intent intent8 = new Intent(getContext(),WifiTestActivity.class);
                        startActivity(intent8);
                        break;

                }
            }
        });


        return mView;
    }
}
