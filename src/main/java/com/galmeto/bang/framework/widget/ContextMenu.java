/*
 * Builds a bottom-style menu of text rows inside a Dialog. Callers chain addItem to queue rows
 * (text from a string resource, a color resource, a click listener and an optional view id), then
 * call show(). The constructor creates the Dialog and inflates its layout up front, so dismiss()
 * works even before the first show. show() wraps the shared item list in a MenuAdapter, which
 * renders each row as a centered TextView. Tapping the top area or the cancel row dismisses the
 * dialog, while item listeners run exactly as given and do not dismiss it themselves.
 */
package com.galmeto.bang.framework.widget;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.galmeto.bang.framework.R;
import com.galmeto.bang.framework.api.AppEnvironment;

import java.util.ArrayList;

/**
 * 上下文菜单.
 */
public class ContextMenu {
    /**
     * Menu of text rows shown in a Dialog. A cancel row is added at the first show, so it comes
     * after the items added before that call.
     */
    private Context context;
    /**
     * Created by the constructor through initDialog; show() rebuilds it only when it is null.
     */
    private Dialog dialog;
    private View contentView;
    /**
     * The same list object is later handed to MenuAdapter, so rows added here are the rows the
     * adapter counts and draws.
     */
    private ArrayList<MenuItem> items;
    private MenuAdapter adapter;
    private ListView listView;
    private View accentLine;
    private boolean showCancel = true;

    /*高亮线颜色类型，2 为橙色，其他为粉色*/
    private int colorStyle = 2;

    /**
     * The item list is set up before the dialog, and the dialog is built immediately so that the
     * list view and accent line exist before any show() call.
     */
    public ContextMenu(Context context) {
        this.context = context;
        initItems();
        initDialog();
    }

    /**
     * 初始化菜单项缓存队列
     */
    private void initItems() {
        items = new ArrayList<MenuItem>();
    }

    /**
     * 添加取消菜单项
     */
    private void addCancelItem() {
        if (items == null) {
            initItems();
        }
        if (showCancel) {
            MenuItem cancelItem = new MenuItem();
            // The position is the list size at the moment of adding, so with two items already
            // queued the cancel row gets position 2.
            cancelItem.position = items.size();
            cancelItem.text = context.getString(R.string.kk_cancel);
            // The cancel row only closes the dialog and reports nothing to the caller.
            cancelItem.listener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                }
            };
            items.add(cancelItem);
        }
    }

    /**
     * 初始化对话框
     */
    @SuppressLint("InflateParams")
    private void initDialog() {
        dialog = new Dialog(context, R.style.Theme_ContextMenuDialog);
        dialog.setCanceledOnTouchOutside(true);

        // Inflated with no parent (hence the lint suppression), so layout parameters on the root
        // of kk_contextmenu are not applied until setContentView in show().
        contentView = LayoutInflater.from(context).inflate(R.layout.kk_contextmenu, null);

        listView = (ListView) contentView.findViewById(R.id.listview);
        accentLine = contentView.findViewById(R.id.pinkline);
        if (colorStyle == 2) {
            accentLine.setBackgroundColor(context.getResources().getColor(
                    R.color.kk_standard_orange));
        } else {
            accentLine.setBackgroundColor(context.getResources().getColor(
                    R.color.kk_standard_pink));
        }
        // The accent line is colored by colorStyle here but starts hidden.
        accentLine.setVisibility(View.INVISIBLE);
        // setOverScrollMode exists from API level 9, so the version check keeps older devices from
        // calling it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
            listView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        }
        // The top view fills the area outside the menu rows, so tapping it behaves like tapping
        // outside the menu.
        contentView.findViewById(R.id.topview).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        });

    }

    /**
     * 添加菜单项
     *
     * @param resId    菜单项的字符串资源id
     * @param listener 菜单项点击事件
     */
    public ContextMenu addItem(int resId, int colorId, View.OnClickListener listener) {
        // An itemId of -1 means the row's TextView keeps its default id (see getView).
        return addItem(resId, colorId, listener, -1);
    }

    /**
     * 添加菜单项
     *
     * @param resId    菜单项的字符串资源id
     * @param listener 菜单项点击事件
     */
    public ContextMenu addItem(int resId, int colorId, View.OnClickListener listener, int itemId) {
        if (items == null) {
            initItems();
        }
        MenuItem item = new MenuItem();
        item.itemId = itemId;
        item.position = items.size();
        item.text = context.getString(resId);
        // A colorId of 0 makes getView fall back to the gray app color.
        item.textColor = colorId;
        item.listener = listener;
        items.add(item);
        return this;
    }

    /**
     * 关闭菜单对话框
     */
    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    /**
     * The adapter is created once and holds the same list object, so items added later still
     * appear once the list view is given the adapter again. The cancel row is added with it, on
     * the first show only.
     */
    public void show() {
        if (adapter == null) {
            addCancelItem();
            adapter = new MenuAdapter(items);
        }
        listView.setAdapter(adapter);

        if (dialog == null || contentView == null) {
            initDialog();
        }
        // The content view is set again on every show, so the same inflated layout and list view
        // are reused across shows.
        dialog.setContentView(contentView);
        dialog.show();
    }

    /**
     * 菜单适配器
     */
    private class MenuAdapter extends BaseAdapter {
        private ArrayList<MenuItem> items;

        public MenuAdapter(ArrayList<MenuItem> items) {
            this.items = items;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            // Row count comes straight from the shared list, e.g. two added items plus the cancel
            // row give 3 rows.
            return items == null ? 0 : items.size();
        }

        @Override
        public Object getItem(int position) {
            // Rows are handled through listeners set on each label, so no item object or id is
            // reported here.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            if (convertView == null) {
                viewHolder = new ViewHolder();
                viewHolder.label = new TextView(context);
                viewHolder.label.setGravity(Gravity.CENTER);
                // Vertical padding is 10 dp converted by screen density, e.g. a density of 2.0
                // gives 20 px above and below the text.
                viewHolder.label.setPadding(0, (int) (AppEnvironment.density * 10),
                        0, (int) (AppEnvironment.density * 10));
                viewHolder.label.setTextSize(18.0f);
                viewHolder.label.setBackgroundResource(R.drawable.kk_view_foreground_bg);
                convertView = viewHolder.label;
                convertView.setTag(viewHolder);
            } else {
                // A recycled label keeps its previous id, text and listener whenever the current
                // item has no value for them, because those setters run only when a value is
                // present.
                viewHolder = (ViewHolder) convertView.getTag();
            }
            final MenuItem menuItem = items.get(position);
            if (menuItem != null) {
                if (menuItem.itemId != -1) {
                    viewHolder.label.setId(menuItem.itemId);
                }
                // A nonzero textColor is a color resource id; 0 selects kk_app_background_gray.
                if (menuItem.textColor != 0) {
                    viewHolder.label
                            .setTextColor(context.getResources().getColor(menuItem.textColor));
                } else {
                    viewHolder.label.setTextColor(context.getResources().getColor(
                            R.color.kk_app_background_gray));
                }
                if (!TextUtils.isEmpty(menuItem.text)) {
                    viewHolder.label.setText(menuItem.text);
                }
                if (menuItem.listener != null) {
                    viewHolder.label.setOnClickListener(menuItem.listener);
                }
            }
            return convertView;
        }

        private class ViewHolder {
            TextView label;
        }

    }

    /**
     * Holds one row: the view id to apply (-1 for none), the insertion index, the resolved text,
     * the color resource (0 for the default) and the click action.
     */
    class MenuItem {
        private int itemId;
        private int position;
        private String text;
        private int textColor;
        private View.OnClickListener listener;
    }
}
