/*
 * Shows GroupItem rows as radio buttons for choosing a single group. The choice is held in
 * mSelectedId and mSelectedName rather than in the items. setSelection seeds the id before
 * display, and getView checks the row whose id matches and records it. A click records the new
 * choice and unchecks the other buttons tracked in radioList, since exclusivity is enforced in
 * this code. getSelection returns a new GroupItem built from the recorded id and name.
 */
package com.sollelia.speeddial.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RadioButton;

import com.sollelia.speeddial.R;
import com.sollelia.speeddial.data.GroupItem;

import java.util.ArrayList;
import java.util.List;

/**
 * 그룹선택 팝업에 그룹목록을 ListView로 출력할 Adapter
 * 
 * 
 */
public class GroupPopupAdapter extends BaseAdapter {

    // 변수 선언
    private LayoutInflater inflater;
    private List<GroupItem> data = null;
    /**
     * -1 means nothing is chosen, so before any selection, getSelection returns id -1 with a null
     * name.
     */
    private int mSelectedId = -1;
    /**
     * Updated only when a matching row is bound or a row is clicked; setSelection leaves it at its
     * previous value.
     */
    private String mSelectedName = null;
    /**
     * The RadioButton of the most recent choice.
     */
    private RadioButton mSelectedRB;
    /**
     * Buttons that have held the selection; the click handler walks this list to uncheck the
     * others.
     */
    private List<RadioButton> radioList = new ArrayList<RadioButton>();

    /**
     * Adapter 생성자
     * 
     * @param context 화면객체(Activity)
     * @param list 출력할 데이터원본
     */
    public GroupPopupAdapter(Context context, List<GroupItem> list) {
        data = list;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public GroupItem getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * 현재 선택된 항목 구하기
     * 
     * @return GroupItem 현재 선택된 항목
     */
    public GroupItem getSelection() {
        // A fresh object is built on each call, with only the id and name set.
        GroupItem item = new GroupItem();
        item.setId(mSelectedId);
        item.setName(mSelectedName);
        return item;
    }

    /**
     * 선택된 항목ID로 항목 설정
     * 
     * @param [in] selectId 선택된 항목ID
     */
    public void setSelection(int selectId) {
        // Tracked buttons are dropped because a new selection starts; matching rows re-add theirs
        // when they are bound.
        mSelectedId = selectId;
        radioList.clear();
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
            rowView = inflater.inflate(R.layout.inflate_list_group_popup_item, null);

            ViewHolder viewHolder = new ViewHolder();
            viewHolder.group = (RadioButton) rowView.findViewById(R.id.item_name);
            rowView.setTag(viewHolder);
        }

        final ViewHolder holder = (ViewHolder) rowView.getTag();

        final GroupItem item = data.get(position);
        holder.group.setText(item.getName());
        // The item's own flag is applied first, but the id comparison below decides the final
        // state.
        holder.group.setChecked(item.isChecked());
        holder.group.setTag(item);
        holder.group.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // When a different group is clicked, each tracked button whose label differs from
                // the clicked one is unchecked; buttons are compared by displayed text.
                if (item.getId() != mSelectedId) {
                    if (radioList != null) {
                        // 선택한 항목 이외의 라디오버튼은 선택 해제한다.
                        for (RadioButton radioItem : radioList) {
                            if (!radioItem.getText().toString().equals(holder.group.getText().toString())) {
                                radioItem.setChecked(false);
                            }
                        }
                    }
                }
                // Recorded even when the same group is clicked again.
                mSelectedId = item.getId();
                mSelectedName = item.getName();
                mSelectedRB = holder.group;

                // The contains check keeps a button from being added twice when it is clicked
                // repeatedly.
                if (!radioList.contains(mSelectedRB)) {
                    radioList.add(mSelectedRB);
                }
            }
        });

        // Example: after setSelection(3), binding the row for group id 3 checks it, records its
        // name and tracks its button, while every other row is unchecked, which also clears
        // recycled buttons.
        if (mSelectedId == item.getId()) {
            holder.group.setChecked(true);
            mSelectedId = item.getId();
            mSelectedName = item.getName();
            mSelectedRB = holder.group;

            if (!radioList.contains(mSelectedRB)) {
                radioList.add(mSelectedRB);
            }
        } else {
            holder.group.setChecked(false);
        }

        return rowView;
    }

    /**
     * View 보유[캐시]
     * 
     * 
     */
    static class ViewHolder {
        int id; // ID
        RadioButton group; // 그룹명
    }
}
