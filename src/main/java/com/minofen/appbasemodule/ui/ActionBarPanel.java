/*
 * Builds action bar panel items, each an icon and/or text, as inflated views when they are added,
 * and keeps them in a list that the adapter serves directly. getView tags each item's base view
 * with its position. onClick reads that tag back and forwards the panel side, the adapter, the
 * clicked view and the position to the registered listener. The side also sets the margin of the
 * first item.
 */
package com.minofen.appbasemodule.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.minofen.appbasemodule.R;
import com.minofen.appbasemodule.utils.ZALog;

import java.util.ArrayList;
import java.util.List;

public class ActionBarPanel {
    /**
     * Side of the action bar a panel belongs to. It chooses the first item's margin and is passed
     * along with each click.
     */
    public static enum PanelType{LEFT, RIGHT};

    /**
     * Item views are created once in addPanelItemImpl and reused as they are; getView never
     * inflates or recycles convertView.
     */
    public static class BasePanelAdapter extends BaseAdapter implements View.OnClickListener {
        LayoutInflater infalter;
        List<ViewGroup> itemViewList;
        Context mContext;
        onItemClickListener clickListener;
        PanelType type;
        /**
         * Caller-supplied object that the adapter stores but never reads itself.
         */
        Object tag;

        public void setTag(Object tag) {
            this.tag = tag;
        }
        public Object getTag() { return tag; }


        public BasePanelAdapter(Context context, PanelType type) {
            mContext = context;
            this.type = type;
            itemViewList = new ArrayList<ViewGroup>();
            infalter = LayoutInflater.from(mContext);
        }

        /**
         * Adds an item with no selection background.
         */
        public void addPanelItem(Drawable drawableIcon, String text, int color) {
            addPanelItemImpl(drawableIcon, text, color, null);
        }

        public void addPanelItem(Drawable drawableIcon, String text, int color, Drawable selectBackground) {
            addPanelItemImpl(drawableIcon, text, color, selectBackground);
        }
        public void addPanelItem(Drawable drawableIcon, String text, Drawable selectBackground) {
            // Text colour defaults to black when only a selection background is given.
            addPanelItemImpl(drawableIcon, text, Color.BLACK, selectBackground);
        }

        public void addPanelItem(Drawable drawableIcon, String text) {
            addPanelItem(drawableIcon, text, Color.BLACK);
        }


        /**
         * Does nothing when both icon and text are null, so no empty item is ever added.
         */
        private void addPanelItemImpl(Drawable drawableIcon, String text, int color, Drawable selectBackground) {
            if (drawableIcon == null && text == null)
                return;
            // Inflated with no parent; margins and width are changed on the inner pannel_base
            // view's layout params.
            ViewGroup itemView = (ViewGroup) infalter.inflate(R.layout.actionbar_panel_item_layout, null);
            RelativeLayout panel_base = itemView.findViewById(R.id.pannel_base);
            // getCount is read before the new view is appended, so it is 0 only for the first
            // item. Example: the first LEFT item gets the parent-left margin and the second gets
            // the normal margin, while every RIGHT item gets the normal margin.
            if (getCount() == 0 && type == PanelType.LEFT) {
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) panel_base.getLayoutParams();
                params.leftMargin = (int) mContext.getResources().getDimension(R.dimen.actionbar_left_panel_margin_parent_left);
            } else {
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) panel_base.getLayoutParams();
                params.leftMargin = (int) mContext.getResources().getDimension(R.dimen.actionbar_panel_normal_margin);
            }

            boolean isTextPanel = false;
            if (drawableIcon != null) {
                ImageView icon = itemView.findViewById(R.id.pannel_icon);
                icon.setImageDrawable(drawableIcon);
                icon.setVisibility(View.VISIBLE);
            }
            if (text != null) {
                TextView textView = itemView.findViewById(R.id.pannel_text);
                textView.setText(text);
                textView.setVisibility(View.VISIBLE);
                textView.setTextColor(color);
                if (selectBackground != null)
                    textView.setBackground(selectBackground);
                isTextPanel = true;
            }

            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) panel_base.getLayoutParams();
            // Items with text wrap their content; icon-only items keep the width given in the item
            // layout.
            if (isTextPanel) {
                params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            }

            // The click listener sits on pannel_base, not on the root, so the view passed to
            // onClick is the one whose tag getView sets.
            panel_base.setOnClickListener(this);
            itemViewList.add(itemView);
        }

        /**
         * Indexes at or beyond the item count are ignored. GONE hides the item without leaving its
         * space.
         */
        public void showItem(int index, boolean show) {
            if (index >= getCount())
                return;
            View itemview = (View) getItem(index);
            if (show) {
                itemview.setVisibility(View.VISIBLE);
            } else {
                itemview.setVisibility(View.GONE);
            }
        }

        public void setItemClickListener(onItemClickListener listener) {
            clickListener = listener;
        }

        public onItemClickListener getItemClickListener() {
            return clickListener;
        }

        /**
         * Writes the position into pannel_base's tag on every call, for both sides, so onClick can
         * recover which item was tapped.
         */
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewGroup itemView = itemViewList.get(position);
            if (type == PanelType.RIGHT) {
                View panelBase = itemView.findViewById(R.id.pannel_base);
                panelBase.setTag(position);
            } else {
                View panelBase = itemView.findViewById(R.id.pannel_base);
                panelBase.setTag(position);
            }
            return itemView;
        }



        public int getCount() {
            return itemViewList.size();
        }

        public Object getItem(int position) {
            return itemViewList.get(position);
        }

        public long getItemId(int position) {
            return position;
        }

        /**
         * The position comes from the Integer tag that getView stored. The click is logged even
         * when no listener is registered, but it is forwarded only when one is.
         */
        @Override
        public void onClick(View view) {
            ZALog.d("pannel onclick = " + view );
            if (clickListener != null) {
                int index = (Integer) view.getTag();
                clickListener.onItemClick(type, this, view, index);
            }
        }

        /**
         * Receives the side, the adapter, the clicked base view and the item position.
         */
        public interface onItemClickListener {
            void onItemClick(PanelType type, BasePanelAdapter adapter, View view, int position) ;
        }
    }
}
