// Stand-in for Play in-app review (ReviewInfo): the token a review request answers with, which
// launching the review flow takes.
package com.google.android.play.core.review;

public class ReviewInfo {
    ReviewInfo() {
    }
}
