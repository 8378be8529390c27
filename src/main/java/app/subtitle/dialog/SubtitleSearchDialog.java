/*
 * Shows subtitle search results passed in through the arguments as a single-choice list and starts
 * the download of the chosen entry. selectedSubtitle is shared by every row holder: a row click
 * stores its SubtitleInfo there and rebinds all rows, so only the match shows as selected. Confirm
 * closes this dialog, adds a SubtitleProgressDialog for the same request and entry, starts
 * SubtitleTasks.downloadSubtitle into the subtitle directory and shows a progress message on the
 * top activity. Each dismissal resumes audio playback when the host VideoPlayActivity is in
 * audio-only mode.
 */
package app.subtitle.dialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.format.Formatter;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.widget.ImageViewCompat;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.music.activity.base.BaseDialog;
import com.prisario.mediaplayer.player.module.AudioController;
import com.prisario.mediaplayer.subtitle.download.SubtitleInfo;
import com.prisario.mediaplayer.subtitle.download.SubtitleRequest;
import com.prisario.mediaplayer.subtitle.download.SubtitleTasks;
import com.prisario.music.activity.video.VideoPlayActivity;
import com.lb.library.ApplicationHolder;
import com.lb.library.ListUtil;
import com.lb.library.ScreenUtils;
import com.lb.library.SelectorUtils;
import com.lb.library.ToastUtil;
import com.lb.library.progress.ProgressDialogs;
import app.overlay.StorageDirs;
import app.theme.Theme;
import app.theme.ThemeManager2;

import java.util.ArrayList;
import java.util.List;

import video.player.mediaplayer.hdvideoplayer.R;

public class SubtitleSearchDialog extends BaseDialog implements View.OnClickListener {

    private List<SubtitleInfo> subtitleList;
    private SearchResultAdapter resultAdapter;
    /**
     * Null until a row is clicked; confirm refuses to proceed while it is null.
     */
    private SubtitleInfo selectedSubtitle;  // 选中字幕
    private SubtitleRequest request;

    public static SubtitleSearchDialog newInstance(SubtitleRequest request, ArrayList<SubtitleInfo> subtitleList) {
        SubtitleSearchDialog dialog = new SubtitleSearchDialog();
        Bundle bundle = new Bundle();
        bundle.putParcelable("request", request);
        bundle.putParcelableArrayList("list", subtitleList);
        dialog.setArguments(bundle);
        return dialog;
    }

    @Override
    protected int getDialogHeight(Configuration configuration) {
        // Reads resultAdapter, so onCreateView must have run first. With fewer than 5 results the
        // dialog wraps its content; from 5 up it takes 80% of the screen height, for example 1536
        // px on a 1920 px screen.
        return resultAdapter.getItemCount() < 5 ? ViewGroup.LayoutParams.WRAP_CONTENT : (int) (ScreenUtils.getScreenHeight(activity) * 0.8f);
    }

    /**
     * Takes the activity explicitly because the caller has already dismissed this dialog and
     * passes the top activity instead.
     */
    public void showMessage(Activity context, String message) {
        ProgressDialogs.show(context, message);
    }

