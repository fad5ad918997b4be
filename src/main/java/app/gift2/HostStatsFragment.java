/*
 * Shows three counts handed over as fragment arguments: follows, fans and audience. formatCount
 * shortens each one that exceeds ten thousand. newInstance writes the counts into the bundle, and
 * bindData reads them back under the same keys, so any key change must be made in both places.
 */
package app.gift2;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import callback.RoomActionCallback;
import com.welvidor.natives.ivp.common.util.Logger2;
import com.welvidor.natives.ivp.sdk.R;

public class HostStatsFragment extends Fragment {
    private static final String TAG = "MobHostFragment";
    private View rootView;

    private TextView focusText;
    private TextView fansText;
    private TextView audienceText;

    private Context context;

    public static HostStatsFragment newInstance(int focusNum, int fansNum, int audienceNum) {
        HostStatsFragment fragment = new HostStatsFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("focusNum", focusNum);
        bundle.putInt("fansNum", fansNum);
        bundle.putInt("audiienceNum", audienceNum);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.ivp_fragment_mob_host, null);
        initViews();
        bindData();
        return rootView;
    }

    private void initViews() {
        focusText = (TextView) rootView.findViewById(R.id.ivp_pop_user_fragment_focus);
        fansText = (TextView) rootView.findViewById(R.id.ivp_pop_user_fragment_fans);
        audienceText = (TextView) rootView.findViewById(R.id.ivp_pop_user_fragment_audience);
        // The fans count opens the room's fans rank.
        fansText.setOnClickListener(new View.OnClickListener() {
            // The context saved in onAttach is cast to RoomActionCallback on each click, so a host
            // without that interface throws ClassCastException here.
            @Override
            public void onClick(View v) {
                ((RoomActionCallback) context).showPanel();
            }
        });
    }

    private void bindData() {
        Bundle bundle = getArguments();
        int focusNum = bundle.getInt("focusNum");
        int fansNum = bundle.getInt("fansNum");
        int audienceNum = bundle.getInt("audiienceNum");
        Logger2.debug(TAG, focusNum + "---fansNmu:" + fansNum);
        focusText.setText(formatCount(focusNum));
        fansText.setText(formatCount(fansNum));
        audienceText.setText(formatCount(audienceNum));
    }

    /**
     * Counts above 10000 are divided by 1000 with integer division, and a point is inserted before
     * the last digit, giving tenths of 万 that are truncated, not rounded. For example, 12345
     * becomes 12, then "1.2万", and 123456 becomes "12.3万". A count of exactly 10000 or less is
     * shown as a plain number.
     */
    private String formatCount(int count) {
        String countStr;
        if (count > 10000) {
            countStr = "" + count / 1000;
            int length = countStr.length();
            String integerPart = countStr.substring(0, length - 1);
            String decimalDigit = countStr.substring(length - 1, length);
            countStr = integerPart.concat(".").concat(decimalDigit).concat("万");
        } else {
            countStr = "" + count;
        }
        return countStr;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }
}
