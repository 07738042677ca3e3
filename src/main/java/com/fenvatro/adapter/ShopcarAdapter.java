/*
 * Backs an expandable shopping-cart list where each group is a shop (ShopcarBean) and each child
 * is one of its goods, plus one extra child per shop that shows that shop's totals. Selection
 * lives in two parallel structures: groupSelect, indexed like list, and childSelect, indexed like
 * each shop's goods. The mutators rebuild or edit these in step with the data so the indices stay
 * aligned. Selection and quantity handlers call count(), which reports the selected quantity and
 * price to the OnChangeCountListener, and then refresh the views. Quantity changes and deletions
 * are also written through DBManager by goods_id.
 */
package com.fenvatro.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.galbelia.mm.App;
import com.galbelia.mm.R;
import com.fenvatro.bean.ShopcarBean;
import com.fenvatro.bean.ShopcarBean.GoodsBean;
import com.fenvatro.data.DBManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 购物车适配器
 */
public class ShopcarAdapter extends BaseExpandableListAdapter {

    private Context context;
    private LayoutInflater inflater;
    /**
     * Shops in display order; notifyDataSetChanged(list) clears and refills this same list rather
     * than replacing the reference.
     */
    private ArrayList<ShopcarBean> list;
    /**
     * One flag per shop, true when all its goods are checked; it must stay the same length as
     * list.
     */
    private ArrayList<Boolean> groupSelect;
    /**
     * Per shop, one flag per goods item, excluding the totals row, index-aligned with that shop's
     * goods list.
     */
    private ArrayList<ArrayList<Boolean>> childSelect;
    /**
     * When true, goods rows show edit_view instead of the num_text quantity label.
     */
    private boolean isEdit;
    /**
     * Receives the selected total quantity and price after each count(); when null, totals are
     * simply not reported.
     */
    private OnChangeCountListener onChangeCountListener;

