/*
 * Lists the available home-screen widgets in a grid. A tap either asks the launcher to pin the
 * chosen widget or shows a tips dialog. Items come from WidgetItemProvider, laid out in two
 * columns in portrait and three in landscape. A receiver registered in initView and removed in
 * onDestroy listens for the broadcast that comes back through the pin request's PendingIntent, and
 * shows a success toast. Pinning is tried only when the manufacturer is not in
 * specialManufacturers and the launcher supports pin requests.
 */
package com.prisario.music.activity;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.mediaplayer.view.viewpager.SpacingItemDecoration;
import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.WidgetItem;
import com.lb.library.DensityUtils;
import com.lb.library.ScreenUtils;
import com.lb.library.ToastUtil;
import app.intent.ClickThrottle;
import com.lb.library.StatusBarUtil;
import com.lb.library.DrawableUtils;
import com.lb.library.ViewUtils;

import app.theme.Theme;
import app.theme.ThemeManager2;
import app.overlay.ToolbarUtils;
import com.prisario.music.widget.WidgetItemProvider;
import app.dialog.WidgetTipsDialog;

import java.util.List;

import video.player.mediaplayer.hdvideoplayer.R;

public class ActivityWidget extends BaseActivity {

    private RecyclerView recyclerView;
    private WidgetAddReceiver addSuccessReceiver;
    /**
     * Compared case-insensitively by isSpecialManufacturer.
     */
    private final String[] specialManufacturers = new String[]{"xiaomi", "Meizu", "vivo"};

    @Override
    protected int getLayoutId() {
        return R.layout.activity_widget;
    }

    @Override
    protected void initView(View rootView, Bundle savedInstanceState) {
        StatusBarUtil.fitStatusBarSpace(rootView.findViewById(R.id.status_bar_space));
        Toolbar toolbar = rootView.findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.vector_menu_back);
        toolbar.setTitle(R.string.widget);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        toolbar.inflateMenu(R.menu.menu_activity_setting);
        ToolbarUtils.autoSizeTitle(toolbar);