    @Override
    public boolean applyTheme(Theme theme, Object tag, View view) {
        if ("dialogView".equals(tag) && view instanceof TextView) {
            TextView textView = (TextView) view;
            textView.setTextColor(theme.getPrimaryTextColor());
            return true;
        }
        return super.applyTheme(theme, tag, view);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.subtitle_cancel:
                dismissAllowingStateLoss();
                break;
            case R.id.subtitle_confirm:
                // Order matters here. This dialog is dismissed first, and the progress dialog is
                // added with a commit that tolerates an already saved activity state. Only then
                // does the download start and the message appear.
                if (selectedSubtitle != null) {
                    dismissAllowingStateLoss();
                    SubtitleProgressDialog subtitleProgressDialog = SubtitleProgressDialog.newInstance(request,selectedSubtitle);
                    FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
                    transaction.add(subtitleProgressDialog, null);
                    transaction.commitAllowingStateLoss();
                    SubtitleTasks.downloadSubtitle(request, selectedSubtitle, StorageDirs.getSubtitleDir());
                    showMessage(ApplicationHolder.getInstance().getTopActivity(), getString(R.string.subtitle_downloading));
                } else {
                    ToastUtil.show(activity, R.string.select_videos_is_blank);
                }
                break;
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Both arguments come from newInstance, and the list is read before the adapter is created
        // because getItemCount and onBindViewHolder read subtitleList.
        subtitleList = getArguments().getParcelableArrayList("list");
        request = getArguments().getParcelable("request");
        View view = inflater.inflate(R.layout.dialog_subtitle_search_result, null);
        RecyclerView recyclerView = view.findViewById(R.id.subtitle_search_recycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false));
        recyclerView.setAdapter(resultAdapter = new SearchResultAdapter(inflater));
        view.findViewById(R.id.subtitle_cancel).setOnClickListener(this);
        view.findViewById(R.id.subtitle_confirm).setOnClickListener(this);
        ThemeManager2.getInstance().applyTheme(view, this);
        return view;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Runs on every dismissal, so playback resumes after confirm as well as after cancel.
        super.onDismiss(dialog);
        if (activity instanceof VideoPlayActivity) {
            if (((VideoPlayActivity) activity).isAudioOnly())
                AudioController.getInstance().startPlayback();
        }
    }

    /**
     * Row that shows one SubtitleInfo and selects it on click; theme colors are read once, when
     * the holder is created.
     */
    private class SearchResultHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private TextView nameView;
        private ImageView selectView;
        private SubtitleInfo subtitleInfo;

        public SearchResultHolder(View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.search_result_item_name);
            selectView = itemView.findViewById(R.id.search_result_item_select);
            itemView.setOnClickListener(this);
            Theme theme = ThemeManager2.getInstance().getCurrentTheme();
            nameView.setTextColor(theme.getPrimaryTextColor());
            // The selector icon's tint list is built from the primary text and theme colors and
            // follows the view's state, which updateSelected flips.
            ImageViewCompat.setImageTintList(selectView, SelectorUtils.createColorStateList(theme.getPrimaryTextColor(), theme.getThemeColor()));
        }

        /**
         * Builds "title language,size" with the part after the title in the primary text color.
         * For title "Movie" and an English 1.2 MB file the text is "Movie English,1.2 MB", and the
         * span covers index 5 to the end. The size text is formatted for the device locale.
         */
        private CharSequence buildInfoText(SubtitleInfo subtitleInfo) {
            String name = subtitleInfo.getTitle();
            String info = " " + subtitleInfo.getLanguageName() + "," + Formatter.formatFileSize(itemView.getContext(), subtitleInfo.getSize());
            String all = name + info;
            SpannableStringBuilder builder = new SpannableStringBuilder(all);
            Theme theme = ThemeManager2.getInstance().getCurrentTheme();
            builder.setSpan(new ForegroundColorSpan(theme.getPrimaryTextColor()), name.length(), all.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            return builder;
        }

        private void updateSelected() {
            // Recomputed on every bind, so a recycled holder never keeps the previous row's
            // selected state.
            selectView.setSelected(ListUtil.isEqual(selectedSubtitle, subtitleInfo));
        }

        public void bind(SubtitleInfo subtitleInfo) {
            this.subtitleInfo = subtitleInfo;
            nameView.setText(buildInfoText(subtitleInfo));
            updateSelected();
        }

        @Override
        public void onClick(View v) {
            // A click on the row that is already selected does nothing. Otherwise every row is
            // notified, the payload falls through to the adapter's default full bind, and each row
            // recomputes its selected state.
            if (!ListUtil.isEqual(selectedSubtitle, subtitleInfo)) {
                selectedSubtitle = subtitleInfo;
                resultAdapter.notifyItemRangeChanged(0, resultAdapter.getItemCount(), "updateState");
            }
        }
    }

    private class SearchResultAdapter extends RecyclerView.Adapter<SearchResultHolder> {
        private LayoutInflater inflater;

        public SearchResultAdapter(LayoutInflater inflater) {
            this.inflater = inflater;
        }

        @Override
        public void onBindViewHolder(SearchResultHolder holder, int position) {
            holder.bind(subtitleList.get(position));
        }

        @Override
        public SearchResultHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = inflater.inflate(R.layout.dialog_subtitle_search_result_item, parent, false);
            return new SearchResultHolder(view);
        }

        @Override
        public int getItemCount() {
            return ListUtil.getSize(subtitleList);
        }
    }

}
