package lib.game.core.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.app.Fragment;
import android.widget.ImageView;

import ext.game.sdk.common.context.task.TaskExecutor;
import net.obderia.HttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Loads an image from a URL into an ImageView: fetched and decoded off the main thread, shown
 * on the main thread while the fragment that asked is still added.
 */
public class ImageLoader {
    private final Fragment fragment;
    private String url;

    private ImageLoader(Fragment fragment) {
        this.fragment = fragment;
    }

    public static ImageLoader with(Fragment fragment) {
        return new ImageLoader(fragment);
    }

    public ImageLoader load(String url) {
        this.url = url;
        return this;
    }

    public void into(final ImageView view) {
        final String url = this.url;
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = fetch(url);
                if (bitmap == null) {
                    return;
                }
                TaskExecutor.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        if (fragment.isAdded()) {
                            view.setImageBitmap(bitmap);
                        }
                    }
                });
            }
        });
    }

    /** The decoded image, or null when it cannot be fetched or decoded. */
    private static Bitmap fetch(String url) {
        try {
            Request request = new Request.Builder().url(url).build();
            try (Response response = HttpClient.getInstance().getClient().newCall(request).execute()) {
                if (!response.isSuccessful()) {
                    return null;
                }
                byte[] bytes = response.body().bytes();
                return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
