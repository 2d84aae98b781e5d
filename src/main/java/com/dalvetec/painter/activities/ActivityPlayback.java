/*
 * Plays recorded drawing segments one after another and lets the user export them as a single
 * video. onCreate keeps only segments that are not corrupted and have a positive duration. It
 * shows them in a horizontal thumbnail strip and loads the first into the VideoView, which starts
 * itself once prepared. The segments list and currentSegment are shared by the play button, the
 * completion listener, the thumbnail adapter and both background tasks. Segments marked ignore are
 * skipped whenever the code moves forward to a new clip. ProcessVideosTask fills in thumbnails in
 * the background, and CreatePlaybackTask builds the export file and then opens the share chooser.
 */
package com.dalvetec.painter.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.VideoView;

import com.dalvetec.infinitestudio.CustomDialog;
import com.dalvetec.infinitestudio.FileManager;
import com.dalvetec.infinitestudio.Main;
import com.dalvetec.infinitestudio.MenuOption;
import com.dalvetec.infinitestudio.Strings;
import com.dalvetec.infinitestudio.activities.ActivityMaster;
import com.dalvetec.infinitestudio.color.ColorUtils;
import com.dalvetec.infinitestudio.ui.ThemeManager;
import com.dalvetec.infinitestudio.ui.UIManager;
import com.dalvetec.painter.PlaybackManager;
import com.dalvetec.painter.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ActivityPlayback extends ActivityMaster {

    RecyclerView recyclerView;
    VideoView videoView;
    ImageView playPause;

    /**
     * Index into segments of the clip loaded in the VideoView. The adapter compares it with each
     * row's position to draw the highlight border.
     */
    int currentSegment = 0;

    /**
     * The adapter gets this same list instance, so segments added in onCreate and later ignore
     * toggles appear in the strip without any copying.
     */
    List<PlaybackManager.PlaybackSegment> segments = new ArrayList<PlaybackManager.PlaybackSegment>();
    ThumbAdapter adapter = new ThumbAdapter(segments);

    protected String getTitleText() {
        return Strings.get(R.string.playback);
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        List<String> files = PlaybackManager.getVideoList();

        for (String file : files) {
            PlaybackManager.PlaybackSegment segment = new PlaybackManager.PlaybackSegment(file);
            // Corrupted or zero-length segments are left out, so every index used later refers to
            // a playable file.
            if (!segment.corrupted && Integer.valueOf(segment.duration) > 0)
                segments.add(segment);
        }

        // Theme background at alpha 200 out of 255, used as the strip's backdrop.
        int bgHighlight = ColorUtils.getTransparentColor(ThemeManager.getBackgroundColor(), 200);

        ImageView shareButton = new ImageView(this);
        UIManager.setPressAction(shareButton);
        shareButton.setImageResource(R.drawable.export);
        shareButton.setOnClickListener(
            new View.OnClickListener() {
                public void onClick(View view) {
                    // Posting defers building the dialog to a later pass of the UI thread, after
                    // the click has been handled.
                    view.post(new Runnable() {
                        public void run() {
                            List<MenuOption> options = new ArrayList<MenuOption>();
                            final CustomDialog d = new CustomDialog(ActivityPlayback.this);
                            // Each option runs CreatePlaybackTask with a target length in seconds
                            // on the thread pool. It passes the full segments list, so the ignore
                            // flags travel with it to PlaybackManager.createPlayback.
                            options.add(
                                    new MenuOption("15s", 0) {
                                        public void onClicked() {
                                            CreatePlaybackTask task = new CreatePlaybackTask(segments, 15);
                                            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                                            d.dismiss();
                                        }
                                    }
                            );
                            options.add(
                                    new MenuOption("30s", 0) {
                                        public void onClicked() {
                                            CreatePlaybackTask task = new CreatePlaybackTask(segments, 30);
                                            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                                            d.dismiss();
                                        }
                                    }
                            );
                            options.add(
                                    new MenuOption("60s", 0) {
                                        public void onClicked() {
                                            CreatePlaybackTask task = new CreatePlaybackTask(segments, 60);
                                            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                                            d.dismiss();
                                        }
                                    }
                            );
                            options.add(
                                    new MenuOption(Strings.get(R.string.original), 0) {
                                        public void onClicked() {
                                            // -1 keeps the original length
                                            CreatePlaybackTask task = new CreatePlaybackTask(segments, -1);
                                            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                                            d.dismiss();
                                        }
                                    }
                            );
                            d.show();
                            d.setOptions(options);
                        }
                    });
                }
            }
        );
        shareButton.setColorFilter(ThemeManager.getTopBarIconColor());

        playPause = new ImageView(this);
        UIManager.setPressAction(playPause);
        playPause.setImageResource(R.drawable.pause);
        // While paused, a tap searches forward from currentSegment for the first clip not marked
        // ignore and reloads that path. The prepared listener then starts it, so the clip plays
        // from its beginning. While playing, a tap only pauses.
        playPause.setOnClickListener(
            new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!videoView.isPlaying()) {
                        // Prevents the segments.get call below from running on an empty list.
                        if (segments.isEmpty()) return;
                        // Example: with [A, B ignored, C] and currentSegment 1, the loop picks 2.
                        // If every clip from currentSegment onward is ignored, currentSegment is
                        // left unchanged and that clip is loaded anyway.
                        for (int i = currentSegment; i < segments.size(); i ++) {
                            PlaybackManager.PlaybackSegment seg = segments.get(i);
                            if (!seg.ignore) {
                                currentSegment = i;
                                break;
                            }
                        }
                        videoView.setVideoPath(segments.get(currentSegment).filePath);
                        updatePlayPause(true);
                    } else {
                        videoView.pause();
                        updatePlayPause(false);
                    }
                }
            }
        );
        playPause.setColorFilter(ThemeManager.getTopBarIconColor());

        // Both title bar buttons are square, sized from the shared button dimension.
        int dimen = (int)getResources().getDimension(R.dimen.button_size);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(dimen, dimen);
        ViewGroup barContent = (ViewGroup)findViewById(R.id.title_bar_content);
        // Replaces whatever the base layout put in the title bar with the play/pause and share
        // buttons, in that order.
        barContent.removeAllViews();
        barContent.addView(playPause, params);
        barContent.addView(shareButton, params);

        recyclerView = (RecyclerView)findViewById(R.id.recycler_view);
        recyclerView.setBackgroundColor(bgHighlight);
        final LinearLayoutManager manager = new LinearLayoutManager(this);
        manager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(manager);
        recyclerView.setAdapter(adapter);

        // Mouse wheel scrolls the thumbnail strip horizontally
        recyclerView.setOnGenericMotionListener(new View.OnGenericMotionListener() {
            @Override
            public boolean onGenericMotion(View v, MotionEvent event) {
                if ( event.getToolType(0) == MotionEvent.TOOL_TYPE_MOUSE &&
                        event.getAction() == MotionEvent.ACTION_SCROLL ) {
                    float l_movement = event.getAxisValue(MotionEvent.AXIS_VSCROLL) * 32f;
                    recyclerView.scrollBy((int)l_movement, 0);
                }
                return true;
            }
        });

        videoView = (VideoView)findViewById(R.id.video_view);
        // Every setVideoPath call in this class relies on this listener to begin playback
        // automatically.
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                videoView.start();
            }
        });

        // The first segment is loaded straight away, ignored or not. The completion listener is
        // installed only when there is something to play.
        if (!segments.isEmpty()) {
            videoView.setVideoPath(segments.get(0).filePath);
            videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    // Moves to the next clip after currentSegment that is not ignored. If there is
                    // none, currentSegment equals prev and nothing is loaded, so playback stops on
                    // the last clip. Otherwise both affected thumbnails are rebound to move the
                    // border, and the strip is scrolled to the new clip.
                    int prev = currentSegment;
                    for (int i = currentSegment + 1; i < segments.size(); i ++) {
                        PlaybackManager.PlaybackSegment seg = segments.get(i);
                        if (!seg.ignore) {
                            currentSegment = i;
                            break;
                        }
                    }
                    if (currentSegment != prev) {
                        adapter.notifyItemChanged(prev);
                        adapter.notifyItemChanged(currentSegment);
                        videoView.setVideoPath(segments.get(currentSegment).filePath);
                        manager.scrollToPosition(currentSegment);
                    }
                }
            });
        }

        // Thumbnails load after the adapter is attached, so each row can be refreshed as its image
        // arrives.
        ProcessVideosTask processTask = new ProcessVideosTask(segments);
        processTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * onResume also runs right after onCreate, which matches the pause icon to the automatic
     * start. onPause hides the VideoView, and this makes it visible again.
     */
    protected void onResume() {
        super.onResume();
        videoView.resume();
        updatePlayPause(true);
        videoView.setVisibility(View.VISIBLE);
    }

    protected void onPause() {
        super.onPause();
        videoView.pause();
        updatePlayPause(false);
        videoView.setVisibility(View.GONE);
    }

    /**
     * The icon shows the action a tap will take: pause while playing, play while stopped.
     */
    private void updatePlayPause(boolean isPlaying) {
        if (isPlaying) playPause.setImageResource(R.drawable.pause);
        else playPause.setImageResource(R.drawable.play);
    }

    @Override
    protected int getMainContent() {
        return R.layout.activity_playback;
    }

    /**
     * Keeps the inflated row and its preview image. onBindViewHolder looks up the other child
     * views by id on every bind.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        private View view;
        public ImageView imageView;

        public ViewHolder(View view) {
            super(view);
            this.view = view;
            imageView = (ImageView)view.findViewById(R.id.preview);
        }

        public View getView() {
            return view;
        }

    }

    private class ThumbAdapter extends RecyclerView.Adapter<ViewHolder> {

        private List<PlaybackManager.PlaybackSegment> segments;

        public ThumbAdapter(List<PlaybackManager.PlaybackSegment> segments) {
            this.segments = segments;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View lLayout = getLayoutInflater().inflate(R.layout.thumb_playback, parent, false);
            return new ViewHolder(lLayout);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, final int position) {
            final View view = holder.getView();
            // segment.thumb is filled in by ProcessVideosTask. Rows bound before that are rebound
            // when the task notifies their index.
            final PlaybackManager.PlaybackSegment segment = segments.get(position);

            View selectedBorder = view.findViewById(R.id.selected_border);
            View lockStripes = view.findViewById(R.id.ref_lock_stripes);
            ImageView imageView = (ImageView)view.findViewById(R.id.ref_image);
            View refOverButton = view.findViewById(R.id.ref_over_button);

            imageView.setImageBitmap(segment.thumb);

            UIManager.setPressAction(refOverButton);
            refOverButton.setOnClickListener(
                    new View.OnClickListener() {
                        public void onClick(View view) {
                            // A tap makes the tapped position current, then moves forward past
                            // ignored clips. For example, tapping an ignored clip at 3 with a
                            // playable clip at 4 plays 4. Both the old and the new rows are
                            // rebound so only one border is highlighted.
                            int prev = currentSegment;
                            currentSegment = position;
                            for (int i = currentSegment; i < segments.size(); i ++) {
                                PlaybackManager.PlaybackSegment seg = segments.get(i);
                                if (!seg.ignore) {
                                    currentSegment = i;
                                    break;
                                }
                            }
                            adapter.notifyItemChanged(prev);
                            adapter.notifyItemChanged(currentSegment);
                            videoView.setVideoPath(segments.get(currentSegment).filePath);
                            updatePlayPause(true);
                        }
                    }
            );

            // Long press toggles whether the segment is skipped
            refOverButton.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    // A long press flips the skip flag and rebinds only this row, which redraws
                    // its stripes and dimming. It returns true so the long press does not also
                    // trigger a click.
                    segment.ignore = !segment.ignore;
                    adapter.notifyItemChanged(position);
                    return true;
                }
            });

            // Ignored segments show stripes and a thumbnail at 25% opacity.
            if (segment.ignore) {
                lockStripes.setVisibility(View.VISIBLE);
                imageView.setAlpha(0.25f);
            } else {
                lockStripes.setVisibility(View.GONE);
                imageView.setAlpha(1f);
            }

            if (currentSegment == position) {
                selectedBorder.setBackgroundColor(Main.res.getColor(R.color.highlight));
            } else {
                selectedBorder.setBackgroundColor(Color.DKGRAY);
            }
        }

        @Override
        public int getItemCount() {
            return segments.size();
        }
    }

    /**
     * Loads each thumbnail in order on a background thread. The index is copied into a final local
     * so the posted Runnable can capture it, and the adapter is notified on the UI thread through
     * recyclerView.post.
     */
    private class ProcessVideosTask extends AsyncTask<int[], Void, Void> {

        List<PlaybackManager.PlaybackSegment> segments;

        ProcessVideosTask(List<PlaybackManager.PlaybackSegment> segments) {
            this.segments = segments;
        }

        @Override
        protected Void doInBackground(int[]... params) {
            for (int index = 0; index < segments.size(); index ++) {
                segments.get(index).loadThumb();
                final int idx = index;
                recyclerView.post(new Runnable() {
                    @Override
                    public void run() {
                        adapter.notifyItemChanged(idx);
                    }
                });
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void nothing) {

        }
    }

    /**
     * Builds the export video off the UI thread behind a progress dialog, then shares the file. A
     * duration of -1 keeps the original length, and other values are passed to PlaybackManager as
     * given.
     */
    private class CreatePlaybackTask extends AsyncTask<Void, Void, Void> {

        ProgressDialog dialog;

        List<PlaybackManager.PlaybackSegment> segments;
        int duration;

        CreatePlaybackTask(List<PlaybackManager.PlaybackSegment> segments, int duration) {
            this.segments = segments;
            this.duration = duration;
        }

        @Override
        protected void onPreExecute() {
            // The arguments request an indeterminate dialog with no title that cannot be
            // cancelled, so the user waits until onPostExecute dismisses it.
            dialog = ProgressDialog.show(
                    ActivityPlayback.this,
                    null,
                    Strings.get(R.string.please_wait),
                    true,
                    false
            );
            dialog.show();
        }

        @Override
        protected Void doInBackground(Void... params) {
            PlaybackManager.createPlayback(segments, duration);
            return null;
        }

        @Override
        protected void onPostExecute(Void nothing) {

            if (dialog.isShowing())
                dialog.dismiss();

            // This path must match where PlaybackManager.createPlayback writes its output:
            // playback.mp4 in the playback folder under the temp project path.
            final String filePath = FileManager.getFilePath(
                    FileManager.getTempProjectPath() + File.separator + "playback"
                    ,"playback.mp4");

            Intent share = new Intent(Intent.ACTION_SEND);
            share.setType("video/*");
            share.putExtra(Intent.EXTRA_TEXT, "#infinitepainter");
            // The file is shared as a FileProvider content URI, which lets the receiving app read
            // it without direct file access.
            share.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(ActivityPlayback.this,
                    "com.toolsfield.tillpainter.provider", new File(filePath)));
            share.addFlags(524288);

            startActivity(Intent.createChooser(share, Strings.get(R.string.share)));
        }

    }
}