        recyclerView = rootView.findViewById(R.id.recycler_view);
        recyclerView.addItemDecoration(new SpacingItemDecoration(DensityUtils.dp2px(this, 8)));
        // Sets the first column count from the current orientation; onConfigurationChanged updates
        // it later.
        setSpanCount(ScreenUtils.isLandscape(this));
        WidgetAdapter adapter = new WidgetAdapter(getLayoutInflater());
        // Stable ids come from getItemId, which returns the position.
        adapter.setHasStableIds(true);
        recyclerView.setAdapter(adapter);
        adapter.setItems(WidgetItemProvider.getWidgetItems());
        registerAddReceiver(true);
    }

    /**
     * 申请添加小部件
     *
     * @param context 上下文
     * @param cls     小部件类
     * @return 跳系统弹框是否成功
     */
    private boolean requestPinWidget(Context context, Class cls) {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        // Pin requests need API 26 and a launcher that supports them; otherwise this returns false
        // and the caller falls back to the tips dialog.
        if (Build.VERSION.SDK_INT >= 26 && appWidgetManager.isRequestPinAppWidgetSupported()) {

            ComponentName componentName = new ComponentName(context, cls);
            Intent callbackIntent = new Intent(WidgetAddReceiver.ACTION_WIDGET_ADD_SUCCESS);
            // The callback is a broadcast carrying the add-success action that WidgetAddReceiver
            // listens for. FLAG_IMMUTABLE meets the mutability flag that newer Android versions
            // require on PendingIntents.
            PendingIntent widgetCallbackIntent = PendingIntent.getBroadcast(context, 0, callbackIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

            // True only means the request reached the launcher, not that the user accepted it; an
            // actual add is reported by the callback broadcast.
            return appWidgetManager.requestPinAppWidget(componentName, null, widgetCallbackIntent);
        }
        return false;
    }

    /**
     * 知名定制厂商，举例：
     * xiaomi
     * Meizu
     * vivo
     *
     * @return 是否是定制厂商
     */
    private boolean isSpecialManufacturer() {
        String manufacturer = Build.MANUFACTURER;
        // An empty or null manufacturer counts as special, so such devices always get the tips
        // dialog.
        if (TextUtils.isEmpty(manufacturer)) {
            return true;
        }
        for (String s : specialManufacturers) {
            // Both sides are lowercased, so "Xiaomi" or "XIAOMI" matches "xiaomi".
            if (s.toLowerCase().equals(manufacturer.toLowerCase())) {
                return true;
            }
        }
        return false;
    }

    private void registerAddReceiver(boolean register) {
        if (register) {
            addSuccessReceiver = new WidgetAddReceiver();
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(WidgetAddReceiver.ACTION_WIDGET_ADD_SUCCESS);
            // From API 33, receivers registered at runtime must state whether they are exported;
            // this one is registered as not exported.
            if (Build.VERSION.SDK_INT >= 33) {
                registerReceiver(addSuccessReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                registerReceiver(addSuccessReceiver, intentFilter);
            }
        } else if (addSuccessReceiver != null) {
            unregisterReceiver(addSuccessReceiver);
        }
    }

    private static class WidgetAddReceiver extends BroadcastReceiver {
        public static final String ACTION_WIDGET_ADD_SUCCESS = "action_widget_add_success";

        @Override
        public void onReceive(Context context, Intent intent) {
            if (null != intent) {
                String action = intent.getAction();
                // Only the add-success action shows the toast; any other action, or a null one, is
                // ignored.
                if (action != null && action.equals(ACTION_WIDGET_ADD_SUCCESS)) {
                    ToastUtil.show(context, R.string.dlg_add_widget_success,0);
                }
            }
        }
    }


    private void setSpanCount(boolean isLand) {
        // Setting a new layout manager re-lays out the grid: 3 columns in landscape, 2 otherwise.
        recyclerView.setLayoutManager(new GridLayoutManager(this, isLand ? 3 : 2));
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        setSpanCount(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        registerAddReceiver(false);
    }

    private class WidgetAdapter extends RecyclerView.Adapter<WidgetViewHolder> {

        private List<WidgetItem> items;
        private final LayoutInflater inflater;

        WidgetAdapter(LayoutInflater inflater) {
            this.inflater = inflater;
        }

        @Override
        public void onBindViewHolder(WidgetViewHolder holder, int position) {
            // The theme is applied on every bind, so recycled rows also pick up the current theme.
            ThemeManager2.getInstance().applyTheme(holder.itemView);
            holder.bind(items.get(position));
        }

        @Override
        public WidgetViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new WidgetViewHolder(inflater.inflate(R.layout.activity_widget_item, parent, false));
        }

        public void setItems(List<WidgetItem> items) {
            this.items = items;
            notifyDataSetChanged();
        }


        @Override
        public int getItemCount() {
            // items stays null until setItems runs, which initView does right after attaching the
            // adapter.
            return items.size();
        }

        @Override
        public long getItemId(int position) {
            // Positions serve as ids, so an id stays tied to its item only while the list keeps
            // its order.
            return position;
        }

    }

    private class WidgetViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        ImageView image;
        TextView title;
        WidgetItem item;

        WidgetViewHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.widget_image);
            title = itemView.findViewById(R.id.widget_title);
            itemView.setOnClickListener(this);

            Theme theme = ThemeManager2.getInstance().getCurrentTheme();
            // Each row gets a rounded selector with a 6 dp radius, built from a faint white base
            // in dark style or a faint black base otherwise, plus the theme colour.
            int primaryColor = theme.isDarkStyle() ? 0x1affffff : 0x1a000000;
            ViewUtils.setBackground(itemView.findViewById(R.id.widget_item), DrawableUtils.createRoundSelector(primaryColor, theme.getThemeColor(), DensityUtils.dp2px(ActivityWidget.this, 6.0f)));
        }


        public void bind(WidgetItem item) {
            this.item = item;
            image.setImageResource(item.getIconRes());
            title.setText(this.item.getTitle());
        }

        /**
         * For a special manufacturer the || short-circuits, so no pin request is tried and the
         * tips dialog opens directly. Elsewhere the dialog opens only when requestPinWidget
         * returns false.
         */
        @Override
        public void onClick(View v) {

            // ClickThrottle.canClick guards against repeated taps opening several pin requests or
            // dialogs.
            if (ClickThrottle.shouldAcceptClick()) {
                // 非定制厂商、并requestPinWidget请求成功时，不显示引导提示框
                if (isSpecialManufacturer() || !requestPinWidget(ActivityWidget.this, item.getWidgetClass())) {
                    (new WidgetTipsDialog()).show(getSupportFragmentManager(), null);
                }
            }
        }
    }
}
