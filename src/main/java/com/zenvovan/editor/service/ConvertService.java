/*
 * Started service that runs one ffmpeg command per start request, taking the command, the output
 * title and the output path from the intent. On success it tells FileUtils about the new file and
 * shows a toast; on failure it logs the output and deletes whatever was written. Each request
 * stops itself by its own start id when its command finishes or cannot start.
 */
package com.zenvovan.editor.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.widget.Toast;

import com.github.hiteshsondhi88.libffmpeg.FFmpeg;
import com.github.hiteshsondhi88.libffmpeg.FFmpegExecuteResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegCommandAlreadyRunningException;
import com.zenvovan.editor.utils.FileUtils;
import com.zenvovan.editor.utils.Logger;

import java.io.File;

import videocut.trim.mixer.R;

/**
 * Runs the ffmpeg command it is started with through the runner; a new file is registered with
 * the media store, a failed one is removed.
 */
public class ConvertService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent or any other action does nothing; START_NOT_STICKY keeps the system from
        // restarting the service later with a null intent.
        if (intent == null || !"action_start_convert".equals(intent.getAction())) return START_NOT_STICKY;
        String[] command = intent.getStringArrayExtra("extra_command_execute");
        String title = intent.getStringExtra("extra_video_title");
        String newPath = intent.getStringExtra("extra_new_video_path");
        try {
            FFmpeg.getInstance(this).execute(command, new FFmpegExecuteResponseHandler() {
                @Override
                public void onStart() {
                }

                @Override
                public void onProgress(String line) {
                    Logger.log(line);
                }

                @Override
                public void onSuccess(String output) {
                    FileUtils.notifyFileCreated(ConvertService.this, title, newPath);
                    Toast.makeText(ConvertService.this, getString(R.string.create_file) + title, Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onFailure(String output) {
                    Logger.log(output);
                    // Removes any partial output so that a failed export leaves no broken file
                    // behind.
                    new File(newPath).delete();
                    Toast.makeText(ConvertService.this, getString(R.string.can_not_create_file), Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onFinish() {
                    // stopSelf with this start id stops the service only if no newer start request
                    // has arrived since.
                    stopSelf(startId);
                }
            });
        } catch (FFmpegCommandAlreadyRunningException e) {
            Toast.makeText(this, getString(R.string.can_not_create_file), Toast.LENGTH_SHORT).show();
            stopSelf(startId);
        }
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
