/*
 * Reads the video's Uri, name and PID from the starting intent and chooses a source: with no name
 * it plays the Uri directly; with a name it plays the local file, or first downloads it through
 * NetworkAdapter. Both paths end in playVideo, which sets the VideoView's Uri and starts it, with
 * the MediaController attached in onCreate.
 */
package com.branerix.ln.servicerequests.activities;

import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.widget.MediaController;
import android.widget.VideoView;

import com.branerix.ln.servicerequests.R;
import com.branerix.ln.servicerequests.httphelper.NetworkAdapter;
import com.branerix.ln.servicerequests.httphelper.OnNetworkResponse;
import com.branerix.ln.servicerequests.httphelper.ResponseData;
import com.branerix.ln.servicerequests.utilities.Utils;

import java.io.File;

/**
 * Plays an attached video. A picked or recorded one comes as its Uri (" videouri"); one from the
 * document store comes by name ("videoname") and is played from Pictures/srvideos, where it is
 * downloaded by its PID first if it is not there yet.
 */
public class VideoActivity extends BaseActivity {

    private VideoView m_videoView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video);
        Utils.trackLogThread("VideoActivity Created");

        // The controller is anchored to the video view so its play and seek bar overlay the video.
        m_videoView = findViewById(R.id.videoActivity_videoView);
        MediaController mediaController = new MediaController(this);
        mediaController.setAnchorView(m_videoView);
        m_videoView.setMediaController(mediaController);

        // The key starts with a space, as CustomPageAdapter writes it.
        String videoUri = getIntent().getStringExtra(" videouri");
        String videoName = getIntent().getStringExtra("videoname");
        String pid = getIntent().getStringExtra("PID");

        // Without a name the Uri is the only source, and nothing is checked on disk.
        if (videoName == null) {
            playVideo(Uri.parse(videoUri));
            return;
        }
        // Files live in the public Pictures directory under srvideos, under the name from the
        // intent.
        final File video = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES) + File.separator + "srvideos", videoName);
        // length() is 0 both for a missing file and for an empty one, so either case leads to a
        // download.
        if (video.length() > 0) {
            playVideo(Uri.fromFile(video));
        } else {
            // The Uri and PID are passed on, and the download is asked to use the same file name.
            downloadAndPlay(videoUri, pid, video);
        }
    }

    private void downloadAndPlay(final String videoUri, final String pid, final File video) {
        // The progress indicator stays up until one of the four callbacks below dismisses it.
        showProgress();
        new NetworkAdapter(this).downloadVideo(videoUri, pid, video.getName(), new OnNetworkResponse() {
            @Override
            public void onResponseCallback(ResponseData responseData) {
                dismissProgress();
                // Plays the expected local file; the response data itself is not read.
                playVideo(Uri.fromFile(video));
            }

            @Override
            public void onErrorCallback() {
                // On an error or a failed authorization only the progress ends; nothing plays.
                dismissProgress();
            }

            @Override
            public void onAuthorizationFailedCallback() {
                dismissProgress();
            }

            @Override
            public void onNullResponse() {
                dismissProgress();
                // A null response also offers the user the send-log alert.
                showSendLogAlert();
            }
        });
    }

    private void playVideo(Uri uri) {
        Utils.trackLogThread("play video " + uri);
        m_videoView.setVideoURI(uri);
        m_videoView.start();
    }
}
