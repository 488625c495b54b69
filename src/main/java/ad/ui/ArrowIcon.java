package ad.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;

import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;

/**
 * Built-in icons, each a PNG shipped as a Java resource beside this class
 * (ad/ui/&lt;lowercase name&gt;.png).
 */
public enum ArrowIcon
{
    PRIVACY_INFORMATION_ICON,
    LEFT_ARROW,
    UNLEFT_ARROW,
    RIGHT_ARROW,
    UNRIGHT_ARROW,
    REFRESH,
    CLOSE2,
    LINE;

    public BitmapDrawable getDrawable(Context context)
    {
        String file = name().toLowerCase(Locale.US) + ".png";
        try (InputStream in = ArrowIcon.class.getResourceAsStream(file))
        {
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            return new BitmapDrawable(context.getResources(), bitmap);
        }
        catch (IOException e)
        {
            // Only close() can throw here, after the bitmap is decoded.
            throw new IllegalStateException(e);
        }
    }
}
