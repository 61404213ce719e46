// Stand-in for Play in-app review (ReviewManagerFactory): makes the ReviewManager for a context.
package com.google.android.play.core.review;

import android.content.Context;

public class ReviewManagerFactory {
    public static ReviewManager create(Context context) {
        return new ReviewManager(context);
    }
}
