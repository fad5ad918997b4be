/*
 * Shows AppState items as grade rows, each with an icon and two lines of text. convert hands every
 * row to bindGrade. bindGrade uses getCode as a drawable resource id, getUrl as the detail text
 * and getName as the name.
 */
package app.mainpage.achieve;

import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.welvidor.natives.ivp.R;

import app.data.AppState;

import java.util.List;

public class GradeAdapter extends BaseQuickAdapter<AppState, BaseViewHolder> {
    @Override
    protected void convert(BaseViewHolder helper, AppState item) {
        bindGrade(helper,item);
    }

    /**
     * The raw List goes straight to BaseQuickAdapter together with the row layout.
     */
    public GradeAdapter(List data) {
        super(R.layout.ivp_item_grade, data);
    }
    protected void bindGrade(BaseViewHolder helper, final AppState bean) {
        ImageView imageView = helper.getView(R.id.item_grade_iv);
        TextView name=helper.getView(R.id.item_grade_tv_name);
        TextView detail=helper.getView(R.id.item_grade_tv_detail);
        // getCode must hold a drawable resource id, because it is passed directly to
        // setImageResource.
        imageView.setImageResource(bean.getCode());
        helper.setText(R.id.item_grade_tv_detail,bean.getUrl());
        helper.setText(R.id.item_grade_tv_name,bean.getName());
    }
}