    public ShopcarAdapter(Context context, OnChangeCountListener onChangeCountListener) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        list = new ArrayList<ShopcarBean>();
        groupSelect = new ArrayList<Boolean>();
        childSelect = new ArrayList<ArrayList<Boolean>>();
        isEdit = false;
        this.onChangeCountListener = onChangeCountListener;
    }

    /**
     * 组的长度
     */
    @Override
    public int getGroupCount() {
        return list.size();
    }

    /**
     * 所需某个组的数据
     */
    @Override
    public ShopcarBean getGroup(int groupPosition) {
        return list.get(groupPosition);
    }

    /**
     * 组的Id
     */
    @Override
    public long getGroupId(int groupPosition) {
        // Ids are plain positions, so they shift when earlier groups are removed.
        return groupPosition;
    }

    /**
     * 组的视图
     */
    @Override
    public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        ParentHolder holder = null;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.shopcar_item1, null);
            holder = new ParentHolder();
            holder.select = (CheckBox) convertView.findViewById(R.id.select);
            holder.title = (TextView) convertView.findViewById(R.id.title);
            convertView.setTag(holder);
        } else {
            holder = (ParentHolder) convertView.getTag();
        }
        ShopcarBean bean = getGroup(groupPosition);
        // The listener is bound again on every bind because a recycled view may now belong to a
        // different group position.
        holder.select.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                onGroupSelect(groupPosition);
            }
        });
        // The checked state comes from groupSelect, not the CheckBox's own state, so recycled rows
        // show the correct selection.
        holder.select.setChecked(groupSelect.get(groupPosition));
        holder.title.setText(bean.busName);
        return convertView;
    }

    /**
     * 每组子项的数量，末尾多一行合计
     */
    @Override
    public int getChildrenCount(int groupPosition) {
        // Callers throughout the adapter subtract 1 from this to get the goods count; a shop with
        // no goods still yields 1, for the totals row.
        return getGroup(groupPosition).goods.size() + 1;
    }

    /**
     * 某组上某个条目的信息
     */
    @Override
    public GoodsBean getChild(int groupPosition, int childPosition) {
        // Returns null for the last (totals) position, so callers must rule out that row before
        // using the result.
        return childPosition < getChildrenCount(groupPosition) - 1 ? getGroup(groupPosition).goods.get(childPosition) : null;
    }

    /**
     * 某个条目的Id
     */
    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    /**
     * The last child position draws the totals row from shopcar_item3; every other position draws
     * a goods row from shopcar_item2.
     */
    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView,
                             ViewGroup parent) {
        if (childPosition == getChildrenCount(groupPosition) - 1) {
            CountHolder holder = null;
            // The instanceof check is needed because a recycled convertView may be the other row
            // type; on a mismatch a fresh view is inflated.
            if (convertView != null && convertView.getTag() instanceof CountHolder) {
                holder = (CountHolder) convertView.getTag();
            } else {
                convertView = inflater.inflate(R.layout.shopcar_item3, null);
                holder = new CountHolder();
                holder.tips = (TextView) convertView.findViewById(R.id.tips);
                holder.count = (TextView) convertView.findViewById(R.id.count);
                holder.coin = (TextView) convertView.findViewById(R.id.coin);
                holder.num = (TextView) convertView.findViewById(R.id.num);
                convertView.setTag(holder);
            }
            List<GoodsBean> list = getGroup(groupPosition).goods;
            double count = 0, coin = 0;
            int num = 0;
            // Totals cover all goods in the shop regardless of selection; e.g. groupprice "10",
            // price "2.5" and goodsnum 2 add 25 to count and 2 to num, shown as "￥25.00" and "X2".
            for (int i = 0; i < list.size(); i++) {
                GoodsBean bean = list.get(i);
                double _price = Double.parseDouble(bean.groupprice) + Double.parseDouble(bean.price);
                count += _price * bean.goodsnum;
                // Each item's reward points are rounded to a whole number with %.0f before
                // summing; e.g. returnintegral "1.2" × 3 = 3.6 becomes 4, later shown as "4.00".
                coin += Double.parseDouble(String.format("%.0f", Double.parseDouble(bean.returnintegral) * bean.goodsnum));
                num += bean.goodsnum;
            }
            holder.count.setText("￥" + String.format("%.2f", count));
            holder.coin.setText(String.format("%.2f", coin));
            holder.num.setText("X" + num);
            return convertView;
        } else {
            ChildHolder holder = null;
            // Same reuse rule as the totals row: only a ChildHolder-tagged view is reused.
            if (convertView != null && convertView.getTag() instanceof ChildHolder) {
                holder = (ChildHolder) convertView.getTag();
            } else {
                convertView = inflater.inflate(R.layout.shopcar_item2, null);
                holder = new ChildHolder();
                holder.select = (CheckBox) convertView.findViewById(R.id.select);
                holder.edit_view = convertView.findViewById(R.id.edit_view);
                holder.img = (ImageView) convertView.findViewById(R.id.img);
                holder.plus = (ImageView) convertView.findViewById(R.id.plus);
                holder.minus = (ImageView) convertView.findViewById(R.id.minus);
                holder.title = (TextView) convertView.findViewById(R.id.title);
                holder.price = (TextView) convertView.findViewById(R.id.price);
                holder.coin = (TextView) convertView.findViewById(R.id.coin);
                holder.num_text = (TextView) convertView.findViewById(R.id.num_text);
                holder.num = (EditText) convertView.findViewById(R.id.num);
                convertView.setTag(holder);
            }
            GoodsBean bean = getChild(groupPosition, childPosition);
            // Bound again per bind so the click toggles the flag at this row's current positions.
            holder.select.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    onChildSelect(groupPosition, childPosition);
                }
            });
            // This index is safe because the totals position never reaches this branch.
            holder.select.setChecked(childSelect.get(groupPosition).get(childPosition));
            // Edit mode swaps the read-only quantity label for edit_view; both are set explicitly
            // because recycled rows keep the previous visibility.
            if (isEdit) {
                holder.edit_view.setVisibility(View.VISIBLE);
                holder.num_text.setVisibility(View.GONE);
            } else {
                holder.edit_view.setVisibility(View.GONE);
                holder.num_text.setVisibility(View.VISIBLE);
            }
            // Shows only the first '-'-separated segment of imgurl; the length check covers
            // strings such as "-", whose split yields no elements.
            App.imageloader.displayImage(bean.imgurl.split("-").length > 0 ? bean.imgurl.split("-")[0] : "", holder.img,
                    App.options);
            // One listener serves both buttons and tells them apart by view id in onClick.
            OnChangeNumListener listener = new OnChangeNumListener(groupPosition, childPosition);
            holder.plus.setOnClickListener(listener);
            holder.minus.setOnClickListener(listener);
            holder.title.setText(bean.goodsname);
            // The unit price is groupprice + price, the same sum used by the totals row and
            // count(); both strings must parse as doubles.
            double _price = Double.parseDouble(bean.groupprice) + Double.parseDouble(bean.price);
            double _integral = Double.parseDouble(bean.returnintegral);
            holder.price.setText("￥" + String.format("%.2f", _price));
            holder.coin.setText(String.format("%.2f", _integral));
            holder.num_text.setText("X" + bean.goodsnum);
            // The quantity is written to both num_text and the EditText so either mode shows the
            // current value.
            holder.num.setText("" + bean.goodsnum);
            return convertView;
        }
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * Only the display mode changes; selection and quantities are kept.
     */
    public void setEdit(boolean isEdit) {
        this.isEdit = isEdit;
        notifyDataSetChanged();
    }

    /**
     * Copies the given shops into list, resets every shop and goods flag to unchecked, reports
     * zero totals through count(), then refreshes.
     */
    public void notifyDataSetChanged(ArrayList<ShopcarBean> list) {
        this.list.clear();
        this.list.addAll(list);
        groupSelect.clear();
        childSelect.clear();
        for (int i = 0; i < getGroupCount(); i++) {
            groupSelect.add(false);
            childSelect.add(new ArrayList<Boolean>());
            for (int j = 0; j < getChildrenCount(i) - 1; j++) {
                childSelect.get(i).add(false);
            }
        }
        count();
        notifyDataSetChanged();
    }

    /**
     * 选择某组下所有的子项
     */
    public void onGroupSelect(int groupPosition) {
        // Toggling the shop forces all its goods to the new state; e.g. a half-checked shop has
        // groupSelect false, so a click checks every item.
        groupSelect.set(groupPosition, !groupSelect.get(groupPosition));
        childSelect.get(groupPosition).clear();
        for (int i = 0; i < getChildrenCount(groupPosition) - 1; i++) {
            childSelect.get(groupPosition).add(groupSelect.get(groupPosition));
        }
        count();
        notifyDataSetChanged();
    }

    /**
     * 选择某个 条目
     */
    public void onChildSelect(int groupPosition, int childPosition) {
        // Rejects negative positions and the totals row, which has no flag in childSelect.
        if (childPosition > -1 && childPosition < getChildrenCount(groupPosition) - 1) {
            childSelect.get(groupPosition).set(childPosition, !childSelect.get(groupPosition).get(childPosition));
            boolean group_select = true;
            // The shop ends up checked only when every one of its goods is checked after the
            // toggle.
            for (int i = 0; i < getChildrenCount(groupPosition) - 1; i++) {
                group_select = group_select & childSelect.get(groupPosition).get(i);
            }
            groupSelect.set(groupPosition, group_select);
            count();
            notifyDataSetChanged();
        } else {
            return;
        }
    }

    /**
     * 全选
     */
    public void selectAll() {
        // Rebuilds both structures from the current list with every flag true, which also resets
        // their lengths to match list.
        groupSelect.clear();
        childSelect.clear();
        for (int i = 0; i < getGroupCount(); i++) {
            groupSelect.add(true);
            childSelect.add(new ArrayList<Boolean>());
            for (int j = 0; j < getChildrenCount(i) - 1; j++) {
                childSelect.get(i).add(true);
            }
        }
        count();
        notifyDataSetChanged();
    }

    /**
     * Same rebuild as selectAll, with every flag false.
     */
    public void selectAllNo() {
        groupSelect.clear();
        childSelect.clear();
        for (int i = 0; i < getGroupCount(); i++) {
            groupSelect.add(false);
            childSelect.add(new ArrayList<Boolean>());
            for (int j = 0; j < getChildrenCount(i) - 1; j++) {
                childSelect.get(i).add(false);
            }
        }
        count();
        notifyDataSetChanged();
    }

    /**
     * Deletes each checked goods item from the database and the in-memory lists, then drops any
     * shop left with no goods.
     */
    public void deleteSelect() {
        for (int i = 0; i < getGroupCount(); i++) {
            for (int j = 0; j < getChildrenCount(i) - 1; j++) {
                if (childSelect.get(i).get(j)) {
                    // The database row is deleted first because goods_id is read from the item
                    // still at index j.
                    DBManager.deleteGoods(getGroup(i).goods.get(j).goods_id);
                    getGroup(i).goods.remove(j);
                    childSelect.get(i).remove(j);
                    // Stepping j back re-examines index j, which now holds the next item; e.g.
                    // removing index 0 of [A, B] leaves B at 0.
                    j--;
                }
            }
            // A shop with no goods left is removed along with its flags, and i steps back for the
            // same index shift.
            if (getChildrenCount(i) - 1 == 0) {
                list.remove(i);
                groupSelect.remove(i);
                childSelect.remove(i);
                i--;
            }
        }
        count();
        notifyDataSetChanged();
    }

    /**
     * Builds a filtered view of checked goods. The lists, the ShopcarBean objects and their goods
     * lists are copied, so removals here leave this.list's beans and childSelect unchanged.
     */
    public ArrayList<ShopcarBean> getSelect() {
        ArrayList<ShopcarBean> list = new ArrayList<ShopcarBean>();
        for (ShopcarBean bean : this.list) {
            ShopcarBean copy = new ShopcarBean();
            copy.busName = bean.busName;
            copy.mshopid = bean.mshopid;
            copy.goods = new ArrayList<GoodsBean>(bean.goods);
            list.add(copy);
        }
        ArrayList<Boolean> groupSelect = new ArrayList<Boolean>();
        groupSelect.addAll(this.groupSelect);
        ArrayList<ArrayList<Boolean>> childSelect = new ArrayList<ArrayList<Boolean>>();
        for (ArrayList<Boolean> select : this.childSelect) {
            childSelect.add(new ArrayList<Boolean>(select));
        }
        // Unchecked goods are removed from the copies, with j and i stepped back after each
        // removal as in deleteSelect, so only shops with at least one checked item are returned.
        for (int i = 0; i < list.size(); i++) {
            for (int j = 0; j < list.get(i).goods.size(); j++) {
                // Reads the copied childSelect, which is trimmed alongside the copied goods so the
                // indices stay aligned.
                if (!childSelect.get(i).get(j)) {
                    list.get(i).goods.remove(j);
                    childSelect.get(i).remove(j);
                    j--;
                }
            }
            if (list.get(i).goods.size() == 0) {
                list.remove(i);
                groupSelect.remove(i);
                childSelect.remove(i);
                i--;
            }
        }
        return list;
    }

    /**
     * 统计选中商品的数量和总价
     */
    private void count() {
        // Only checked goods count; e.g. a checked item with a unit price of 8 and goodsnum 3 adds
        // 3 to num and 24.0 to count.
        int num = 0;
        double count = 0;
        for (int i = 0; i < getGroupCount(); i++) {
            for (int j = 0; j < getChildrenCount(i) - 1; j++) {
                if (childSelect.get(i).get(j)) {
                    // Never the null totals row here, since j stays below the goods count.
                    GoodsBean bean = getChild(i, j);
                    double _price = Double.parseDouble(bean.groupprice) + Double.parseDouble(bean.price);
                    count += _price * bean.goodsnum;
                    num += bean.goodsnum;
                }
            }
        }
        if (onChangeCountListener != null) {
            onChangeCountListener.onChangeCount(num, count);
        }
    }

    private class ParentHolder {
        private CheckBox select;
        private TextView title;
    }

    private class CountHolder {
        private TextView tips;
        private TextView count;
        private TextView coin;
        private TextView num;
    }

    private class ChildHolder {
        private TextView num_text;
        private CheckBox select;
        private View edit_view;
        private ImageView img;
        private ImageView plus;
        private EditText num;
        private ImageView minus;
        private TextView title;
        private TextView price;
        private TextView coin;

    }

    /**
     * Holds the row's positions from when the row was bound and changes that goods item's goodsnum
     * by one per click, within its limits.
     */
    private class OnChangeNumListener implements OnClickListener {

        private int groupPosition, childPosition;

        private OnChangeNumListener(int groupPosition, int childPosition) {
            this.groupPosition = groupPosition;
            this.childPosition = childPosition;
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.plus:
                    int numRound = 0;
                    int stock = 0;
                    // Stock is read from stock when that field is non-null, otherwise from stocks;
                    // both branches otherwise apply the same rules.
                    if (getChild(groupPosition, childPosition).stock != null) {
                        // A non-empty, nonzero waxbought caps the quantity at the smaller of
                        // waxbought and stock; e.g. waxbought "5" with stock "3" caps it at 3, so
                        // a click at 3 shows the toast.
                        if (getChild(groupPosition, childPosition).waxbought != null && !getChild(groupPosition, childPosition).waxbought.equals("") && Integer.parseInt(getChild(groupPosition, childPosition).waxbought) != 0) {
                            numRound = Integer.parseInt(getChild(groupPosition, childPosition).waxbought);
                            stock = Integer.parseInt(getChild(groupPosition, childPosition).stock);
                            int goodsnum;
                            if (numRound > stock) {
                                goodsnum = stock;
                            } else {
                                goodsnum = numRound;
                            }
                            if (getChild(groupPosition, childPosition).goodsnum < goodsnum) {
                                getChild(groupPosition, childPosition).goodsnum++;
                            } else {
                                Toast.makeText(context, "购买量大于最大购买量", Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            // Without a waxbought cap, the limit is stock alone, and reaching it
                            // leaves goodsnum unchanged without a toast.
                            int goodsnum = getChild(groupPosition, childPosition).goodsnum;
                            stock = Integer.parseInt(getChild(groupPosition, childPosition).stock);
                            if (goodsnum < stock) {
                                getChild(groupPosition, childPosition).goodsnum++;
                            }
                        }
                    } else {
                        if (getChild(groupPosition, childPosition).waxbought != null && !getChild(groupPosition, childPosition).waxbought.equals("") && Integer.parseInt(getChild(groupPosition, childPosition).waxbought) != 0) {
                            numRound = Integer.parseInt(getChild(groupPosition, childPosition).waxbought);
                            stock = Integer.parseInt(getChild(groupPosition, childPosition).stocks);
                            int goodsnum;
                            if (numRound > stock) {
                                goodsnum = stock;
                            } else {
                                goodsnum = numRound;
                            }
                            if (getChild(groupPosition, childPosition).goodsnum < goodsnum) {
                                getChild(groupPosition, childPosition).goodsnum++;
                            } else {
                                Toast.makeText(context, "购买量大于最大购买量", Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            int goodsnum = getChild(groupPosition, childPosition).goodsnum;
                            stock = Integer.parseInt(getChild(groupPosition, childPosition).stocks);
                            if (goodsnum < stock) {
                                getChild(groupPosition, childPosition).goodsnum++;
                            }
                        }
                    }
                    // Totals are reported and the quantity is written to the database even when
                    // the click did not change goodsnum.
                    count();
                    DBManager.updateNum(getGroup(groupPosition).goods.get(childPosition).goods_id,
                            getChild(groupPosition, childPosition).goodsnum);
                    notifyDataSetChanged();
                    break;
                case R.id.minus:
                    // Minus never takes goodsnum below 1; at 1 the click does nothing, including
                    // no count or database update.
                    if (getChild(groupPosition, childPosition).goodsnum > 1) {
                        int minibuynum = 0;
                        // A non-empty, nonzero minibuynum acts as a floor; e.g. with minibuynum
                        // "2", goodsnum stops at 2 and the toast is shown.
                        if (getChild(groupPosition, childPosition).minibuynum != null && !getChild(groupPosition, childPosition).minibuynum.equals("") && Integer.parseInt(getChild(groupPosition, childPosition).minibuynum) != 0) {
                            minibuynum = Integer.parseInt(getChild(groupPosition, childPosition).minibuynum);
                            if (getChild(groupPosition, childPosition).goodsnum > minibuynum) {
                                getChild(groupPosition, childPosition).goodsnum--;
                            } else {
                                Toast.makeText(context, "购买量小于最小购买量", Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            getChild(groupPosition, childPosition).goodsnum--;
                        }
                        count();
                        DBManager.updateNum(getGroup(groupPosition).goods.get(childPosition).goods_id,
                                getChild(groupPosition, childPosition).goodsnum);
                        notifyDataSetChanged();
                    }
                    break;
            }
        }

    }

    /**
     * Receives totals from count(): num is the selected goods quantity and count is their summed
     * price.
     */
    public interface OnChangeCountListener {
        public void onChangeCount(int num, double count);
    }

}
