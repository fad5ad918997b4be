/*
 * Shows gift package entries in a RecyclerView, one inflated item view per entry in the list given
 * to the constructor. onCreateViewHolder and onBindViewHolder delegate to createHolder and
 * bindHolder, and the inner holder's bind sets the icon and then the name and count text. The icon
 * comes from the entry's file name when that is non-empty; otherwise the entry's type picks either
 * a local drawable or a URL built from its id under a directory held in CommonDataManager. Package
 * entries and type 4 show only the name, and the rest show the name and a count.
 */
package adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import app.image.ImageLoader;

import com.welvidor.natives.ivp.chatroom.entity.GiftItemInfo;
import com.welvidor.natives.ivp.common.CommonDataManager;
import com.welvidor.natives.ivp.common.bean.EntityInfo;
import com.welvidor.natives.ivp.sdk.R;

import java.util.ArrayList;

public class GiftPackageAdapter extends RecyclerView.Adapter {
    private static final String TAG = "GiftPackageAdapter";

    /**
     * Used both to inflate item views and to read string resources while binding.
     */
    private Context context;

    /**
     * Holds the list passed to the constructor itself, so changes the caller makes to that list
     * appear once the adapter is notified.
     */
    private ArrayList<GiftItemInfo> gifts;

    public GiftPackageAdapter(Context context,ArrayList<? extends EntityInfo> list) {
        this.context = context;
        // The cast is unchecked, so elements are only checked as GiftItemInfo when bind reads
        // them.
        gifts = (ArrayList<GiftItemInfo>) list;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((GiftPackageViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public GiftPackageViewHolder createHolder(ViewGroup parent, int viewType) {
        // With a null parent, the root's layout_width and layout_height attributes are ignored,
        // and the item gets default layout parameters from the layout manager.
        View view = LayoutInflater.from(context).inflate(R.layout.ivp_common_giftpackage_popview_item, null);
        return new GiftPackageViewHolder(view);
    }

    public void bindHolder(GiftPackageViewHolder holder, int position) {
       // RecyclerView passes positions from 0 to getItemCount() - 1, so get never goes past the
       // list.
       holder.bind(gifts.get(position));
    }

    @Override
    public int getItemCount() {
        return gifts.size();
    }


    public class GiftPackageViewHolder extends RecyclerView.ViewHolder{

        private ImageView icon;
        private TextView name;
        private TextView count;

        GiftPackageViewHolder(View v){
            super(v);
            icon = (ImageView) v.findViewById(R.id.iv_gift);
            name = (TextView) v.findViewById(R.id.tv_gift);
            count = (TextView) v.findViewById(R.id.tv_num);
        }


        /**
         * The icon step and the name/count step are independent; each reads the item separately.
         */
        void bind(GiftItemInfo item){

            int type = item.getType();
            // A non-empty file name always wins over the type. For example, a type 1 entry with
            // file name "a.png" loads pngUrlDir + "a.png" instead of the gold drawable.
            if(item.getFileName()!=null && !item.getFileName().equals("")) {
                String url = CommonDataManager.pngUrlDir + item.getFileName();
                ImageLoader.load(context,icon,url);
            }else {
                // Types with no branch here, such as 0 or 8, leave the icon as the recycled holder
                // last showed it, because nothing resets it.
                if(type==1){
                    icon.setImageResource(R.drawable.ivp_common_giftpackage_gold);
                }else if(type==2||type==6){
                    // Types 2 and 6 share the gift directory, so id 42 loads pngUrlDir + "42.png".
                    // Types 4 and 5 build their URLs the same way from the car and badge
                    // directories.
                    String url = CommonDataManager.pngUrlDir + item.getId() + ".png";
                    ImageLoader.load(context,icon,url);
                }else if(type==3){
                    icon.setImageResource(R.drawable.ivp_common_giftpackage_sun);
                }else if(type==4){
                    String url = CommonDataManager.carPngUrlDir + item.getId() + ".png";
                    ImageLoader.load(context,icon,url);
                }else if(type==5){
                    String url = CommonDataManager.badgePngUrlDir + item.getId() + ".png";
                    ImageLoader.load(context,icon,url);
                }else if(type == 7){
                    icon.setImageResource(R.drawable.ivp_common_giftpackage_exp);
                }
            }

            // Package items and type 4 show only the name, and the count is cleared on this
            // branch.
            if(item.getPackageType()>0 || type==4) {
                count.setText("");
                // The name must be non-null, since length() is called on it next.
                String key = item.getName();
                String seccountStr = "";
                // seccountStr keeps the name's last two characters, so a name of length 5 gives
                // substring(3, 5). Names of two characters or fewer leave it empty.
                if (key.length() > 2) {
                    seccountStr = key.substring(key.length() - 2, key.length());
                    if (!seccountStr.equals(context.getString(R.string.imi_first_charge_reward_gift))
                            && seccountStr.equals(context.getString(R.string.imi_first_charge_reward_car))) {
                    }
                }

                // 条件恒为假,始终显示名称
                if (!"".equals("")) {
                    name.setText("");
                    if (seccountStr.equals(context.getString(R.string.imi_first_charge_reward_gift))) {
                        count.setText(context.getString(R.string.imi_first_charge_reward_gift));
                    } else if (seccountStr.equals(context.getString(R.string.imi_first_charge_reward_car))) {
                        count.setText(context.getString(R.string.imi_first_charge_reward_car));
                    }
                } else {
                    name.setText(key);
                }
            }else{
                name.setText(item.getName());
                // Non-package entries show the count after "x ", so num 3 reads "x 3".
                count.setText("x "+item.getNum());
            }
        }
    }
}
