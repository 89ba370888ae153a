package com.sollelia.speeddial.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.sollelia.speeddial.R;
import com.sollelia.speeddial.callback.ItemCallBack;
import com.sollelia.speeddial.data.SettingItem;

import java.util.List;

/**
 * 설정화면에 설정항목목록을 ListView로 출력할 Adapter
 * 
 * 
 */
public class SettingAdapter extends BaseAdapter {

    // 변수 선언
    private LayoutInflater inflater;
    /**
     * The caller's list is kept, not copied.
     */
    private List<SettingItem> data = null;

    private ItemCallBack callback;

    /**
     * Adapter 생성자
     * 
     * @param context Activity context
     * @param list 출력할 데이터원본
     * @param callback Callback
     */
    public SettingAdapter(Context context, List<SettingItem> list, ItemCallBack callback) {
        data = list;
        inflater = LayoutInflater.from(context);
        this.callback = callback;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public SettingItem getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position. The callbacks use the item's own id instead.
        return position;
    }

    /**
     * ListView 출력을 위한 View 조합
     * 
     * @param position 항목 ID
     * @param convertView 기존에 만들어진 홤녀객체
     * @param parent root객체
     * @return View 객체[변경된 View객체]
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View rowView = convertView;

        if (rowView == null) {
            rowView = inflater.inflate(R.layout.inflate_list_setting_item, null);

            ViewHolder viewHolder = new ViewHolder();
            viewHolder.name = (TextView) rowView.findViewById(R.id.item_name);
            viewHolder.check = (CheckBox) rowView.findViewById(R.id.item_check);
            viewHolder.button = (Button) rowView.findViewById(R.id.item_button);
            rowView.setTag(viewHolder);
        }

        ViewHolder holder = (ViewHolder) rowView.getTag();

        final SettingItem item = data.get(position);
        holder.name.setText(item.getName());
        // A row shows either the checkbox or the button, never both.
        holder.check.setVisibility(item.isShowCheckbox() ? View.VISIBLE : View.GONE);
        // A recycled row still holds the listener of the item it showed before; it must not hear
        // this item's state being set.
        holder.check.setOnCheckedChangeListener(null);
        holder.check.setChecked(item.isChecked());
        holder.check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                item.setChecked(isChecked);
                // The item id is passed, not the position, so SettingActivity can match it against
                // its constants.
                callback.setValue(String.valueOf(item.getId()), isChecked);
            }
        });
        holder.button.setVisibility(!item.isShowCheckbox() ? View.VISIBLE : View.GONE);
        holder.button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A button press always reports true. Only checkbox rows carry a real checked
                // state.
                callback.setValue(String.valueOf(item.getId()), true);
            }
        });
        return rowView;
    }

    /**
     * View 보유[캐시]
     * 
     * 
     */
    static class ViewHolder {
        /**
         * This is never assigned by this adapter.
         */
        int id; // ID
        TextView name; // 이름
        CheckBox check; // 체크박스
        Button button; // 버튼
    }
}
