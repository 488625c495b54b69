package widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;

import kr.evmeza.santa.utils.VideoUtils;

/**
 * Sound toggle shown over a video. It starts from the saved sound setting; the owner applies the
 * volume and saves the new setting after toggleSound().
 */
public class VastSoundWidget extends ImageView {

    private final Bitmap soundOnImage = loadImage("/widget/sound_on.png");
    private final Bitmap soundOffImage = loadImage("/widget/sound_off.png");
    private boolean soundOn;

    public VastSoundWidget(Context context) {
        super(context);
        soundOn = VideoUtils.isVideoSound(context);
        updateImage();
    }

    public void toggleSound() {
        soundOn = !soundOn;
        updateImage();
    }

    public boolean isSoundOn() {
        return soundOn;
    }

    private void updateImage() {
        setImageBitmap(soundOn ? soundOnImage : soundOffImage);
        setContentDescription(soundOn ? "Sound" : "Muted");
    }

    private static Bitmap loadImage(String path) {
        try (InputStream in = VastSoundWidget.class.getResourceAsStream(path)) {
            return BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            return null;
        }
    }
}
