/*
 * Binds CallItem rows from the favorite row layout to a ListView, each with a name, a formatted
 * phone list, and either a checkbox or an image. showCheck moves all rows into or out of selection
 * mode and redraws. getView renders each row from its item's flags, and toggling a checkbox
 * updates the item and passes the row position to the ItemCallBack. The adapter holds the caller's
 * list directly, so edits to that list show after notifyDataSetChanged.
 */
package com.sollelia.speeddial.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.sollelia.speeddial.R;
import com.sollelia.speeddial.callback.ItemCallBack;
import com.sollelia.speeddial.common.FormatUtils;
import com.sollelia.speeddial.data.CallItem;

import java.util.List;

/**
 * 그룹설정 화면에 각 그룹별 단축번호 목록을 ListView로 출력할 Adapter
 * 
 * 
 */
public class FavoriteAdapter extends BaseAdapter {

    // 변수 선언
    private LayoutInflater inflater;
    /**
     * This is the same list object the caller passed in, and getCount and getView assume it is
     * non-null.
     */
    private List<CallItem> data = null;

    /**
     * Gets the position of the toggled row as a string, plus its new checked state.
     */
    private ItemCallBack callback;

    /**
     * Adapter 생성자
     * 
     * @param context 화면객체(Activity)
     * @param list 출력할 데이터원본
     */
    public FavoriteAdapter(Context context, List<CallItem> list, ItemCallBack callback) {
        data = list;
        inflater = LayoutInflater.from(context);
        this.callback = callback;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public CallItem getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids equal positions, so a given item's id changes if rows before it are removed.
        return position;
    }

    /**
     * 각 항목 표시유무 설정[항목삭제시 사용]
     * 
     * @param flag 표시유무(Boolean)
     */
    public void showCheck(boolean flag) {
        // A null list is ignored and no redraw is triggered.
        if (data != null) {
            for (CallItem item : data) {
                item.setShowCheckbox(flag);
                // Every selection is reset whenever the mode changes in either direction.
                item.setChecked(false);
            }

            notifyDataSetChanged();
        }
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

        // 만들어진 View가 없으면 새로만든다
        if (rowView == null) {
            rowView = inflater.inflate(R.layout.inflate_list_favorite_item, null);

            ViewHolder viewHolder = new ViewHolder();
            viewHolder.check = (CheckBox) rowView.findViewById(R.id.item_check);
            viewHolder.name = (TextView) rowView.findViewById(R.id.item_name);
            viewHolder.phone = (TextView) rowView.findViewById(R.id.item_phone);
            viewHolder.image = (ImageView) rowView.findViewById(R.id.item_image);
            // The tag caches the looked-up views so that a recycled row reuses them.
            rowView.setTag(viewHolder);
        }

        final ViewHolder holder = (ViewHolder) rowView.getTag();

        // Captured as final so the checkbox listener acts on this binding's item, not on whatever
        // the row shows after reuse.
        final CallItem item = data.get(position);
        holder.name.setText(item.getName());
        holder.phone.setText(FormatUtils.formatPhoneList(item.getPhone()));
        holder.check.setVisibility(item.isShowCheckbox() ? View.VISIBLE : View.GONE);
        // 재사용된 View의 이전 리스너가 호출되지 않도록 해제
        holder.check.setOnCheckedChangeListener(null);
        holder.check.setChecked(item.isChecked());
        holder.check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                item.setChecked(isChecked);
                // Sends the position rather than any id; for example, the first row sends "0".
                callback.setValue(String.valueOf(position), isChecked);
            }
        });
        // The image and the checkbox are mutually exclusive: one is visible exactly when the other
        // is gone.
        holder.image.setVisibility(!item.isShowCheckbox() ? View.VISIBLE : View.GONE);
        return rowView;
    }

    /**
     * View 보유[캐시]
     * 
     * 
     */
    static class ViewHolder {
        int id; // ID
        CheckBox check; // 체크박스
        TextView name; // 이름
        TextView phone; // 전화번호
        ImageView image; // 이미지
    }
}
