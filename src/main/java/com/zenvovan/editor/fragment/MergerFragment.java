/*
 * Joins the videos passed in the "list_video" argument into one mp4, in the order the user leaves
 * them after dragging. initViews shows the list with a drag helper. The adapter reports drags
 * through onDragStart and the new order through onListChanged, which replaces the videos field. On
 * export, probeAudio runs one ffmpeg "-i" probe per part, one part at a time, and records whether
 * that part has sound. Once every part has a flag, buildCommand builds the filter graph and
 * startConvert runs it. The probes are chained through onFinish, so the next probe starts only
 * after the previous one has ended.
 */
package com.zenvovan.editor.fragment;

import android.os.Bundle;
import android.widget.Toast;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.github.hiteshsondhi88.libffmpeg.FFmpeg;
import com.github.hiteshsondhi88.libffmpeg.FFmpegExecuteResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegCommandAlreadyRunningException;
import com.zenvovan.editor.adapter.ItemTouchCallback;
import com.zenvovan.editor.adapter.SortAudioAdapter;
import com.zenvovan.editor.listener.SortChangeListener;
import com.zenvovan.editor.model.VideoModel;
import com.zenvovan.editor.utils.ActivityUtils;

import java.util.ArrayList;
import java.util.List;

import videocut.trim.mixer.R;

public class MergerFragment extends ExportFragment implements SortAudioAdapter.SortDragListener, SortChangeListener {
    private List<VideoModel> videos;
    private ItemTouchHelper touchHelper;

    public MergerFragment() {
        super("Merger");
    }

    public static MergerFragment newInstance(Bundle bundle) {
        MergerFragment fragment = new MergerFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * The chosen videos in a list that the iv_sort handles reorder; they are joined in that order.
     */
    @Override
    public void initViews() {
        // The adapter is handed this same list, and reorders arrive back through onListChanged.
        videos = getArguments().getParcelableArrayList("list_video");
        SortAudioAdapter adapter = new SortAudioAdapter(videos, getContext(), this, this);
        RecyclerView recyclerView = findViewById(R.id.rv_video);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(adapter);
        // The helper is kept in a field because onDragStart must call startDrag on it when a sort
        // handle is touched.
        touchHelper = new ItemTouchHelper(new ItemTouchCallback(adapter));
        touchHelper.attachToRecyclerView(recyclerView);
        setupSave(getString(R.string.merger));
    }

    @Override
    public void onDragStart(RecyclerView.ViewHolder holder) {
        touchHelper.startDrag(holder);
    }

    @Override
    public void onListChanged(List<VideoModel> videos) {
        // Only the reference is replaced; export later takes a copy of whatever list is held at
        // that moment.
        this.videos = videos;
    }

    @Override
    protected String getOutputExtension() {
        return ".mp4";
    }

    /**
     * Each video is probed for a sound stream first, so that silent ones get silence of their
     * length and every part can be scaled to one size and joined.
     */
    @Override
    protected void export(String fileName, String outputPath) {
        // The copy keeps the parts fixed while the probes run. hasAudio starts empty, and its size
        // is always the index of the next part to probe.
        probeAudio(new ArrayList<>(videos), new ArrayList<>(), fileName, outputPath);
    }

    private void probeAudio(List<VideoModel> parts, List<Boolean> hasAudio, String fileName, String outputPath) {
        // The chain ends here. For example, with 3 parts, the third onFinish makes the size 3 and
        // the command is built.
        if (hasAudio.size() == parts.size()) {
            startConvert(buildCommand(parts, hasAudio, outputPath), fileName, outputPath, getArguments().getLong("duration_video_merger"));
            return;
        }
        try {
            // Only an input and no output is given, so ffmpeg prints the stream info. The handler
            // keeps that text whether it arrives through onFailure or onSuccess.
            FFmpeg.getInstance(getContext()).execute(new String[]{"-i", parts.get(hasAudio.size()).getPath()}, new FFmpegExecuteResponseHandler() {
                private String output = "";

                @Override
                public void onFailure(String s) {
                    output = s;
                }

                @Override
                public void onSuccess(String s) {
                    output = s;
                }

                @Override
                public void onFinish() {
                    // A part counts as having sound when parseAudioCodec finds a codec in the
                    // probe text. The next recursive call then probes the following part.
                    hasAudio.add(!ActivityUtils.parseAudioCodec(output).isEmpty());
                    probeAudio(parts, hasAudio, fileName, outputPath);
                }

                @Override
                public void onStart() {
                }

                @Override
                public void onProgress(String s) {
                }
            });
        } catch (FFmpegCommandAlreadyRunningException e) {
            // If another command is already running, the chain stops here and no conversion
            // starts.
            e.printStackTrace();
            Toast.makeText(getContext(), getString(R.string.command_running), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * For 2 parts the result is "-i p0 -i p1 -filter_complex
     * ...[v0][a0][v1][a1]concat=n=2:v=1:a=1[v][a] -map [v] -map [a] out". The concat filter needs
     * every input to have the same size, rate and format, so each part is normalised first.
     */
    private static String[] buildCommand(List<VideoModel> parts, List<Boolean> hasAudio, String outputPath) {
        List<String> command = new ArrayList<>();
        StringBuilder filter = new StringBuilder();
        StringBuilder concat = new StringBuilder();
        for (int i = 0; i < parts.size(); i++) {
            command.add("-i");
            command.add(parts.get(i).getPath());
            // Each video is scaled to fit inside 640x360 with its aspect kept, then padded and
            // centred to exactly 640x360, with square pixels, 25 fps and yuv420p.
            filter.append("[").append(i).append(":v]scale=640:360:force_original_aspect_ratio=decrease,"
                    + "pad=640:360:(ow-iw)/2:(oh-ih)/2,setsar=1,fps=25,format=yuv420p[v").append(i).append("];");
            if (hasAudio.get(i)) {
                // Audio is resampled to 44100 Hz stereo so that it matches the generated silence.
                filter.append("[").append(i).append(":a]aformat=sample_rates=44100:channel_layouts=stereo[a").append(i).append("];");
            } else {
                // The duration is parsed as milliseconds. For example, "12500" becomes 12.5
                // seconds of silence, so the video and audio of that part stay the same length.
                filter.append("anullsrc=r=44100:cl=stereo,atrim=duration=")
                        .append(Long.parseLong(parts.get(i).getDuration()) / 1000.0).append("[a").append(i).append("];");
            }
            // concat takes its inputs as video/audio pairs in part order, which is how the output
            // follows the list order.
            concat.append("[v").append(i).append("][a").append(i).append("]");
        }
        filter.append(concat).append("concat=n=").append(parts.size()).append(":v=1:a=1[v][a]");
        command.add("-filter_complex");
        command.add(filter.toString());
        command.add("-map");
        command.add("[v]");
        command.add("-map");
        command.add("[a]");
        command.add(outputPath);
        return command.toArray(new String[0]);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_merger;
    }
}
