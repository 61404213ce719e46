// Stand-in for Glide (image loading), with only the chain RecommendManager calls:
// with(activity).asBitmap().error(res).load(url)[.transform(..)].into(imageView). The URL is
// fetched with okhttp and decoded; on the main looper the transformations are applied and the
// bitmap is set into the view, or the error drawable when the URL is null/empty or the load fails.
package com.bumptech.glide;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class Glide {
    private static final OkHttpClient client = new OkHttpClient();

    /**
     * The activity is ignored here, so loads are not cancelled when it is destroyed, unlike Glide,
     * which ties requests to its lifecycle.
     */
    public static RequestManager with(Activity activity) {
        return new RequestManager();
    }

    public static class RequestManager {
        public RequestBuilder asBitmap() {
            return new RequestBuilder();
        }
    }

    public static class RequestBuilder {
        private int errorId;
        private String url;
        private BitmapTransformation[] transformations = new BitmapTransformation[0];

        public RequestBuilder error(int resourceId) {
            errorId = resourceId;
            return this;
        }

        public RequestBuilder load(String url) {
            this.url = url;
            return this;
        }

        public RequestBuilder transform(BitmapTransformation... transformations) {
            this.transformations = transformations;
            return this;
        }

        /**
         * Unlike Glide, this stub has no cache, decodes at full size rather than the view's, and
         * never cancels an earlier load into the same view, so a slower one can win.
         */
        public void into(final ImageView view) {
            final Handler main = new Handler(Looper.getMainLooper());
            Request request = null;
            if (!TextUtils.isEmpty(url)) {
                try {
                    request = new Request.Builder().url(url).build();
                } catch (IllegalArgumentException e) {
                    request = null;
                }
            }
            if (request == null) {
                main.post(() -> show(view, null));
                return;
            }
            client.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    main.post(() -> show(view, null));
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    Bitmap bitmap = null;
                    try (ResponseBody body = response.body()) {
                        if (response.isSuccessful() && body != null) {
                            byte[] bytes = body.bytes();
                            bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                        }
                    }
                    final Bitmap loaded = bitmap;
                    main.post(() -> show(view, loaded));
                }
            });
        }

        private void show(ImageView view, Bitmap bitmap) {
            if (bitmap == null) {
                if (errorId != 0) {
                    view.setImageResource(errorId);
                }
                return;
            }
            for (BitmapTransformation t : transformations) {
                bitmap = t.transform(view, bitmap);
            }
            view.setImageBitmap(bitmap);
        }
    }
}
