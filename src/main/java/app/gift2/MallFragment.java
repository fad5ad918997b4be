/*
 * Fills the user panel from arguments with one of three views: a nine-column badge grid when an id
 * list is given, a car image when a non-zero car id is given, or an empty no-car layout. onAttach
 * keeps the host context and, when the host implements RoomActionCallback, the callback used by
 * the car and shop clicks.
 */
package app.gift2;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import app.adapter.BadgeAdapter;
import app.image.ImageLoader;

import callback.RoomActionCallback;

import com.welvidor.natives.ivp.common.CommonDataManager;
import com.welvidor.natives.ivp.common.IvpMallActivity;
import com.welvidor.natives.ivp.sdk.R;

import java.util.ArrayList;

public class MallFragment extends Fragment {
    private static final String TAG = "MobHostFragment";
    private RecyclerView recyclerView;
    // 无车：
    private View noCarLayout;
    private ImageView carImage;
    private ArrayList<Integer> idList;
    private TextView goShopText;

    private RoomActionCallback callback;
    private BadgeAdapter idListAdapter;
    private View view;
    private int carId;
    private Context context;

    public static MallFragment newInstance(ArrayList<Integer> idList) {
        // Delegates with car id 0, which means no car, so no car id is stored.
        return newInstance(idList, 0);
    }

    public static MallFragment newInstance(ArrayList<Integer> idList, int carId) {
        MallFragment fragment = new MallFragment();
        Bundle bundle = new Bundle();
        if (idList != null) {
            bundle.putIntegerArrayList("idList", idList);
        }
        // Zero is left out of the bundle. getInt returns 0 for a missing key, so bindData sees the
        // same value either way.
        if (carId != 0) {
            bundle.putInt("carId", carId);
        }
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.ivp_fragment_mob_user, null);
        initViews();
        bindData();
        return view;
    }

    private void initViews() {
        recyclerView = (RecyclerView) view.findViewById(R.id.ivp_fragment_mob_user_recycler);
        carImage = (ImageView) view.findViewById(R.id.ivp_fragment_mob_user_car);
        goShopText = (TextView) view.findViewById(R.id.ivp_fragment_mob_user_go_shop);
        noCarLayout = view.findViewById(R.id.ivp_fragment_mob_rl_nocar);
    }

    private void bindData() {
        Bundle bundle = getArguments();
        idList = bundle.getIntegerArrayList("idList");
        carId = bundle.getInt("carId");
        // The id list takes priority: when it is present, the car id is ignored even if non-zero,
        // and the shop link keeps its layout visibility.
        if (idList != null) {
            recyclerView.setVisibility(View.VISIBLE);
            idListAdapter = new BadgeAdapter(context, idList);
            recyclerView.setLayoutManager(new GridLayoutManager(context, 9));
            recyclerView.setAdapter(idListAdapter);
        } else if (carId != 0) {
            carImage.setVisibility(View.VISIBLE);
            goShopText.setVisibility(View.VISIBLE);
            // The image URL is the big car image directory followed by the car id and ".png"; id
            // 12 gives the directory plus "12.png".
            new ImageLoader.Builder(context)
                    .setUrl(CommonDataManager.carPngBigUrlDir + carId + ".png")
                    .setCenterInside()
                    .build()
                    .display(carImage);
            carImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reports the car id to the host through onTabClicked. callback is set only in
                    // onAttach, for hosts that implement RoomActionCallback.
                    callback.onTabClicked(carId);
                }
            });
        } else {
            noCarLayout.setVisibility(View.VISIBLE);
            goShopText.setVisibility(View.VISIBLE);
        }
        // The listener is attached in all three cases. It opens the mall activity and then asks
        // the host, if there is one, to run onDestroy2.
        goShopText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IvpMallActivity.start(context, "2", "");
                if (callback != null) {
                    callback.onDestroy2();
                }
            }

        });
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        if (context instanceof RoomActionCallback) {
            callback = (RoomActionCallback) context;
        }
    }
}
