/*
 * Plays one video file inside the pantalla_videoplayer layout, titling the screen with the file's
 * name. The path is built from two intent extras, and playback starts as soon as the activity is
 * created.
 */
package jalvolix.app;

import android.app.Activity;
import android.os.Bundle;
import android.widget.MediaController;
import android.widget.VideoView;

import java.io.File;

/**
 * Reproduce el video de una ficha tecnica: carpeta en el extra "filePath" y fichero en "fileRes".
 */
public class FrmVideoPlayer extends Activity {

    private VideoView vvVideo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pantalla_videoplayer);
        Bundle bundle = getIntent().getExtras();
        File fVideo = new File(bundle.getString("filePath"), bundle.getString("fileRes"));
        setTitle(fVideo.getName());

        vvVideo = (VideoView) findViewById(R.id.vvVideo);
        // Attaching a MediaController gives the user pause, seek and resume controls over the
        // video.
        vvVideo.setMediaController(new MediaController(this));
        vvVideo.setVideoPath(fVideo.getAbsolutePath());
        vvVideo.start();
    }
}
