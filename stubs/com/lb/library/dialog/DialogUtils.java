package com.lb.library.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.List;

/**
 * Alert, option and list dialogs described by {@link Params}, and dismissing of the shown dialogs.
 * Buttons and items with a listener leave dismissing to that listener; without one they dismiss.
 */
public class DialogUtils {

    private static final int TITLE_COLOR = 0xDE000000;
    private static final int MESSAGE_COLOR = 0x8A000000;
    private static final int BUTTON_COLOR = 0xFF4995F3;

    public static Dialog show(Activity activity, Params params) {
        Dialog dialog = createDialog(activity, params);
        dialog.show();
        return dialog;
    }

    public static Dialog createDialog(Activity activity, Params params) {
        return new ParamsDialog(activity, params);
    }

    public static void dismiss(Activity activity, CommenBaseParams params) {
        CommenBaseDialog.dismiss(params.getTag(activity));
    }

    public static void dismiss(Activity activity) {
        CommenBaseDialog.dismissOwnedBy(activity);
    }

    public static void dismissAll() {
        CommenBaseDialog.dismissOwnedBy(null);
    }

    public static class Params extends CommenBaseParams {
        public String title;
        public CharSequence message;
        public View contentView;
        public List<String> items;
        public int checkedIndex = -1;
        /** Check mark drawable of the single-choice items, 0 for the platform's. */
        public int checkIcon;
        public AdapterView.OnItemClickListener itemClickListener;
        public String positiveText;
        public String negativeText;
        public DialogInterface.OnClickListener positiveListener;
        public DialogInterface.OnClickListener negativeListener;
        /** Text colours of the buttons, 0 for the default. */
        public int positiveButtonColor;
        public int negativeButtonColor;
        public DialogInterface.OnDismissListener dismissListener;
        public DialogInterface.OnKeyListener onKeyListener;
        /** Soft input mode of the window (WindowManager.LayoutParams.SOFT_INPUT_*), 0 for none. */
        public int flags;
        public int backgroundColor = Color.WHITE;
        /** Gap in px between the dialog and the left/right and top/bottom screen edges. */
        public int horizontalMargin;
        public int verticalMargin;

        public static Params create(Activity activity) {
            Params params = new Params();
            DisplayMetrics dm = activity.getResources().getDisplayMetrics();
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            params.horizontalMargin = dp(dm, 32);
            params.verticalMargin = dp(dm, 24);
            params.paddingLeft = params.paddingRight = dp(dm, 24);
            params.paddingTop = dp(dm, 20);
            params.paddingBottom = dp(dm, 8);
            params.contentVerticalPadding = dp(dm, 12);
            GradientDrawable background = new GradientDrawable();
            background.setColor(Color.WHITE);
            background.setCornerRadius(dp(dm, 8));
            params.background = background;
            return params;
        }
    }

    static int dp(DisplayMetrics dm, float dp) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, dm));
    }

    private static class ParamsDialog extends CommenBaseDialog {

        ParamsDialog(Activity activity, final Params params) {
            super(activity, params);
            setOnDismissListener(params.dismissListener);
            setOnKeyListener(params.onKeyListener);
            Window window = getWindow();
            if (window != null) {
                window.getDecorView().setPadding(params.horizontalMargin, params.verticalMargin,
                        params.horizontalMargin, params.verticalMargin);
                if (params.flags != 0) {
                    window.setSoftInputMode(params.flags);
                }
            }
        }

        @Override
        protected View onCreateView(Context context, CommenBaseParams baseParams) {
            final Params params = (Params) baseParams;
            DisplayMetrics dm = context.getResources().getDisplayMetrics();
            LinearLayout layout = new LinearLayout(context);
            layout.setOrientation(LinearLayout.VERTICAL);
            layout.setBackground(params.background != null ? params.background : new ColorDrawable(params.backgroundColor));
            layout.setPadding(params.paddingLeft, params.paddingTop, params.paddingRight, params.paddingBottom);

            if (params.title != null) {
                TextView title = new TextView(context);
                title.setText(params.title);
                title.setTextColor(TITLE_COLOR);
                title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
                title.setTypeface(Typeface.DEFAULT_BOLD);
                title.setPadding(0, 0, 0, params.contentVerticalPadding);
                layout.addView(title, new LinearLayout.LayoutParams(-1, -2));
            }
            if (params.message != null) {
                TextView message = new TextView(context);
                message.setText(params.message);
                message.setTextColor(MESSAGE_COLOR);
                message.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
                ScrollView scroll = new ScrollView(context);
                scroll.addView(message);
                scroll.setPadding(0, 0, 0, params.contentVerticalPadding);
                layout.addView(scroll, new LinearLayout.LayoutParams(-1, -2));
            }
            if (params.contentView != null) {
                if (params.contentView.getParent() instanceof ViewGroup) {
                    ((ViewGroup) params.contentView.getParent()).removeView(params.contentView);
                }
                layout.addView(params.contentView, new LinearLayout.LayoutParams(-1, -2));
            }
            if (params.items != null) {
                layout.addView(createList(context, params), new LinearLayout.LayoutParams(-1, -2));
            }
            if (params.positiveText != null || params.negativeText != null) {
                LinearLayout buttons = new LinearLayout(context);
                buttons.setOrientation(LinearLayout.HORIZONTAL);
                buttons.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
                if (params.negativeText != null) {
                    buttons.addView(createButton(context, dm, params, params.negativeText,
                            params.negativeListener, DialogInterface.BUTTON_NEGATIVE));
                }
                if (params.positiveText != null) {
                    buttons.addView(createButton(context, dm, params, params.positiveText,
                            params.positiveListener, DialogInterface.BUTTON_POSITIVE));
                }
                layout.addView(buttons, new LinearLayout.LayoutParams(-1, dp(dm, 52)));
            }
            return layout;
        }

        private View createList(Context context, final Params params) {
            ListView list = new ListView(context);
            list.setDivider(null);
            int itemLayout = params.checkedIndex >= 0 ? android.R.layout.simple_list_item_single_choice
                    : android.R.layout.simple_list_item_1;
            list.setAdapter(new ArrayAdapter<String>(context, itemLayout, params.items) {
                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    TextView view = (TextView) super.getView(position, convertView, parent);
                    view.setTextColor(TITLE_COLOR);
                    if (params.checkIcon != 0 && view instanceof CheckedTextView) {
                        ((CheckedTextView) view).setCheckMarkDrawable(params.checkIcon);
                    }
                    return view;
                }
            });
            if (params.checkedIndex >= 0) {
                list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
                list.setItemChecked(params.checkedIndex, true);
            }
            list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    if (params.itemClickListener != null) {
                        params.itemClickListener.onItemClick(parent, view, position, id);
                    } else {
                        dismiss();
                    }
                }
            });
            return list;
        }

        private View createButton(Context context, DisplayMetrics dm, Params params, String text,
                                  final DialogInterface.OnClickListener listener, final int which) {
            TextView button = new TextView(context);
            button.setText(text);
            int color = which == DialogInterface.BUTTON_POSITIVE ? params.positiveButtonColor : params.negativeButtonColor;
            button.setTextColor(color != 0 ? color : BUTTON_COLOR);
            button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            button.setTypeface(Typeface.DEFAULT_BOLD);
            button.setGravity(Gravity.CENTER);
            button.setMinWidth(dp(dm, 64));
            button.setPadding(dp(dm, 12), 0, dp(dm, 12), 0);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onClick(ParamsDialog.this, which);
                    } else {
                        dismiss();
                    }
                }
            });
            button.setLayoutParams(new LinearLayout.LayoutParams(-2, -1));
            return button;
        }
    }
}
